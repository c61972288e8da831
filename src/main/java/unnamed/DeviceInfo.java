package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/** Device description: optional string user_id = 1; optional string unique_id = 2. */
public final class DeviceInfo extends Message {

    public static final DeviceInfo DEFAULT_INSTANCE = new DeviceInfo();

    private boolean hasUserId;
    private String userId = "";
    private boolean hasUniqueId;
    private String uniqueId = "";
    private int cachedSize = -1;

    /**
     * Only fields set through a setter are written; the empty defaults are left out.
     */
    public final void writeTo(CodedOutput output) throws UnsupportedEncodingException, CodedOutput.WriteException {
      if (hasUserId) {
        output.writeString(1, userId);
      }
      if (hasUniqueId) {
        output.writeString(2, uniqueId);
      }
    }

    public final int getSerializedSize() {
      int size = cachedSize;
      if (size != -1) return size;

      size = 0;
      if (hasUserId) {
        size += CodedOutput.computeStringSize(1, userId);
      }
      if (hasUniqueId) {
        size += CodedOutput.computeStringSize(2, uniqueId);
      }
      cachedSize = size;
      return size;
    }

    /**
     * Copies only fields set on other; unset ones keep their current values.
     */
    public final void mergeFrom(DeviceInfo other) {
      if (other.hasUserId) {
        setUserId(other.userId);
      }
      if (other.hasUniqueId) {
        setUniqueId(other.uniqueId);
      }
    }

    public final void mergeFrom(CodedInput input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return;
          // Tag 10 is field 1 and tag 18 is field 2, both length-delimited strings: 1 << 3 | 2 and
          // 2 << 3 | 2.
          case 10: {
            setUserId(input.readString());
            break;
          }
          case 18: {
            setUniqueId(input.readString());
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
     * Setters return this so calls can chain; each marks its field for writing and resets the
     * cached size.
     */
    public final DeviceInfo setUserId(String value) {
      hasUserId = true;
      cachedSize = -1;
      this.userId = value;
      return this;
    }

    public final DeviceInfo setUniqueId(String value) {
      hasUniqueId = true;
      cachedSize = -1;
      this.uniqueId = value;
      return this;
    }

}
