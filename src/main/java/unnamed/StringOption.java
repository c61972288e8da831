/*
 * Holds one optional string, written as field 1, with a cached serialized size. Its value can be
 * set only by merging, since the setter is private.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class StringOption extends Message {
  public final static StringOption DEFAULT = new StringOption();
  private boolean hasValue;
  private String value = "";
  private int cachedSize = -1;
  
  public String getValue() { return value; }
  private StringOption setValue(String value) {
    hasValue = true;
    cachedSize = -1;
    this.value = value;
    return this;
  }
  
  public int getSerializedSize() {
    int size = cachedSize;
    if (size != -1) return size;

    size = 0;
    if (hasValue) {
      size += CodedOutput.computeStringSize(1, getValue());
    }
    cachedSize = size;
    return size;
  }
  
  public void writeTo(CodedOutput output)
                      throws UnsupportedEncodingException, CodedOutput.WriteException {
    if (hasValue) {
      output.writeString(1, getValue());
    }
  }
  
  /**
   * Copies the value only when the other message has one, so merging an empty message leaves this
   * one unchanged.
   */
  public void mergeFrom(StringOption other) {
    if (other.hasValue) {
      setValue(other.getValue());
    }
  }
  
  public void mergeFrom(CodedInput input) throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return;
        // Tag 10 is field 1 with the length-delimited wire type, matching writeString(1, ...) in
        // writeTo.
        case 10:
          setValue(input.readString());
          break;
        default:
          input.skipField(tag);
          break;
      }
    }
  }
}
