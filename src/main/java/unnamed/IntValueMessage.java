/*
 * Holds one optional unsigned integer as field 1 of a tagged binary encoding, written, sized and
 * read through CodedOutput and CodedInput. The private setter marks the field present and clears
 * the stored size, so getSerializedSize recomputes after a change and returns 0 while the field is
 * absent.
 */
package unnamed;

import java.io.IOException;

public final class IntValueMessage extends Message {
    public static final IntValueMessage DEFAULT_INSTANCE = new IntValueMessage();
    private boolean hasValue;
    private int value;
    /**
     * -1 until getSerializedSize runs after the last change.
     */
    private int cachedSize;
    
    public IntValueMessage() {
        this.value = 0;
        this.cachedSize = -1;
    }
    public final int getValue() {
        return this.value;
    }
    public final void writeTo(final CodedOutput output) throws CodedOutput.WriteException {
        if (this.hasValue) {
            output.writeUInt32(1, this.value);
        }
    }
    public final int getSerializedSize() {
        int computeUInt32Size = 0;
        final int cachedSize = this.cachedSize;
        if (cachedSize != -1) {
            return cachedSize;
        }
        if (this.hasValue) {
            computeUInt32Size += unnamed.CodedOutput.computeUInt32Size(1, this.value);
        }
        return this.cachedSize = computeUInt32Size;
    }
    public final void mergeFrom(final IntValueMessage intValueMessage) {
        if (intValueMessage.hasValue) {
            this.setValue(intValueMessage.value);
        }
    }
    public final void mergeFrom(final unnamed.CodedInput input) throws IOException {
        while (true) {
            final int tag = input.readTag();
            // Tag 8 is field 1 as a varint (1<<3|0); a zero tag stops reading and any other tag is
            // skipped.
            switch (tag) {
                case 0: {
                    return;
                }
                default: {
                    input.skipField(tag);
                    continue;
                }
                case 8: {
                    this.setValue(input.readUInt32());
                    continue;
                }
            }
        }
    }
    private IntValueMessage setValue(final int value) {
        this.hasValue = true;
        this.cachedSize = -1;
        this.value = value;
        return this;
    }
}
