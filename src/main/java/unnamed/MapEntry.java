/*
 * Pairs an optional key and value, each a TokenPayload, encoded as fields 1 and 2. Flags record
 * which were set, so an unset one is neither written nor counted in the size. When reading, each
 * incoming field is merged onto any existing value in a fresh TokenPayload. The result is
 * installed through the setters, which also reset the cached size.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class MapEntry extends Message {

  private boolean keySet;
  private TokenPayload key = TokenPayload.DEFAULT_INSTANCE;
  private boolean valueSet;
  private TokenPayload value = TokenPayload.DEFAULT_INSTANCE;
  /**
   * Cached result of getSerializedSize; -1 means recompute, and each setter puts it back to -1.
   */
  private int memoizedSize = -1;
  
  static {
    // An instance is created when the class loads and is not kept
    new MapEntry();
  }
  
  public final TokenPayload getKey() {  return key; }
  
  public final boolean hasValue() { return valueSet; }
    
  public final TokenPayload getValue() {  return value; }

  public final void writeTo(final CodedOutput output) 
          throws UnsupportedEncodingException, CodedOutput.WriteException 
  {
    if (keySet) {
      output.writeMessage(1, key);
    }
    
    if (valueSet) {
      output.writeMessage(2, value);
    }
  }

  public final int getSerializedSize() {
  
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (keySet) {
      size += CodedOutput.computeMessageSize(1, key);
    }
    
    if (valueSet) {
      size += CodedOutput.computeMessageSize(2, value);
    }
    
    memoizedSize = size;
    return size;
  }

  public final void mergeFrom(final CodedInput reader) throws IOException {
  
    while (true) {
      int tag = reader.readTag();
      
      switch (tag) {
      case 0:
        return;
      case 10:
        final TokenPayload messageKey = new TokenPayload();
        
        // When the key field appears twice, the earlier key is merged in first and the new bytes
        // are read on top, so the two combine rather than the second replacing the first.
        if (keySet) {
            messageKey.mergeFrom(key);
        }
        
        reader.readMessage(messageKey);
        
        setKey(messageKey);
        break;
      // Tag 18 is field 2 with wire type 2, that is (2 << 3) | 2.
      case 18:
        final TokenPayload messageValue = new TokenPayload();
        
        if (valueSet) {
            messageValue.mergeFrom(value);
        }
        
        reader.readMessage(messageValue);
        
        setValue(messageValue);
        break;
      default:
        reader.skipField(tag);
      }
    }
  }

  public final MapEntry setKey(TokenPayload payload) {
    keySet = true;
    memoizedSize = -1;
    key = payload;
    return this;
  }

  public final MapEntry setValue(TokenPayload payload) {
    valueSet = true;
    memoizedSize = -1;
    value = payload;
    return this;
  }
}
