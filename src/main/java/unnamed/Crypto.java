/*
 * Fills byte arrays with random data and supplies an HMAC-MD5 message authenticator.
 */
package unnamed;

public interface Crypto {
   void random(byte[] data);

   MessageAuthenticator getHMacMD5();
}
