/*
 * Holds a Bouncy Castle digest engine that a subclass creates and sets in its constructor, and
 * exposes it through getDigest so other wrappers, such as the HMac class, can drive that same
 * engine.
 */
package com.jallador.m2active.client.j2me.hal.crypto;

import unnamed.Digest;

/*
    J2MEBouncyCastleDigest

    Base class wrapping a Bouncy Castle digest engine.
*/
public abstract class J2MEBouncyCastleDigest implements Digest {
    private org.bouncycastle.crypto.Digest digest = null;

    public void setDigest(org.bouncycastle.crypto.Digest digest) {
	this.digest = digest;
    }

    public org.bouncycastle.crypto.Digest getDigest() {
	return this.digest;
    }

    public abstract void update(byte[] data);
    public abstract void update(byte b);
    public abstract void reset();
    public abstract int getDigestSize();
    public abstract int doFinal(byte[] out);

}
