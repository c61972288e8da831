package unnamed;

import java.io.IOException;

/** Race clock: optional int32 number = 1; optional bool enabled = 2. */
public final class ClockMessage extends Message {

    public static final ClockMessage DEFAULT_INSTANCE = new ClockMessage();

    private boolean hasNumber;
    private int number = 0;
    private boolean hasEnabled;
    private boolean enabled = false;
    private int cachedSize = -1;

    public final int getNumber() {
      return number;
    }

    public final boolean isEnabled() {
      return enabled;
    }

    public final void writeTo(CodedOutput output) throws CodedOutput.WriteException {
      if (hasNumber) {
        output.writeInt32(1, number);
      }
      if (hasEnabled) {
        output.writeBool(2, enabled);
      }
    }

    public final int getSerializedSize() {
      int size = cachedSize;
      if (size != -1) return size;

      size = 0;
      if (hasNumber) {
        size += CodedOutput.computeInt32Size(1, number);
      }
      if (hasEnabled) {
        // A bool always takes one byte after its tag, whatever its value.
        size += CodedOutput.computeTagSize(2) + 1;
      }
      cachedSize = size;
      return size;
    }

    /**
     * Copies only fields set on other; unset ones leave this message's values as they are.
     */
    public final void mergeFrom(ClockMessage other) {
      if (other.hasNumber) {
        setNumber(other.number);
      }
      if (other.hasEnabled) {
        setEnabled(other.enabled);
      }
    }

    public final void mergeFrom(CodedInput input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // Tag 0 ends the message; unknown fields are skipped, not kept, so writeTo never writes
          // them back.
          case 0:
            return;
          // A tag is field number << 3 | wire type: 8 is field 1 as varint, 16 is field 2 as
          // varint.
          case 8: {
            setNumber(input.readInt32());
            break;
          }
          case 16: {
            setEnabled(input.readBool());
            break;
          }
          default: {
            input.skipField(tag);
            break;
          }
        }
      }
    }

    /**
     * Setters are private, so values come only from parsing or merging.
     */
    private ClockMessage setNumber(int value) {
      hasNumber = true;
      cachedSize = -1;
      this.number = value;
      return this;
    }

    private ClockMessage setEnabled(boolean value) {
      hasEnabled = true;
      cachedSize = -1;
      this.enabled = value;
      return this;
    }

}
