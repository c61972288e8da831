/*
 * Holds one optional bytes field that is written as field 1 only after a value has been set. The
 * serialized size is cached until the next setValue, and parsing reads tags until tag 0.
 */
package unnamed;

import java.io.IOException;

/**
 * A message with a single optional bytes field (field number 1).
 */
public final class BytesValueMessage extends Message {
	/** The default instance of this class */
	public static final BytesValueMessage DEFAULT = new BytesValueMessage();
	/** Flag to set when the value attribute is added */
	private boolean hasValue;
	private ByteString value = ByteString.EMPTY;
	/**
	 * A value of -1 means the size has not been computed yet. setValue puts it back to -1.
	 */
	private int memoizedSize = -1;

	public final ByteString getValue() {
		return this.value;
	}

	public final ByteString getKey() {
		return getValue();
	}

	public final void writeTo(CodedOutput output) throws CodedOutput.WriteException {
		if (hasValue) {
			output.writeBytes(1, value);
		}
	}

	public final int getSerializedSize() {
		int size = memoizedSize;
		if (size != -1)
			return size;

		size = 0;
		if (hasValue) {
			size += CodedOutput.computeBytesSize(1, value);
		}
		memoizedSize = size;
		return size;
	}

	public final void mergeFrom(BytesValueMessage other) {
		if (other.hasValue) {
			setValue(other.value);
		}
	}

	public final void mergeFrom(CodedInput input) throws IOException {
		while (true) {
			int tag = input.readTag();
			switch (tag) {
			case 0:
				return;
			// Tag 10 is (1 << 3) | 2, which is field 1 with the length-delimited wire type.
			case 10:
				setValue(input.readBytes());
				break;
			// Unknown fields are skipped, so input with extra fields still parses.
			default:
				input.skipField(tag);
				break;
			}
		}
	}

	public final BytesValueMessage setValue(ByteString value) {
		hasValue = true;
		// This clears the cached size, because the new value can change it.
		memoizedSize = -1;
		this.value = value;
		return this;
	}
}
