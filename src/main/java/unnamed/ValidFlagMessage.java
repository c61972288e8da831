package unnamed;

import java.io.IOException;

/** "Valid" flag: optional bool enabled = 1. */
public final class ValidFlagMessage extends Message {

    public static final ValidFlagMessage DEFAULT_INSTANCE = new ValidFlagMessage();

    private boolean hasEnabled;
    private boolean enabled = false;
    /**
     * -1 means the size has not been computed yet, and the setter resets it to -1.
     */
    private int cachedSize = -1;

    public final boolean isEnabled() {
      return enabled;
    }

    public final void writeTo(CodedOutput output) throws CodedOutput.WriteException {
      if (hasEnabled) {
        output.writeBool(1, enabled);
      }
    }

    public final int getSerializedSize() {
      int size = cachedSize;
      if (size != -1) return size;

      size = 0;
      if (hasEnabled) {
        // A bool takes exactly one byte after its tag.
        size += CodedOutput.computeTagSize(1) + 1;
      }
      cachedSize = size;
      return size;
    }

    public final void mergeFrom(ValidFlagMessage other) {
      if (other.hasEnabled) {
        setEnabled(other.enabled);
      }
    }

    public final void mergeFrom(CodedInput input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // Tag 0 means the input has ended.
          case 0:
            return;
          // Tag 8 is field 1 with wire type 0 (varint): 1 << 3 | 0.
          case 8: {
            setEnabled(input.readBool());
            break;
          }
          default: {
            // Unknown fields are read past and dropped.
            input.skipField(tag);
            break;
          }
        }
      }
    }

    private ValidFlagMessage setEnabled(boolean value) {
      hasEnabled = true;
      cachedSize = -1;
      this.enabled = value;
      return this;
    }

}
