package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/** Access info: optional string token = 1. */
public final class ValueInfo extends Message {

    public static final ValueInfo DEFAULT_INSTANCE = new ValueInfo();

    private boolean hasToken;
    private String token = "";
    /**
     * -1 means the size has not been computed yet, and setToken resets it to -1.
     */
    private int cachedSize = -1;

    public final String getToken() {
      return token;
    }

    public final void writeTo(CodedOutput output) throws UnsupportedEncodingException, CodedOutput.WriteException {
      if (hasToken) {
        output.writeString(1, token);
      }
    }

    public final int getSerializedSize() {
      int size = cachedSize;
      if (size != -1) return size;

      size = 0;
      if (hasToken) {
        size += CodedOutput.computeStringSize(1, token);
      }
      cachedSize = size;
      return size;
    }

    public final void mergeFrom(ValueInfo other) {
      if (other.hasToken) {
        setToken(other.token);
      }
    }

    public final void mergeFrom(CodedInput input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // Tag 0 means the input has ended.
          case 0:
            return;
          // Tag 10 is field 1 with wire type 2 (length-delimited): 1 << 3 | 2.
          case 10: {
            setToken(input.readString());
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

    /**
     * This marks the token present, so writeTo emits it even when it equals the default.
     */
    public ValueInfo setToken(String value) {
      hasToken = true;
      cachedSize = -1;
      this.token = value;
      return this;
    }

}
