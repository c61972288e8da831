/*
 * Holds an optional integer code (field 1) and an optional text (field 2) and converts them to and
 * from the protocol buffer wire format. mergeFrom reads tags until tag 0, sets known fields
 * through private setters that mark them present and clear the cached size, and skips unknown
 * fields. writeTo and getSerializedSize both include only present fields, so the computed size
 * matches what is written.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * A message with an integer code and a string message.
 */
public final class NamedIdMessage extends Message {

	private boolean hasCode;
	private int code = 0;

	/**
	 * Returns the code of this message.
	 *
	 * @return the code.
	 */
	public final int getCode() {
		// Stays 0 when field 1 was absent; hasCode, which has no getter, alone records presence.
		return code;
	}

	private boolean hasMessage;
	private String message = "";

	/**
	 * Returns the text of this message.
	 *
	 * @return the message.
	 */
	public final String getMessage() {
		return message;
	}

	public final static NamedIdMessage DEFAULT_INSTANCE = new NamedIdMessage();

	public final void writeTo(CodedOutput output) throws UnsupportedEncodingException, CodedOutput.WriteException {
		if (hasCode) {
			output.writeInt32(1, code);
		}
		if (hasMessage) {
			output.writeString(2, message);
		}
	}

	/**
	 * -1 means not yet computed; both setters reset it.
	 */
	private int cachedSize = -1;
	public final int getSerializedSize() {
		int cachedSize = this.cachedSize;
		if (cachedSize != -1) return cachedSize;

		cachedSize = 0;
		if (hasCode) {
			cachedSize += CodedOutput.computeInt32Size(1, code);
		}
		if (hasMessage) {
			cachedSize += CodedOutput.computeStringSize(2, message);
		}
		this.cachedSize = cachedSize;
		return cachedSize;
	}

	public final void mergeFromOther(NamedIdMessage other) {
		if (other.hasCode) {
			setCode(other.code);
		}
		if (other.hasMessage) {
			setMessage(other.message);
		}
	}

	public final void mergeFrom(CodedInput input) throws java.io.IOException {
		while (true) {
			int tag = input.readTag();
			switch (tag) {
			case 0:
				return;
			// Tag 8 is field 1, varint (1 << 3 | 0); tag 18 is field 2, length-delimited.
			case 8:
				setCode(input.readInt32());
				break;
			case 18:
				setMessage(input.readString());
				break;

			default:
				input.skipField(tag);
				break;
			}
		}
	}

	private NamedIdMessage setCode(int code) {
		hasCode = true;
		cachedSize = -1;
		this.code = code;
		return this;
	}

	private NamedIdMessage setMessage(String message) {
		hasMessage = true;
		cachedSize = -1;
		this.message = message;
		return this;
	}
}
