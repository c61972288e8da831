/*
 * Message with an optional string name and an optional int value, filled only by reading a
 * CodedInput. It writes back only the fields that were read and caches its encoded size until the
 * next read.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class NamedValue extends Message {

  static {
    new NamedValue();
  }

  // optional string name = 1;
  private boolean hasName;
  private String name_ = "";
  public final String getName() { return name_; }

  // optional int32 value = 2;
  private boolean hasValue;
  private int value_ = 0;
  public final int getValue() { return value_; }

  private int memoizedSize = -1;
  
  public final void writeTo(CodedOutput output)
    throws UnsupportedEncodingException, CodedOutput.WriteException {
    // The presence flags, not the values, decide what is written, so an empty name read from input
    // is still written back.
    if (hasName) {
      output.writeString(1, getName());
    }
    if (hasValue) {
      output.writeInt(2, getValue());
    }
  }
  
  public final int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (hasName) {
      size += CodedOutput.computeStringSize(1, getName());
    }
    if (hasValue) {
      size += CodedOutput.computeIntSize(2, getValue());
    }
    memoizedSize = size;
    return size;
  }

  public final void mergeFrom(CodedInput input)
    throws IOException {
    memoizedSize = -1;
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return;
        default: {
          input.skipField(tag);
          break;
        }
        // Tag 10 is field 1 length-delimited, (1 << 3) | 2. Tag 16 is field 2 as a varint, (2 <<
        // 3) | 0.
        case 10: {
          String value = input.readString();
          hasName = true;
          name_ = value;
          break;
        }
        case 16: {
          int value = input.readInt();
          hasValue = true;
          value_ = value;
          break;
        }
      }
    }
  }
}
