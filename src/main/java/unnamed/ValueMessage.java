/*
 * Holds one optional int field, numbered 1, and moves it to and from a tagged stream through
 * CodedOutput and CodedInput. hasValue records whether the field was set, and an unset field is
 * neither written nor counted in the size.
 */
package unnamed;

import java.io.IOException;

public final class ValueMessage extends Message {

    public static final ValueMessage DEFAULT = new ValueMessage();

    private boolean hasValue;
    private int value = 0;
    private int cachedSize = -1;

    public final int getValue() {
      return value;
    }

    public final void writeTo(CodedOutput output) throws CodedOutput.WriteException {
      if (hasValue) {
        output.writeInt(1, value);
      }
    }

    public final int getSerializedSize() {
      int size = cachedSize;
      // -1 means the size has not been computed yet; setValue resets it to -1, so a cached size
      // never outlives a change of value.
      if (size != -1) return size;
      
      size = 0;
      if (hasValue) {
        size += CodedOutput.computeIntSize(1, value);
      }
      cachedSize = size;
      return size;
    }

    public final void mergeFrom(ValueMessage other) {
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
          // Tag 8 carries field 1 and a later occurrence overwrites an earlier one; tag 0 ends
          // reading, and any other tag is skipped so unknown fields do not stop the parse.
          case 8: {
            setValue(input.readInt());
            break;
          }
          default: {
            input.skipField(tag);
            break;
          }
        }
      }
    }

    private ValueMessage setValue(int value) {
      hasValue = true;
      cachedSize = -1;
      this.value = value;
      return this;
    }

}
