/*
 * Message holding one optional int in field 1, read and written through CodedInput and CodedOutput
 * in protocol-buffer style. hasValue records whether the field was set, and only a set field is
 * written, counted in the size or merged.
 */
package unnamed;

import java.io.IOException;

final public class IntMessage extends Message {

	public static final IntMessage DEFAULT = new IntMessage();

	public final int getValue() {
		return value;
	}

	private IntMessage setValue(int newValue) {
		hasValue = true;
		cachedSize = -1;
		this.value = newValue;
		return this;
	}
	private boolean hasValue;
	private int value = 0;

	public final void writeTo(final CodedOutput output)
			throws CodedOutput.WriteException {
		if (hasValue) {
			output.writeInt32(1, getValue());
		}
	}

	/**
	 * -1 means not yet computed; setValue resets it so a changed value is measured again.
	 */
	private int cachedSize = -1;

	public final int getSerializedSize() {
		int size = cachedSize;
		if (size != -1)
			return size;

		size = 0;
		if (hasValue) {
			size += CodedOutput.computeInt32Size(1, getValue());
		}
		cachedSize = size;
		return size;
	}

	public final void mergeFrom(IntMessage other) {
		if (other.hasValue) {
			setValue(other.getValue());
		}
	}

	public final void mergeFrom(final CodedInput input) throws IOException {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
				case 0:
					// done
					return;
				// Tag 8 is field 1 with varint wire type (1<<3 | 0); tag 0 ends the loop, and
				// unknown tags are skipped.
				case 8: {
					setValue(input.readInt32());
					break;
				}
				default: {
					input.skipField(tag);
				}
			}
		}
	}
}
