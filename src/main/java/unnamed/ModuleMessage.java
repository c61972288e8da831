/*
 * Holds an optional name string, type bytes and boolean flag as fields 1 to 3 of a tagged binary
 * encoding, read and written through CodedInput and CodedOutput. Each setter marks its field
 * present and clears the stored size. Only present fields are written, counted by
 * getSerializedSize or copied by mergeFrom. hasFlag lets callers tell an explicit false from an
 * absent flag, which getFlag alone cannot.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class ModuleMessage extends Message {
    public static final ModuleMessage DEFAULT_INSTANCE = new ModuleMessage();
    private String name = "";
    private boolean hasName;
    private ByteString type = ByteString.EMPTY;
    private boolean hasType;
    private boolean flag = false;
    private boolean hasFlag;
    /**
     * -1 means recompute; any other value is the last computed size of the present fields.
     */
    private int cachedSize = -1;
    public final String getName() { return this.name; }
    public final ByteString getType() { return this.type; }
    public final boolean hasFlag() { return this.hasFlag; }
    public final boolean getFlag() { return this.flag; }
    
    public final void writeTo(CodedOutput cos)
        throws UnsupportedEncodingException, CodedOutput.WriteException
    {
        if (this.hasName) {
            cos.writeString(1, this.name);
        }
        if (this.hasType) {
            cos.writeBytes(2, this.type);
        }
        if (this.hasFlag) {
            cos.writeBool(3, this.flag);
        }
    }
    
    public final int getSerializedSize() {
        int size = this.cachedSize;
        if (size != -1) return size;
        
        size = 0;
        if (this.hasName) {
            size += CodedOutput.computeStringSize(1, this.name);
        }
        if (this.hasType) {
            size += CodedOutput.computeBytesSize(2, this.type);
        }
        if (this.hasFlag) {
            size += CodedOutput.computeBoolSize(3) + 1;
        }
        return this.cachedSize = size;
    }
    
    /**
     * A field absent in x leaves this message's value in place.
     */
    public final void mergeFrom(ModuleMessage x) {
        if (x.hasName) {
            this.setName(x.name);
        }
        if (x.hasType) {
            this.setType(x.type);
        }
        if (x.hasFlag) {
            this.setFlag(x.flag);
        }
    }
    
    public final void mergeFrom(CodedInput input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tags are the field number shifted left three bits, ORed with the wire type. Fields 1
            // and 2 are length-delimited (type 2) and field 3 is a varint (type 0). Unknown tags
            // are skipped, and a field seen twice keeps the last value.
            switch (tag) {
                case 0: // 0x0000000000000000
                    return;
                default: {
                    input.skipField(tag);
                    continue;
                }
                case 10: { // 0x000000000000000a
                    this.setName(input.readString());
                    continue;
                }
                case 18: { // 0x0000000000000012
                    this.setType(input.readBytes());
                    continue;
                }
                case 24: { // 0x0000000000000018
                    this.setFlag(input.readBool());
                    continue;
                }
            }
        } // while (true) {
    }
        
    public ModuleMessage setName(String value)
    {
        this.hasName = true;
        this.cachedSize = -1;
        this.name = value;
        return this;
    }
    
    public ModuleMessage setType(ByteString value)
    {
        this.hasType = true;
        this.cachedSize = -1;
        this.type = value;
        return this;
    }
    
    private ModuleMessage setFlag(boolean value)
    {
        this.hasFlag = true;
        this.cachedSize = -1;
        this.flag = value;
        return this;
    }
}
