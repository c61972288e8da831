package unnamed;

/**
 * A message digest as the platform's crypto services hand it out.
 */
public interface Digest {
    public void update(byte[] data);
    public void update(byte b);
    public void reset();
    public int getDigestSize();
    public int doFinal(byte[] out);
}
