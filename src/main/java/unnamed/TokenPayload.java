package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Token payloader
 */
public final class TokenPayload
extends Message {
    /**
     * Default instance
     */
    public static final TokenPayload DEFAULT_INSTANCE = new TokenPayload();

    /**
     * Whether or not this field is set
     */
    private boolean caseSensitiveSet;

    /**
     * The value of this field
     */
    private boolean caseSensitive = false;

    /**
     * Whether or not this field is set
     */
    public final boolean getCaseSensitiveSet() {
        return caseSensitiveSet;
    }

    /**
     * The value inside this field
     */
    public final boolean getCaseSensitive() {
        return caseSensitive;
    }

    /**
     * Whether or not this field is set
     */
    private boolean textSet;

    /**
     * The value of this field
     */
    private String text = "";

    /**
     * Whether or not this field is set
     */
    public final boolean getTextSet() {
        return textSet;
    }

    /**
     * The value inside this field
     */
    public final String getText() {
        return text;
    }

    /**
     * Whether or not this field is set
     */
    private boolean numberSet;

    /**
     * The value of this field
     */
    private double number = 0.0D;

    /**
     * Whether or not this field is set
     */
    public final boolean getNumberSet() {
        return numberSet;
    }

    /**
     * The value inside this field
     */
    public final double getNumber() {
        return number;
    }

    /**
     * Whether or not this field is set
     */
    private boolean locationSet;

    /**
     * The value of this field
     */
    private ViewList location = ViewList.DEFAULT_INSTANCE;

    /**
     * Whether or not this field is set
     */
    public final boolean getLocationSet() {
        return locationSet;
    }

    /**
     * The value inside this field
     */
    public final ViewList getLocation() {
        return location;
    }

    /**
     * Whether or not this field is set
     */
    private boolean kindSet;

    /**
     * The value of this field
     */
    private ByteString kind = ByteString.EMPTY;

    /**
     * Cached serialized size, -1 when not yet computed
     */
    private int cachedSize = -1;

    /**
     * Whether or not this field is set
     */
    public final boolean getKindSet() {
        return kindSet;
    }

    /**
     * The value inside this field
     */
    public final ByteString getKind() {
        return kind;
    }

    /**
     * Write this message to the specified output
     * @param output the output to receive the data
     */
    public final void writeTo(final CodedOutput output)
        throws UnsupportedEncodingException, CodedOutput.WriteException {
        // Only fields marked set are written, so a field explicitly set to its default is still
        // sent while an unset one is left out.
        if (caseSensitiveSet) {
            output.writeBool(1, caseSensitive);
        }
        if (textSet) {
            output.writeString(2, text);
        }
        if (numberSet) {
            output.writeDouble(3, number);
        }
        if (locationSet) {
            output.writeMessage(4, location);
        }
        if (kindSet) {
            output.writeBytes(5, kind);
        }
    }

    /**
     * Get the number of bytes required to encode this message
     * @return the serialized size
     */
    public final int getSerializedSize() {
        // The size is computed once and cached until a setter resets it to -1.
        int size = cachedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
        }
        // A bool costs its tag plus one byte: 2 bytes for field 1.
        if (caseSensitiveSet) {
            size +=
                CodedOutput.computeTagSize(1) +
                1;
        }
        if (textSet) {
            size +=
                CodedOutput.computeStringSize(2, text);
        }
        // A double costs its tag plus 8 fixed bytes: 9 bytes for field 3.
        if (numberSet) {
            size +=
                CodedOutput.computeTagSize(3) +
                8;
        }
        if (locationSet) {
            size +=
                CodedOutput.computeMessageSize(4, location);
        }
        if (kindSet) {
            size +=
                CodedOutput.computeBytesSize(5, kind);
        }
        cachedSize = size;
        return size;
    }

    /**
     * Merge the specified message with this message
     * @param value the value to merge
     */
    public final void mergeFrom(final TokenPayload value) {
        // Fields set in value overwrite those here; fields unset in value leave this message
        // unchanged.
        if (value.caseSensitiveSet) {
            this.setCaseSensitive(value.caseSensitive);
        }
        if (value.textSet) {
            this.setText(value.text);
        }
        if (value.numberSet) {
            this.setNumber(value.number);
        }
        if (value.locationSet) {
            // When this message already has its own location the two are merged into a fresh
            // ViewList; otherwise value's ViewList is assigned and then shared by both messages.
            if (locationSet && location != ViewList.DEFAULT_INSTANCE) {
                ViewList newLocation = new ViewList();
                newLocation.mergeFrom(location);
                newLocation.mergeFrom(value.location);
                this.setLocation(newLocation);
            } else {
                this.setLocation(value.location);
            }
        }
        if (value.kindSet) {
            this.setKind(value.kind);
        }
    }

    /**
     * Merge the specified message with this message
     * @param input the input to read from
     */
    public final void mergeFrom(final CodedInput input)
        throws IOException {
        int tag;
        while (true) {
            tag = input.readTag();
            // A tag is the field number times 8 plus the wire type: 8 is field 1 as a varint, 18,
            // 34 and 42 are fields 2, 4 and 5 length-delimited, 25 is field 3 as a fixed 64-bit
            // value. Tag 0 marks the end of input.
            switch (tag) {
                case 0:
                    return;
                case 8: {
                    this.setCaseSensitive(input.readBool());
                    break;
                }
                case 18: {
                    this.setText(input.readString());
                    break;
                }
                case 25: {
                    this.setNumber(input.readDouble());
                    break;
                }
                // A repeated field 4 merges into the earlier value instead of replacing it; the
                // merge is done in a new ViewList rather than in the current one.
                case 34: {
                    ViewList newLocation = new ViewList();
                    if (locationSet) {
                        newLocation.mergeFrom(location);
                    }
                    input.readMessage(newLocation);
                    this.setLocation(newLocation);
                    break;
                }
                case 42: {
                    this.setKind(input.readBytes());
                    break;
                }
                default: {
                    // Unknown tags are skipped rather than rejected, and the loop continues.
                    input.skipField(tag);
                }
            }
        }
    }

    /**
     * Set the case_sensitive field value
     * @param v value to set
     */
    public final TokenPayload setCaseSensitive(boolean v) {
        caseSensitiveSet = true;
        // Every setter marks its field set and drops the cached size so getSerializedSize
        // recomputes it.
        cachedSize = -1;
        caseSensitive = v;
        return this;
    }

    /**
     * Set the text field value
     * @param v value to set
     */
    public final TokenPayload setText(String v) {
        textSet = true;
        cachedSize = -1;
        text = v;
        return this;
    }

    /**
     * Set the number field value
     * @param v value to set
     */
    public final TokenPayload setNumber(double v) {
        numberSet = true;
        cachedSize = -1;
        number = v;
        return this;
    }

    /**
     * Set the location field value
     * @param v value to set
     */
    public final TokenPayload setLocation(ViewList v) {
        locationSet = true;
        cachedSize = -1;
        location = v;
        return this;
    }

    /**
     * Set the kind field value
     * @param v value to set
     */
    public final TokenPayload setKind(ByteString v) {
        kindSet = true;
        cachedSize = -1;
        kind = v;
        return this;
    }
}
