package com.jallador.m2active.client.j2me.hal.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.Digest;
import unnamed.MessageAuthenticator;

/** MD5 (RFC 1321) and HMAC-MD5 (RFC 2104) test vectors through the crypto the platform hands out. */
public class J2MEBouncyCastleCryptoTest {
    /**
     * Only the first n bytes are written out, where n is the count doFinal reports.
     */
    private static String hex(byte[] b, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(String.format("%02x", b[i] & 0xff));
        return s.toString();
    }

    private static String md5(String text) {
        Digest d = new J2MEBouncyCastleCrypto().getHDigest("MD5");
        d.update(text.getBytes());
        byte[] out = new byte[d.getDigestSize()];
        return hex(out, d.doFinal(out));
    }

    private static String hmac(byte[] key, String text) {
        MessageAuthenticator mac = new J2MEBouncyCastleCrypto().getHMacMD5();
        mac.init(key);
        mac.update(text.getBytes());
        byte[] out = new byte[mac.getMacSize()];
        return hex(out, mac.doFinal(out));
    }

    @Test
    public void md5MatchesPublishedVectors() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5("abc"));
        assertEquals("f96b697d7cb7938d525a2f31aaf161d0", md5("message digest"));
    }

    @Test
    public void hmacMd5MatchesRfc2104() {
        // Sixteen 0x0b bytes, the key the first expected value belongs to.
        byte[] key = new byte[16];
        java.util.Arrays.fill(key, (byte) 0x0b);
        assertEquals("9294727a3638bb1c13f48ef8158bfc9d", hmac(key, "Hi There"));
        assertEquals("750c783e6ab0b503eaa86e310a5db738", hmac("Jefe".getBytes(), "what do ya want for nothing?"));
    }

    @Test
    public void onlyMd5IsOffered() {
        // An unsupported name yields null rather than throwing.
        assertEquals(null, new J2MEBouncyCastleCrypto().getHDigest("SHA1"));
    }
}
