/*
 * Collects bytes into 4-byte blocks for a subclass's processBlock; finish pads the stream, passes
 * its bit length to processLength, then calls transform.
 */
package unnamed;

public abstract class ByteBlockDigest implements Digest {
	public byte[] buffer = new byte[4];
	public int bufferOffset = 0;
	public long byteCount;
	
	public abstract void processBlock(byte[] data, int offset);
	public abstract void transform();
	public abstract void processLength(long byteCount);
	
	public void update(byte b) {
		buffer[bufferOffset++] = b;

		if (bufferOffset == buffer.length) {
			processBlock(buffer, 0);
			bufferOffset = 0;
		}
		byteCount++;
	}

	public void update(byte[] in, int offset, int length) {
		// Drains a partly filled buffer first, so later blocks stay aligned with the byte stream.
		while ((bufferOffset != 0) && (length > 0)) {
			update(in[offset]);
			offset++;
			length--;
		}

		while (length > buffer.length) {
			processBlock(in, offset);
			offset += buffer.length;
			length -= buffer.length;
			byteCount += buffer.length;
		}

		// Copy remainder into digest buffer.
		while (length > 0) {
			update(in[offset]);
			offset++;
			length--;
		}
	}
	
	public void finish() {
		// Taken before padding, since the padding calls to update also raise byteCount; for
		// example, 5 bytes give 40 bits.
		long bitLength = (byteCount << 3);
		
		update((byte)128);
		
		while (bufferOffset != 0) update((byte)0);
		processLength(bitLength);
		transform();
	}

	public void reset() {
		byteCount = 0;
		bufferOffset = 0;
		
		for (int i = 0; i < buffer.length; ++i) {
			buffer[i] = 0;
		}
	}
}
