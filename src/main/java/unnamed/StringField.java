/*
 * Wraps one optional String as field 1, with valueSet tracking whether a value was given. Only a
 * value that was explicitly set, even an empty one, is written and counted in the size. Merging
 * from another instance or from encoded input goes through setValue, which clears the cached size.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/** ***********************************************
 * This message represents a String object value.
 *
 * ***********************************************/
public final class StringField extends Message {

  private boolean valueSet;
  private String value = "";

  /**
   * -1 means not computed; setValue resets it, so the cache follows the current value.
   */
  private int memoizedSize = -1;
  
  public static final StringField DEFAULT_INSTANCE = 
          new StringField();

  public final String getValue() {
    return value;
  }

  public final void writeTo(final CodedOutput output) 
          throws UnsupportedEncodingException, CodedOutput.WriteException {

    if (valueSet) {
      output.writeString(1, value);
    }
    
  }

  public final int getSerializedSize() {
  
    int size = memoizedSize;
    if (size != -1) {
        return size;
    }

    size = 0;
    if (valueSet) {
      size += CodedOutput.computeStringSize(1, value);
    }
    
    memoizedSize = size;
    return size;
  }

  public final void mergeFrom(final StringField message) {
  
    // Only a set value is copied, so merging an unset instance keeps this one's value.
    if (message.valueSet) {
      setValue(message.value);
    }
    
  }

  public final void mergeFrom(final CodedInput reader) throws IOException {
  
    while (true) {
    
      int tag = reader.readTag();
      
      switch (tag) {
      
        case 0:
            return;
          
        case 10:
            setValue(reader.readString());
            break;
            
        default:
            reader.skipField(tag);
      }
    }
  }

  public final StringField setValue(String value2) {
    valueSet = true;
    memoizedSize = -1;
    value = value2;
    return this;
  }
}
