/*
 * Wraps a byte array that no caller can reach: copyFrom copies its input, and toByteArray,
 * getBytes and getValue each return a fresh copy, so changes on either side never show through.
 */
package unnamed;

/**
 * Immutable sequence of bytes, as carried in "bytes" fields.
 */
public final class ByteString {
	public static final ByteString EMPTY = new ByteString(new byte[0]);

	private final byte[] bytes;

	private ByteString(byte[] bytes) {
		this.bytes = bytes;
	}

	public static ByteString copyFrom(byte[] bytes) {
		byte[] copy = new byte[bytes.length];
		System.arraycopy(bytes, 0, copy, 0, bytes.length);
		return new ByteString(copy);
	}

	public int size() {
		return bytes.length;
	}

	public byte[] toByteArray() {
		byte[] copy = new byte[bytes.length];
		System.arraycopy(bytes, 0, copy, 0, bytes.length);
		return copy;
	}

	public byte[] getBytes() {
		return toByteArray();
	}

	public byte[] getValue() {
		return toByteArray();
	}
}
