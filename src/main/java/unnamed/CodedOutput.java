/*
 * Encodes protocol buffer fields into a caller's array between offset and offset + length. Each
 * write method emits a tag built from the field number and wire type, then the value, advancing
 * position. The compute*Size methods give the byte count the matching write produces; writeMessage
 * relies on them to prefix an embedded message with its length before writing it. A write that
 * passes limit throws WriteException, and the bytes already written stay in place.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Writes protocol buffer fields (proto2 wire format) into a fixed byte array.
 */
public final class CodedOutput {
	public static class WriteException extends java.io.IOException {
		public WriteException(String message) {
			super(message);
		}
	}

	private final byte[] buffer;
	/**
	 * Next index to write; position minus the starting offset is the number of bytes written so
	 * far.
	 */
	public int position;
	public int limit;

	public CodedOutput(byte[] buffer, int offset, int length) {
		this.buffer = buffer;
		this.position = offset;
		this.limit = offset + length;
	}

	private void writeRawByte(int value) throws WriteException {
		if (position == limit) {
			throw new WriteException("Out of space");
		}
		buffer[position++] = (byte) value;
	}

	private void writeRawBytes(byte[] value) throws WriteException {
		if (limit - position < value.length) {
			throw new WriteException("Out of space");
		}
		System.arraycopy(value, 0, buffer, position, value.length);
		position += value.length;
	}

	private void writeRawVarint(long value) throws WriteException {
		// Emits seven bits at a time, low group first, with the high bit set on every byte but the
		// last: 300 becomes 0xAC 0x02. The unsigned shift makes a negative value end after ten
		// bytes.
		while ((value & ~0x7FL) != 0) {
			writeRawByte(((int) value & 0x7F) | 0x80);
			value >>>= 7;
		}
		writeRawByte((int) value);
	}

	private void writeRawLittleEndian(long value, int count) throws WriteException {
		for (int i = 0; i < count; i++) {
			// Lowest byte first: 0x12345678 with count 4 becomes 0x78 0x56 0x34 0x12.
			writeRawByte((int) (value >> (8 * i)) & 0xFF);
		}
	}

	private void writeTag(int field, int wireType) throws WriteException {
		// Field 5 with wire type 2 gives (5 << 3) | 2 = 42.
		writeRawVarint((field << 3) | wireType);
	}

	public void writeInt32(int field, int value) throws WriteException {
		writeTag(field, 0);
		// The int widens to long with its sign, so a negative value takes ten bytes; writeUInt32
		// masks it instead and takes at most five.
		writeRawVarint(value);
	}

	public void writeInt(int field, int value) throws WriteException {
		writeInt32(field, value);
	}

	public void writeEnum(int field, int value) throws WriteException {
		writeInt32(field, value);
	}

	public void writeUInt32(int field, int value) throws WriteException {
		writeTag(field, 0);
		writeRawVarint(value & 0xFFFFFFFFL);
	}

	public void writeInt64(int field, long value) throws WriteException {
		writeTag(field, 0);
		writeRawVarint(value);
	}

	public void writeFixed32(int field, int value) throws WriteException {
		writeTag(field, 5);
		writeRawLittleEndian(value, 4);
	}

	public void writeBool(int field, boolean value) throws WriteException {
		writeTag(field, 0);
		// A single byte 1 or 0 is already a complete varint.
		writeRawByte(value ? 1 : 0);
	}

	public void writeDouble(int field, double value) throws WriteException {
		writeTag(field, 1);
		writeRawLittleEndian(Double.doubleToLongBits(value), 8);
	}

	public void writeBytes(int field, ByteString value) throws WriteException {
		writeTag(field, 2);
		writeRawVarint(value.size());
		writeRawBytes(value.toByteArray());
	}

	public void writeString(int field, String value) throws UnsupportedEncodingException, WriteException {
		// Encoding comes before the tag, so an encoding failure writes nothing.
		byte[] bytes = value.getBytes("UTF-8");
		writeTag(field, 2);
		writeRawVarint(bytes.length);
		writeRawBytes(bytes);
	}

	public void writeMessage(int field, Message value) throws UnsupportedEncodingException, WriteException {
		writeTag(field, 2);
		// The length comes from getSerializedSize, so it must equal what writeTo then writes, or
		// the reader's limit for the embedded message will be off.
		writeRawVarint(value.getSerializedSize());
		value.writeTo(this);
	}

	private static int computeRawVarintSize(long value) {
		int size = 1;
		while ((value & ~0x7FL) != 0) {
			size++;
			value >>>= 7;
		}
		return size;
	}

	public static int computeTagSize(int field) {
		// The wire type is left out because it fills only the low three bits and cannot change the
		// varint length.
		return computeRawVarintSize(field << 3);
	}

	public static int computeBoolSize(int field) {
		return computeTagSize(field);
	}

	public static int computeInt32Size(int field, int value) {
		// Sign-extends like writeInt32, so -1 counts as ten bytes plus the tag.
		return computeTagSize(field) + computeRawVarintSize(value);
	}

	public static int computeIntSize(int field, int value) {
		return computeInt32Size(field, value);
	}

	public static int computeEnumSize(int field, int value) {
		return computeInt32Size(field, value);
	}

	public static int computeUInt32Size(int field, int value) {
		return computeTagSize(field) + computeRawVarintSize(value & 0xFFFFFFFFL);
	}

	public static int computeInt64Size(int field, long value) {
		return computeTagSize(field) + computeRawVarintSize(value);
	}

	public static int computeFixed32Size(int field, int value) {
		return computeTagSize(field) + 4;
	}

	public static int computeStringSize(int field, String value) {
		int length;
		try {
			length = value.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UTF-8 not supported.");
		}
		return computeTagSize(field) + computeRawVarintSize(length) + length;
	}

	public static int computeBytesSize(int field, ByteString value) {
		return computeTagSize(field) + computeRawVarintSize(value.size()) + value.size();
	}

	public static int computeMessageSize(int field, Message value) {
		int size = value.getSerializedSize();
		return computeTagSize(field) + computeRawVarintSize(size) + size;
	}
}
