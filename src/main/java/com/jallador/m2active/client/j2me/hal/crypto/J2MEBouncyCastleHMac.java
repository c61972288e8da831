/*
 * Computes an HMAC by giving Bouncy Castle's HMac the engine inside a J2MEBouncyCastleDigest
 * wrapper; init must set the key before the MAC is computed, and doFinal writes it from offset 0.
 */
package com.jallador.m2active.client.j2me.hal.crypto;

import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import unnamed.MessageAuthenticator;

/*
   J2MEBouncyCastleHMac

   HMac built on the digest of a J2MEBouncyCastleDigest.
*/
public class J2MEBouncyCastleHMac implements unnamed.MessageAuthenticator {
    private HMac hmac = null;

    public J2MEBouncyCastleHMac(J2MEBouncyCastleDigest digest) {
	// The wrapper's engine must already be set, as the MD5 subclass does in its constructor; HMac
	// then works on that engine object.
	hmac = new HMac(digest.getDigest());
    }

    public int doFinal(byte[] out) {
	return hmac.doFinal(out,0);
    }

    public int getMacSize() {
	return hmac.getMacSize();
    }

    public void reset() {
	hmac.reset();
    }

    public void update(byte b) {
	hmac.update(b);
    }
  
    public void update(byte[] data) {
	hmac.update(data,0,data.length);
    }

    /* 
       init

       Sets the key of the HMac.
    */
    public void init(byte[] key) {
	hmac.init(new KeyParameter(key));
    }
}
