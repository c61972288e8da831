package com.jallador.m2active.client.j2me.hal.crypto;

import unnamed.Digest;
import unnamed.DigestEngine;

/*
    J2MEBouncyCastleDigest

    Base class wrapping a Bouncy Castle digest engine.
*/
public abstract class J2MEBouncyCastleDigest implements Digest {
    private DigestEngine digest = null;

    public void setDigest(DigestEngine digest) {
	this.digest = digest;
    }

    public DigestEngine getDigest() {
	return this.digest;
    }

    public abstract void update(byte[] b);
    public abstract void update(byte b);
    public abstract void reset();
    public abstract int getDigestSize();
    public abstract int doFinal(byte[] b);

}
