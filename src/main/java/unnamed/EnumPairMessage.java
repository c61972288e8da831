/*
 * Holds two optional byte-string fields and moves them to and from a tagged binary encoding
 * through CodedOutput and CodedInput. Each field has a presence flag that only its setter sets,
 * and only present fields are written, sized or merged. The setters clear cachedSize, so
 * getSerializedSize, which stores its result, recomputes after any change. writeTo and
 * getSerializedSize must cover the same fields so that a stored size matches what is written.
 */
package unnamed;

import java.io.IOException;

public final class EnumPairMessage extends Message {
    public static final EnumPairMessage DEFAULT_INSTANCE = new EnumPairMessage();
    /**
     * True once setFirstType has run; an unset field keeps ByteString.EMPTY and is left out of the
     * encoding.
     */
    private boolean hasFirstType;
    private ByteString firstType;
    private boolean hasSecondType;
    private ByteString secondType;
    /**
     * -1 means not yet computed; any other value is the encoded size of the present fields.
     */
    private int cachedSize;
    public EnumPairMessage() {
        this.firstType = ByteString.EMPTY;
        this.secondType = ByteString.EMPTY;
        this.cachedSize = -1;
    }
    
    public final ByteString getFirstType() {
        return this.firstType;
    }
    
    public final ByteString getSecondType() {
        return this.secondType;
    }

    /**
     * getFirst and getSecond return the same values as getFirstType and getSecondType.
     */
    public final ByteString getFirst() {
        return getFirstType();
    }

    public final ByteString getSecond() {
        return getSecondType();
    }
    
    public final void writeTo(final CodedOutput output) throws CodedOutput.WriteException {
        if (this.hasFirstType) {
            output.writeBytes(1, this.firstType);
        }
        if (this.hasSecondType) {
            output.writeBytes(2, this.secondType);
        }
    }
    
    public final int getSerializedSize() {
        int computeBytesSize = 0;
        final int cachedSize = this.cachedSize;
        if (cachedSize != -1) {
            return cachedSize;
        }
        if (this.hasFirstType) {
            computeBytesSize += CodedOutput.computeBytesSize(1, this.firstType);
        }
        if (this.hasSecondType) {
            computeBytesSize += CodedOutput.computeBytesSize(2, this.secondType);
        }
        return this.cachedSize = computeBytesSize;
    }
    
    /**
     * Copies only the fields present in the source, so a field present here and absent there keeps
     * its value.
     */
    public final void mergeFrom(final EnumPairMessage enumPairMessage) {
        if (enumPairMessage.hasFirstType) {
            this.setFirstType(enumPairMessage.firstType);
        }
        if (enumPairMessage.hasSecondType) {
            this.setSecondType(enumPairMessage.secondType);
        }
    }
    
    public final void mergeFrom(final CodedInput input) throws IOException {
        while (true) {
            final int tag = input.readTag();
            // A tag is the field number shifted left three bits, ORed with the wire type: 10 is
            // field 1 and 18 is field 2, both length-delimited (1<<3|2, 2<<3|2). A zero tag ends
            // the message, any other tag is skipped, and a field seen twice keeps the last value
            // read.
            switch (tag) {
                case 0: {
                    return;
                }
                default: {
                    input.skipField(tag);
                    continue;
                }
                case 10: {
                    this.setFirstType(input.readBytes());
                    continue;
                }
                case 18: {
                    this.setSecondType(input.readBytes());
                    continue;
                }
            }
        }
    }
    
    public final EnumPairMessage setFirstType(final ByteString firstType) {
        this.hasFirstType = true;
        this.cachedSize = -1;
        this.firstType = firstType;
        return this;
    }
    
    public final EnumPairMessage setSecondType(final ByteString secondType) {
        this.hasSecondType = true;
        this.cachedSize = -1;
        this.secondType = secondType;
        return this;
    }
}
