/*
 * Holds one optional boolean, field 1, that round-trips through the protocol buffer wire format:
 * mergeFrom and mergeFromOther set it through setFlag, which marks it present and clears the
 * cached size, and writeTo and getSerializedSize include it only when present.
 */
package unnamed;

/**
 * A message with a single, boolean 'flag' field.
 */
public final class FlagMessage extends Message {

	private boolean hasFlag;
	private boolean flag = false;

	public final boolean getFlag() {
		return flag;
	}

	public final static FlagMessage DEFAULT_INSTANCE = new FlagMessage();

	public final void writeTo(CodedOutput output) throws CodedOutput.WriteException {
		if (hasFlag) {
			output.writeBool(1, flag);
		}
	}

	/**
	 * -1 means not yet computed; setFlag resets it so the next getSerializedSize recomputes.
	 */
	private int cachedSize = -1;
	public final int getSerializedSize() {
		int cachedSize = this.cachedSize;
		if (cachedSize != -1) return cachedSize;

		cachedSize = 0;
		if (hasFlag) {
			// tag plus a single byte for the boolean
			cachedSize += CodedOutput.computeTagSize(1) + 1;
		}
		this.cachedSize = cachedSize;
		return cachedSize;
	}

	public final void mergeFromOther(FlagMessage other) {
		if (other.hasFlag) {
			setFlag(other.flag);
		}
	}

	public final void mergeFrom(CodedInput input) throws java.io.IOException {
		while (true) {
			int tag = input.readTag();
			switch (tag) {
			case 0:
				return;
			// Tag 8 is field 1 with varint wire type (1 << 3 | 0 = 8); tag 0 ends the input.
			case 8:
				setFlag(input.readBool());
				break;

			default:
				input.skipField(tag);
				break;
			}
		}
	}

	private FlagMessage setFlag(boolean flag) {
		hasFlag = true;
		cachedSize = -1;
		this.flag = flag;
		return this;
	}
}
