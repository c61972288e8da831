package unnamed;

public interface RandomSource {
   void random(byte[] data);

   MessageAuthenticator getHMacMD5();
}
