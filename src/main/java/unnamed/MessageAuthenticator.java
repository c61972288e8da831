package unnamed;

/**
 * An interface for classes that add an authentication checksum to messages.
 */
public interface MessageAuthenticator {
    public void init(byte[] key);
    public int getMacSize();
    public void update(byte[] value);
    public int doFinal(byte[] authentication);
}
