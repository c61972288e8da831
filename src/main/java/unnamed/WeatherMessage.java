package unnamed;

import java.io.IOException;

/** Weather reading: optional int32 index = 1 (0..7); optional double value = 2. */
public final class WeatherMessage extends Message {

    public static final WeatherMessage DEFAULT_INSTANCE = new WeatherMessage();

    private boolean hasIndex;
    private int index = 0;
    private boolean hasValue;
    private double value = 0.0;
    /**
     * -1 means the size has not been computed yet, and each setter resets it to -1.
     */
    private int cachedSize = -1;

    public final int getIndex() {
      return index;
    }

    public final double getValue() {
      return value;
    }

    public final void writeTo(CodedOutput output) throws CodedOutput.WriteException {
      if (hasIndex) {
        output.writeInt32(1, index);
      }
      if (hasValue) {
        output.writeDouble(2, value);
      }
    }

    public final int getSerializedSize() {
      int size = cachedSize;
      if (size != -1) return size;

      size = 0;
      if (hasIndex) {
        size += CodedOutput.computeInt32Size(1, index);
      }
      if (hasValue) {
        // A double is always a fixed 8 bytes after its tag.
        size += CodedOutput.computeTagSize(2) + 8;
      }
      cachedSize = size;
      return size;
    }

    /**
     * Only the fields set in other overwrite this message's fields.
     */
    public final void mergeFrom(WeatherMessage other) {
      if (other.hasIndex) {
        setIndex(other.index);
      }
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
          // Tag 8 is field 1 as a varint.
          case 8: {
            setIndex(input.readInt32());
            break;
          }
          // Tag 17 is field 2 with wire type 1 (64-bit): 2 << 3 | 1.
          case 17: {
            setValue(input.readDouble());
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

    private WeatherMessage setIndex(int value) {
      hasIndex = true;
      cachedSize = -1;
      this.index = value;
      return this;
    }

    private WeatherMessage setValue(double value) {
      hasValue = true;
      cachedSize = -1;
      this.value = value;
      return this;
    }

}
