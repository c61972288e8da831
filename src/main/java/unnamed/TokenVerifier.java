package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Checks the server's challenge and derives the answer key. Nothing else in
 * the code fixes the algorithm; the choice made here is HMAC-MD5 (the crypto
 * HAL's getHMacMD5) keyed with the UTF-8 bytes of the stored access token:
 * verify(mac, data) is HMAC(token, data) == mac, deriveKey(k) is HMAC(token, k).
 * The stub server (stubs/java) computes the same.
 */
final class TokenVerifier {

	final boolean verify(byte[] mac, byte[] data) {
		byte[] expected = hmac(data);
		if (expected == null || mac == null || expected.length != mac.length) {
			return false;
		}
		int diff = 0;
		for (int i = 0; i < mac.length; i++) {
			diff |= expected[i] ^ mac[i];
		}
		return diff == 0;
	}

	final byte[] deriveKey(byte[] key) {
		return hmac(key);
	}

	private static byte[] hmac(byte[] data) {
		String token = AuthManager.getInstance().getAccessToken();
		if (token == null || data == null) {
			return null;
		}
		MessageAuthenticator mac = PlatformServices.getInstance().getCrypto().getHMacMD5();
		try {
			mac.init(token.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		mac.update(data);
		byte[] result = new byte[mac.getMacSize()];
		mac.doFinal(result);
		return result;
	}
}
