/*
 * Holds a message of eight numbered fields: an optional string (1), optional bytes (2), two
 * repeated int lists (3, 4) and four optional ints (5 to 8). writeTo emits only the fields marked
 * present, in field-number order, and getSerializedSize sums the same fields and caches the total
 * in cachedSize. Every setter and both merge paths reset cachedSize to -1, so the next size call
 * recomputes it. mergeFrom(CodedInput) reads tags until a zero tag and sends each known tag to a
 * setter or list append; mergeFrom(BitmapMessage) overlays another instance's present fields and
 * concatenates its lists.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

public final class BitmapMessage extends Message {
    /**
     * Shared instance with no field marked present and empty lists.
     */
    public static final BitmapMessage EMPTY = new BitmapMessage();

    /**
     * Each hasX flag records that X was set by a setter or merge. Only flagged fields are written
     * and counted, so a field set to 0 or "" still goes on the wire.
     */
    private boolean hasTitle;
    private String title = "";
    private boolean hasState;
    private ByteString state = ByteString.EMPTY;
    /**
     * Both lists hold boxed ints, read back through Conversions.asInt. Before the first append an
     * empty list is replaced by a new Vector, so elements are not added to this initial
     * Conversions.sharedList object while it is empty.
     */
    private Vector itemIds = Conversions.sharedList;
    private Vector itemValues = Conversions.sharedList;
    private boolean hasIndex;
    private int index = 0;
    private boolean hasCount;
    private int count = 0;
    private boolean hasExtra;
    private int extra = 0;
    private boolean hasFlag;
    private int flag = 0;
    /**
     * -1 means "not yet computed"; any other value is returned as is by getSerializedSize.
     */
    private int cachedSize = -1;

    public final String getTitle() {
        return title;
    }

    public final ByteString getState() {
        return state;
    }

    public final int getItemIdCount() {
        return itemIds.size();
    }

    public final int getItemId(int index) {
        return Conversions.asInt(itemIds.elementAt(index));
    }

    public final int getItemValueCount() {
        return itemValues.size();
    }

    public final int getItemValue(int index) {
        return Conversions.asInt(itemValues.elementAt(index));
    }

    public final int getIndex() {
        return index;
    }

    public final int getCount() {
        return count;
    }

    public final int getExtra() {
        return extra;
    }

    public final int getFlag() {
        return flag;
    }


    /**
     * The field order and conditions here must match getSerializedSize, or the cached size will
     * disagree with the bytes written.
     */
    public final void writeTo(CodedOutput out)
            throws UnsupportedEncodingException, CodedOutput.WriteException {
        if (this.hasTitle) out.writeString(1, this.title);
        if (this.hasState) out.writeBytes(2, this.state);
        // Each element is written as its own field-3 entry. A list [5, 7] produces two tag-24
        // varints, not one packed block.
        for (Enumeration e = this.itemIds.elements(); e.hasMoreElements(); ) {
            out.writeInt32(3, Conversions.asInt(e.nextElement()));
        }
        for (Enumeration e = this.itemValues.elements(); e.hasMoreElements(); ) {
            out.writeInt32(4, Conversions.asInt(e.nextElement()));
        }
        if (this.hasIndex) out.writeInt32(5, this.index);
        if (this.hasCount) out.writeInt32(6, this.count);
        if (this.hasExtra) out.writeInt32(7, this.extra);
        if (this.hasFlag) out.writeInt32(8, this.flag);
    }

    /**
     * Returns the cached total when it is not -1. This stays correct only because every mutation
     * path in this class resets cachedSize.
     */
    public final int getSerializedSize() {
        final int savedSize = this.cachedSize;
        if (savedSize != -1) return savedSize;
        int size = 0;
        if (this.hasTitle) size += CodedOutput.computeStringSize(1, this.title);
        if (this.hasState) size += CodedOutput.computeBytesSize(2, this.state);
        for (Enumeration e = this.itemIds.elements(); e.hasMoreElements(); ) {
            size += CodedOutput.computeInt32Size(3, Conversions.asInt(e.nextElement()));
        }
        for (Enumeration e = this.itemValues.elements(); e.hasMoreElements(); ) {
            size += CodedOutput.computeInt32Size(4, Conversions.asInt(e.nextElement()));
        }
        if (this.hasIndex) size += CodedOutput.computeInt32Size(5, this.index);
        if (this.hasCount) size += CodedOutput.computeInt32Size(6, this.count);
        if (this.hasExtra) size += CodedOutput.computeInt32Size(7, this.extra);
        if (this.hasFlag) size += CodedOutput.computeInt32Size(8, this.flag);
        // Cache the computed size.
        this.cachedSize = size;
        return size;
    }

    /**
     * Builds a fresh instance and fills it from the stream until the terminating zero tag.
     */
    public static BitmapMessage parseFrom(CodedInput in) throws IOException {
        BitmapMessage message = new BitmapMessage();
        message.mergeFrom(in);
        return message;
    }

    /**
     * Present scalars from other overwrite this instance's values, and absent ones leave them
     * untouched. Lists are concatenated: itemIds [1, 2] merged with [3] gives [1, 2, 3].
     */
    public final void mergeFrom(BitmapMessage other) {
        // Reset here because list appends bypass the setters that would otherwise invalidate the
        // cache.
        this.cachedSize = -1;
        BitmapMessage result = this;
        if (other.hasTitle) {
            result.setTitle(other.title);
        }
        if (other.hasState) {
            result.setState(other.state);
        }
        if (!other.itemIds.isEmpty()) {
            if (result.itemIds.isEmpty())
                result.itemIds = new Vector();
            Conversions.appendAll(result.itemIds, other.itemIds);
        }
        if (!other.itemValues.isEmpty()) {
            if (result.itemValues.isEmpty())
                result.itemValues = new Vector();
            Conversions.appendAll(result.itemValues, other.itemValues);
        }
        if (other.hasIndex) {
            result.setIndex(other.index);
        }
        if (other.hasCount) {
            result.setCount(other.count);
        }
        if (other.hasExtra) {
            result.setExtra(other.extra);
        }
        if (other.hasFlag) {
            result.setFlag(other.flag);
        }
    }

    public final void mergeFrom(CodedInput in)
            throws IOException {
        // Reset up front because repeated-field appends below do not go through a setter.
        this.cachedSize = -1;
        BitmapMessage result = this;
        for (; ; ) {
            // Tag is the field number shifted left by 3 plus the wire type
            int tag = in.readTag();
            switch (tag) {
                // A zero tag is the loop's only normal exit; a stream that never yields 0 ends
                // with whatever readTag throws.
                case 0:
                    return;
                // 10 = 1 << 3 | 2, a length-delimited field 1; 18 = 2 << 3 | 2 is the same for
                // field 2.
                case 10:
                    result.setTitle(in.readString());
                    break;
                case 18:
                    result.setState(in.readBytes());
                    break;
                // 24 = 3 << 3 | 0, a varint for field 3; each occurrence appends one element.
                case 24:
                    final int nxt24 = in.readInt32();
                    if (result.itemIds.isEmpty())
                        result.itemIds = new Vector();
                    result.itemIds.addElement(Conversions.boxInt(nxt24));
                    break;
                case 32:
                    final int nxt32 = in.readInt32();
                    if (result.itemValues.isEmpty())
                        result.itemValues = new Vector();
                    result.itemValues.addElement(Conversions.boxInt(nxt32));
                    break;
                case 40:
                    result.setIndex(in.readInt32());
                    break;
                case 48:
                    result.setCount(in.readInt32());
                    break;
                case 56:
                    result.setExtra(in.readInt32());
                    break;
                case 64:
                    result.setFlag(in.readInt32());
                    break;
                // Any other tag is skipped, including field 3 or 4 sent as a packed block (tag 26
                // = 3 << 3 | 2), so those values are dropped.
                default:
                    in.skipField(tag);
                    break;
            }
        }
    }


    /**
     * Marks the field present and invalidates the cached size before storing the value.
     */
    public BitmapMessage setTitle(String val) {
        this.hasTitle = true;
        this.cachedSize = -1;
        this.title = val;
        return this;
    }

    public BitmapMessage setState(ByteString val) {
        this.hasState = true;
        this.cachedSize = -1;
        this.state = val;
        return this;
    }

    /**
     * These four setters are private, so index, count, extra and flag can only be filled by
     * parsing or merging.
     */
    private BitmapMessage setIndex(int val) {
        this.hasIndex = true;
        this.cachedSize = -1;
        this.index = val;
        return this;
    }

    private BitmapMessage setCount(int val) {
        this.hasCount = true;
        this.cachedSize = -1;
        this.count = val;
        return this;
    }

    private BitmapMessage setExtra(int val) {
        this.hasExtra = true;
        this.cachedSize = -1;
        this.extra = val;
        return this;
    }

    private BitmapMessage setFlag(int val) {
        this.hasFlag = true;
        this.cachedSize = -1;
        this.flag = val;
        return this;
    }

}
