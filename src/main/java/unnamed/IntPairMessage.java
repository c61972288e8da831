/*
 * Holds two optional integer fields and moves them to and from a tagged binary encoding through
 * CodedOutput and CodedInput. The first is encoded as a signed int32 and the second as an unsigned
 * uint32 in writeTo, getSerializedSize and mergeFrom alike, so all three must change together.
 * Presence flags, set only by the private setters, decide which fields are written, sized and
 * merged, and the setters also clear the stored size.
 */
package unnamed;

import java.io.IOException;

public final class IntPairMessage extends Message {
    public static final IntPairMessage DEFAULT_INSTANCE = new IntPairMessage();
    private boolean hasFirstValue;
    private int firstValue;
    private boolean hasSecondValue;
    private int secondValue;
    /**
     * -1 means the size must be recomputed; each setter resets it after a change.
     */
    private int cachedSize;
    
    public IntPairMessage() {
        this.firstValue = 0;
        this.secondValue = 0;
        this.cachedSize = -1;
    }
    
    public final int getFirstValue() {
        return this.firstValue;
    }
    
    public final int getSecondValue() {
        return this.secondValue;
    }
    
    public final void writeTo(final CodedOutput output) throws CodedOutput.WriteException {
        if (this.hasFirstValue) {
            output.writeInt32(1, this.firstValue);
        }
        if (this.hasSecondValue) {
            output.writeUInt32(2, this.secondValue);
        }
    }
    
    public final int getSerializedSize() {
        int computeInt32Size = 0;
        final int cachedSize = this.cachedSize;
        if (cachedSize != -1) {
            return cachedSize;
        }
        if (this.hasFirstValue) {
            computeInt32Size += CodedOutput.computeInt32Size(1, this.firstValue);
        }
        if (this.hasSecondValue) {
            computeInt32Size += CodedOutput.computeUInt32Size(2, this.secondValue);
        }
        return this.cachedSize = computeInt32Size;
    }
    
    /**
     * Only fields present in the source overwrite this message's values.
     */
    public final void mergeFrom(final IntPairMessage intPairMessage) {
        if (intPairMessage.hasFirstValue) {
            this.setFirstValue(intPairMessage.firstValue);
        }
        if (intPairMessage.hasSecondValue) {
            this.setSecondValue(intPairMessage.secondValue);
        }
    }
    
    public final void mergeFrom(final CodedInput input) throws IOException {
        while (true) {
            final int tag = input.readTag();
            // Tag 8 is field 1 and tag 16 is field 2, both with the varint wire type (1<<3|0,
            // 2<<3|0). A zero tag ends reading, unknown tags are skipped, and a field seen twice
            // keeps the later value.
            switch (tag) {
                case 0: {
                    return;
                }
                default: {
                    input.skipField(tag);
                    continue;
                }
                case 8: {
                    this.setFirstValue(input.readInt32());
                    continue;
                }
                case 16: {
                    this.setSecondValue(input.readUInt32());
                    continue;
                }
            }
        }
    }
    
    private IntPairMessage setFirstValue(final int firstValue) {
        this.hasFirstValue = true;
        this.cachedSize = -1;
        this.firstValue = firstValue;
        return this;
    }
    
    private IntPairMessage setSecondValue(final int secondValue) {
        this.hasSecondValue = true;
        this.cachedSize = -1;
        this.secondValue = secondValue;
        return this;
    }
}
