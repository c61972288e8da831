/*
 * Holds three optional strings and three optional int32 values as fields 1 to 6 of a tagged binary
 * encoding, written through CodedOutput and read through CodedInput. It has no setters or object
 * merge: mergeFrom assigns the fields and their presence flags directly, so values come only from
 * decoded input. writeTo and getSerializedSize walk the same present fields in field order, and
 * the size is stored until the next mergeFrom.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class RecordMessage extends Message {
    private String firstName;
    /**
     * Each has-flag is set only when its field is decoded; an absent field keeps its empty or zero
     * default and is skipped on output.
     */
    private boolean hasFirstName;
    private String secondName;
    private boolean hasSecondName;
    private int firstValue;
    private boolean hasFirstValue;
    private String thirdName;
    private boolean hasThirdName;
    private int secondValue;
    private boolean hasSecondValue;
    private int thirdValue;
    private boolean hasThirdValue;
    /**
     * -1 means the size must be recomputed.
     */
    private int serializedSizeCache;
    
    static {
        new RecordMessage();
    }
    
    public RecordMessage() {
        this.firstName = "";
        this.secondName = "";
        this.firstValue = 0;
        this.thirdName = "";
        this.secondValue = 0;
        this.thirdValue = 0;
        this.serializedSizeCache = -1;
    }
    
    public final String getFirstName() {
        return this.firstName;
    }
    
    public final String getSecondName() {
        return this.secondName;
    }
    
    public final int getFirstValue() {
        return this.firstValue;
    }
    
    public final String getThirdName() {
        return this.thirdName;
    }
    
    public final int getSecondValue() {
        return this.secondValue;
    }
    
    public final int getThirdValue() {
        return this.thirdValue;
    }
    
    /**
     * Fields are written in ascending field number, whatever order they were read in.
     */
    public final void writeTo(CodedOutput output) throws UnsupportedEncodingException, CodedOutput.WriteException {
        if (this.hasFirstName) {
            output.writeString(1, this.firstName);
        }
        if (this.hasSecondName) {
            output.writeString(2, this.secondName);
        }
        if (this.hasFirstValue) {
            output.writeInt32(3, this.firstValue);
        }
        if (this.hasThirdName) {
            output.writeString(4, this.thirdName);
        }
        if (this.hasSecondValue) {
            output.writeInt32(5, this.secondValue);
        }
        if (this.hasThirdValue) {
            output.writeInt32(6, this.thirdValue);
        }
    }
    
    /**
     * Sums the encoded size of each present field, so a message with nothing decoded gives 0.
     */
    public final int getSerializedSize() {
        int size = 0;
        final int serializedSizeCache = this.serializedSizeCache;
        if (serializedSizeCache != -1) {
            return serializedSizeCache;
        }
        if (this.hasFirstName) {
            size += CodedOutput.computeStringSize(1, this.firstName);
        }
        if (this.hasSecondName) {
            size += CodedOutput.computeStringSize(2, this.secondName);
        }
        if (this.hasFirstValue) {
            size += CodedOutput.computeInt32Size(3, this.firstValue);
        }
        if (this.hasThirdName) {
            size += CodedOutput.computeStringSize(4, this.thirdName);
        }
        if (this.hasSecondValue) {
            size += CodedOutput.computeInt32Size(5, this.secondValue);
        }
        if (this.hasThirdValue) {
            size += CodedOutput.computeInt32Size(6, this.thirdValue);
        }
        return this.serializedSizeCache = size;
    }
    
    public final void mergeFrom(CodedInput input) throws IOException {
        // Cleared once up front because the field assignments below go through no setter that
        // would clear it.
        this.serializedSizeCache = -1;
        while (true) {
            int tag = input.readTag();
            // Tags 10, 18 and 34 are length-delimited strings for fields 1, 2 and 4 (e.g. 4<<3|2 =
            // 34). Tags 24, 40 and 48 are varints for fields 3, 5 and 6. A zero tag ends reading,
            // other tags are skipped, and a field seen twice keeps its last value.
            switch (tag) {
                case 0: {
                    return;
                }
                default: {
                    input.skipField(tag);
                    continue;
                }
                case 10: {
                    final String value = input.readString();
                    this.hasFirstName = true;
                    this.firstName = value;
                    continue;
                }
                case 18: {
                    final String value = input.readString();
                    this.hasSecondName = true;
                    this.secondName = value;
                    continue;
                }
                case 24: {
                    final int value = input.readInt32();
                    this.hasFirstValue = true;
                    this.firstValue = value;
                    continue;
                }
                case 34: {
                    final String value = input.readString();
                    this.hasThirdName = true;
                    this.thirdName = value;
                    continue;
                }
                case 40: {
                    final int value = input.readInt32();
                    this.hasSecondValue = true;
                    this.secondValue = value;
                    continue;
                }
                case 48: {
                    final int value = input.readInt32();
                    this.hasThirdValue = true;
                    this.thirdValue = value;
                    continue;
                }
            }
        }
    }
}
