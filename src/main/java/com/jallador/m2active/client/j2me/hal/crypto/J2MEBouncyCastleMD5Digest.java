/*
 * Binds an MD5 engine to the digest wrapper and forwards each call to it, passing whole arrays
 * from offset 0.
 */
package com.jallador.m2active.client.j2me.hal.crypto;

import org.bouncycastle.crypto.digests.MD5Digest;

/*
   J2MEBouncyCastleMD5Digest

   MD5 implementation of J2MEBouncyCastleDigest.
*/
public class J2MEBouncyCastleMD5Digest extends J2MEBouncyCastleDigest {
    public J2MEBouncyCastleMD5Digest() {
	this.setDigest( new MD5Digest());
    }

    public int doFinal(byte[] out) {
	// out needs at least 16 bytes from index 0; Bouncy Castle resets the engine after finishing,
	// so the next update starts a new hash.
	return this.getDigest().doFinal(out,0);
    }

    /*
       getDigestSize

       An MD5 digest is 16 bytes long.
    */
    public int getDigestSize() {
	return 16;
    }

    public void reset() {
	this.getDigest().reset();
    }
  
    public void update(byte b) {
	this.getDigest().update(b);
    }

    public void update(byte[] data) {
	this.getDigest().update(data,0,data.length);
    }
}
