/*
 * Decodes protocol buffer wire format. Callers loop on readTag, read each field with the reader
 * for its type and pass unknown tags to skipField. Every read goes through readRawByte, which
 * advances position and refills the buffer when a stream is present. readMessage narrows
 * currentLimit to an embedded message's length while that message's mergeFrom runs, so readTag
 * returns 0 at the message end, and then restores the outer limit.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads protocol buffer fields (proto2 wire format) from a byte array or a stream.
 * readTag() returns 0 at the end of input and at the end of the current sub-message.
 */
public final class CodedInput {
	/**
	 * For array input this is the caller's array itself; for stream input it is a 4096-byte window
	 * that isAtEnd refills.
	 */
	private final byte[] buffer;
	private final InputStream stream;
	private int bufferPosition;
	/**
	 * bufferPosition and bufferSize index the current window, while position counts bytes across
	 * refills and is compared with currentLimit.
	 */
	private int bufferSize;
	/** Bytes consumed so far. */
	private int position;
	/** Absolute position where the current (sub-)message ends. */
	private int currentLimit = Integer.MAX_VALUE;

	private CodedInput(byte[] buffer, InputStream stream) {
		this.buffer = buffer;
		this.stream = stream;
		this.bufferSize = stream == null ? buffer.length : 0;
	}

	public static CodedInput newInstance(byte[] buffer) {
		return new CodedInput(buffer, null);
	}

	public static CodedInput newInstance(InputStream stream) {
		return new CodedInput(new byte[4096], stream);
	}

	public static CodedInput wrap(InputStream stream) {
		return newInstance(stream);
	}

	private boolean isAtEnd() throws IOException {
		if (position >= currentLimit) {
			return true;
		}
		if (bufferPosition < bufferSize) {
			return false;
		}
		if (stream == null) {
			return true;
		}
		int n = stream.read(buffer, 0, buffer.length);
		if (n <= 0) {
			return true;
		}
		bufferPosition = 0;
		bufferSize = n;
		return false;
	}

	private int readRawByte() throws IOException {
		if (isAtEnd()) {
			throw new IOException("Truncated message.");
		}
		position++;
		return buffer[bufferPosition++];
	}

	private byte[] readRawBytes(int size) throws IOException {
		// Checked only against the limit, since a stream's remaining length is unknown; a short
		// stream still fails in readRawByte.
		if (size < 0 || size > currentLimit - position) {
			throw new IOException("Truncated message.");
		}
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) readRawByte();
		}
		return bytes;
	}

	private long readRawVarint64() throws IOException {
		long result = 0;
		// Each byte carries seven payload bits, low group first, with at most ten bytes. Bytes
		// 0xAC 0x02 give 0x2C | (2 << 7) = 300.
		for (int shift = 0; shift < 64; shift += 7) {
			int b = readRawByte();
			result |= (long) (b & 0x7F) << shift;
			if ((b & 0x80) == 0) {
				return result;
			}
		}
		throw new IOException("Malformed varint.");
	}

	private long readRawLittleEndian(int count) throws IOException {
		long result = 0;
		for (int i = 0; i < count; i++) {
			result |= (long) (readRawByte() & 0xFF) << (8 * i);
		}
		return result;
	}

	public int readTag() throws IOException {
		if (isAtEnd()) {
			return 0;
		}
		int tag = (int) readRawVarint64();
		// An explicit zero tag is an error, so a return of 0 can only mean end of input.
		if (tag == 0) {
			throw new IOException("Invalid tag 0.");
		}
		return tag;
	}

	public boolean skipField(int tag) throws IOException {
		// The low three bits are the wire type: 0 varint, 1 eight bytes, 2 length-prefixed, 3
		// group start, 4 group end, 5 four bytes.
		switch (tag & 7) {
			case 0:
				readRawVarint64();
				return true;
			case 1:
				readRawLittleEndian(8);
				return true;
			case 2:
				readRawBytes((int) readRawVarint64());
				return true;
			case 3:
				int inner;
				do {
					// Skips the group's fields until its end-group tag, where the nested skipField
					// returns false, or until the input ends.
					inner = readTag();
				} while (inner != 0 && skipField(inner));
				return true;
			case 4:
				return false;
			case 5:
				readRawLittleEndian(4);
				return true;
			default:
				throw new IOException("Invalid wire type.");
		}
	}

	public int readInt32() throws IOException {
		// Truncates to the low 32 bits, which also restores a negative int32 written as a ten-byte
		// sign-extended varint.
		return (int) readRawVarint64();
	}

	public int readInt() throws IOException {
		return readInt32();
	}

	public int readEnum() throws IOException {
		return readInt32();
	}

	public int readUInt32() throws IOException {
		return readInt32();
	}

	public long readInt64() throws IOException {
		return readRawVarint64();
	}

	public int readFixed32() throws IOException {
		return (int) readRawLittleEndian(4);
	}

	public boolean readBool() throws IOException {
		return readRawVarint64() != 0;
	}

	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readRawLittleEndian(8));
	}

	public String readString() throws IOException {
		return new String(readRawBytes((int) readRawVarint64()), "UTF-8");
	}

	public ByteString readBytes() throws IOException {
		return ByteString.copyFrom(readRawBytes((int) readRawVarint64()));
	}

	public void readMessage(Message message) throws IOException {
		int length = (int) readRawVarint64();
		if (length < 0 || length > currentLimit - position) {
			throw new IOException("Truncated message.");
		}
		int oldLimit = currentLimit;
		currentLimit = position + length;
		message.mergeFrom(this);
		currentLimit = oldLimit;
	}
}
