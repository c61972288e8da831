package unnamed;

import java.io.IOException;

/** Server time in milliseconds: optional int64 value = 1. */
public final class ServerTimeMessage extends Message {

    public static final ServerTimeMessage DEFAULT_INSTANCE = new ServerTimeMessage();

    /**
     * Presence is tracked apart from the value, so an explicit 0 is still written. An unset value
     * writes nothing and reads as 0.
     */
    private boolean hasValue;
    private long value = 0L;
    private int cachedSize = -1;

    public final long getValue() {
      return value;
    }

    public final void writeTo(CodedOutput output) throws CodedOutput.WriteException {
      if (hasValue) {
        output.writeInt64(1, value);
      }
    }

    public final int getSerializedSize() {
      // -1 means not yet computed. setValue resets it, so the cached size follows every change.
      int size = cachedSize;
      if (size != -1) return size;

      size = 0;
      if (hasValue) {
        size += CodedOutput.computeInt64Size(1, value);
      }
      cachedSize = size;
      return size;
    }

    /**
     * Only a present value is copied. An absent one leaves this message unchanged.
     */
    public final void mergeFrom(ServerTimeMessage other) {
      if (other.hasValue) {
        setValue(other.value);
      }
    }

    public final void mergeFrom(CodedInput input) throws IOException {
      while (true) {
        // Tag 8 is field 1 as a varint (1<<3|0). Tag 0 ends the input, and unknown fields are
        // skipped.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return;
          case 8: {
            setValue(input.readInt64());
            break;
          }
          default: {
            input.skipField(tag);
            break;
          }
        }
      }
    }

    private ServerTimeMessage setValue(long value) {
      hasValue = true;
      cachedSize = -1;
      this.value = value;
      return this;
    }

}
