package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Nine optional fields; a field is serialized only when its has-flag is set, so a default value
 * that was never set is not written. Several accessors are aliases for the same field.
 */
public final class ProtoMessage extends Message {
  static {
    new ProtoMessage();
  }

  private boolean hasName;
  private String name = "";
  // optional string name = 1;
  public ProtoMessage setName(String v) { 
        hasName = true;
        // Every setter clears the cached size. A nested message changed after it was set does not
        // clear it.
        cachedSize = -1;
    name = v;
    return this;
  }
  public ProtoMessage setUserId(String v) { return setName(v); }
  public String getName() { return name; }

  private boolean hasChallenge;
  private EnumPairMessage challenge = EnumPairMessage.DEFAULT_INSTANCE;
  // optional EnumPairMessage challenge = 2;
  public boolean hasChallenge() { return hasChallenge; }
  public EnumPairMessage getChallenge() { return challenge; }
  public ProtoMessage setChallenge(EnumPairMessage v) { hasChallenge = true; challenge = v; cachedSize = -1; return this; }

  private boolean hasCount;
  /**
   * Reads as 1 while unset, but is not written unless set.
   */
  private int count = 1;
  // optional int32 count = 3;
  public boolean hasCount() { return hasCount; }
  public int getCount() { return count; }
  public ProtoMessage setCount(int v) { 
    hasCount = true;
    cachedSize = -1;
    count = v;
    return this;
  }
  public boolean hasStatus() { return hasCount(); }
  public int getStatus() { return getCount(); }
  public ProtoMessage setStatus(int v) { return setCount(v); }

  private boolean hasValue;
  private BytesValueMessage value = BytesValueMessage.DEFAULT;
  // optional BytesValueMessage value = 4;
  public boolean hasValue() { return hasValue; }
  public BytesValueMessage getValue() { return value; }
  public ProtoMessage setValue(BytesValueMessage v) { 
    hasValue = true;
    cachedSize = -1;
    value = v;
    return this;
  }
  public ProtoMessage setNonce(BytesValueMessage v) { return setValue(v); }

  private boolean hasPair;
  private EnumPairMessage pair = EnumPairMessage.DEFAULT_INSTANCE;
  // optional EnumPairMessage pair = 5;
  public boolean hasPair() { return hasPair; }
  public EnumPairMessage getPair() { return pair; }
  public ProtoMessage setPair(EnumPairMessage v) { 
    hasPair = true;
    cachedSize = -1;
    pair = v;
    return this;
  }

  private boolean hasLabel;
  private String label = "";
  // optional string label = 6;
  public boolean hasLabel() { return hasLabel; }
  public String getLabel() { return label; }
  public boolean hasServerToken() { return hasLabel(); }
  public String getServerToken() { return getLabel(); }
  public ProtoMessage setLabel(String v) { hasLabel = true; label = v; cachedSize = -1; return this; }

  private boolean hasDevice;
  private DeviceInfo device = DeviceInfo.DEFAULT_INSTANCE;
  // optional DeviceInfo device = 7;
  public ProtoMessage setDevice(DeviceInfo v) { 
    hasDevice = true;
    cachedSize = -1;
    device = v;
    return this;
  }
  public ProtoMessage setDeviceInfo(DeviceInfo v) { return setDevice(v); }
  public boolean hasDevice() { return hasDevice; }

  private boolean hasExtra;
  private ValueInfo extra = ValueInfo.DEFAULT_INSTANCE;
  // optional ValueInfo extra = 8;
  public boolean hasExtra() { return hasExtra; }
  public ValueInfo getExtra() { return extra; }
  public boolean hasAccessToken() { return hasExtra(); }
  public ValueInfo getAccessInfo() { return getExtra(); }
  public ProtoMessage setExtra(ValueInfo v) { hasExtra = true; extra = v; cachedSize = -1; return this; }

  private boolean hasKeyInfo;
  private BytesValueMessage keyInfo = BytesValueMessage.DEFAULT;
  // optional BytesValueMessage keyInfo = 9;
  public boolean hasKeyInfo() { return hasKeyInfo; }
  public BytesValueMessage getKeyInfo() { return keyInfo; }
  public ProtoMessage setKeyInfo(BytesValueMessage v) { hasKeyInfo = true; keyInfo = v; cachedSize = -1; return this; }

  /**
   * Fields are written in ascending field number, and only those whose flag is set;
   * getSerializedSize must count the same set.
   */
  public void writeTo(CodedOutput output)
                      throws UnsupportedEncodingException,
                             CodedOutput.WriteException {
    if (this.hasName) {
      output.writeString(1, name);
    }
    if (this.hasChallenge) {
      output.writeMessage(2, challenge);
    }
    if (this.hasCount) {
      output.writeInt32(3, count);
    }
    if (this.hasValue) {
      output.writeMessage(4, value);
    }
    if (this.hasPair) {
      output.writeMessage(5, pair);
    }
    if (this.hasLabel) {
      output.writeString(6, label);
    }
    if (this.hasDevice) {
      output.writeMessage(7, device);
    }
    if (this.hasExtra) {
      output.writeMessage(8, extra);
    }
    if (this.hasKeyInfo) {
      output.writeMessage(9, keyInfo);
    }
  }

  private int cachedSize = -1;
  /**
   * -1 means not yet computed; the result is kept until a setter or mergeFrom clears it.
   */
  public int getSerializedSize() {
    if (cachedSize != -1) return cachedSize;

    int size = 0;
    if (this.hasName) {
      size += CodedOutput.computeStringSize(1, name);
    }
    if (this.hasChallenge) {
      size += CodedOutput.computeMessageSize(2, challenge);
    }
    if (this.hasCount) {
      size += CodedOutput.computeInt32Size(3, count);
    }
    if (this.hasValue) {
      size += CodedOutput.computeMessageSize(4, value);
    }
    if (this.hasPair) {
      size += CodedOutput.computeMessageSize(5, pair);
    }
    if (this.hasLabel) {
      size += CodedOutput.computeStringSize(6, label);
    }
    if (this.hasDevice) {
      size += CodedOutput.computeMessageSize(7, device);
    }
    if (this.hasExtra) {
      size += CodedOutput.computeMessageSize(8, extra);
    }
    if (this.hasKeyInfo) {
      size += CodedOutput.computeMessageSize(9, keyInfo);
    }
    cachedSize = size;
    return size;
  }

  public static ProtoMessage parseFrom(CodedInput input)
                 throws IOException {
    ProtoMessage message = new ProtoMessage();
    message.mergeFrom(input);
    return message;
  }

  public void mergeFrom(CodedInput input)
                 throws IOException {
    // Cleared up front, which also covers the cases below that assign fields directly instead of
    // through setters.
    cachedSize = -1;
    while (true) {
      int tag = input.readTag();
      // Each tag is field number << 3 | wire type, e.g. 10 = 1<<3|2 for a length-delimited string
      // and 24 = 3<<3|0 for a varint. Tag 0 ends input, and unknown tags are skipped.
      switch (tag) {
        case 0:
          return;
        default: {
          input.skipField(tag);
          break;
        }
        case 10: {
          setName(input.readString());
          break;
        }
        case 18: {
          // Fields 2 and 9 replace any earlier value, while fields 4, 5, 7 and 8 merge a repeat
          // occurrence into the existing one.
          EnumPairMessage subBuilder = new EnumPairMessage();
          input.readMessage(subBuilder);
          this.hasChallenge = true;
          challenge = subBuilder;
          break;
        }
        case 24: {
          setCount(input.readInt32());
          break;
        }
        case 34: {
          BytesValueMessage subBuilder = new BytesValueMessage();
          if (hasValue()) {
            subBuilder.mergeFrom(getValue());
          }
          input.readMessage(subBuilder);
          setValue(subBuilder);
          break;
        }
        case 42: {
          EnumPairMessage subBuilder = new EnumPairMessage();
          if (hasPair()) {
            subBuilder.mergeFrom(getPair());
          }
          input.readMessage(subBuilder);
          setPair(subBuilder);
          break;
        }
        case 50: {
          String s = input.readString();
          this.hasLabel = true;
          label = s;
          break;
        }
        case 58: {
          DeviceInfo subBuilder = new DeviceInfo();
          if (hasDevice) {
            subBuilder.mergeFrom(device);
          }
          input.readMessage(subBuilder);
          setDevice(subBuilder);
          break;
        }
        case 66: {
          ValueInfo subBuilder = new ValueInfo();
          if (hasExtra()) {
            subBuilder.mergeFrom(getExtra());
          }
          input.readMessage(subBuilder);
          this.hasExtra = true;
          extra = subBuilder;
          break;
        }
        case 74: {
          BytesValueMessage subBuilder = new BytesValueMessage();
          input.readMessage(subBuilder);
          this.hasKeyInfo = true;
          keyInfo = subBuilder;
          break;
        }
      }
    }
  }


}
