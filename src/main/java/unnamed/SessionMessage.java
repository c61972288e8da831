/*
 * Holds an eight-field message that is decoded from and encoded to the protocol buffer wire format
 * through CodedInput and CodedOutput. Each scalar field has a has-flag, and only mergeFrom sets
 * these flags. writeTo and getSerializedSize cover the flagged fields and every item, in
 * field-number order. Several getters are aliases that return another field's value, such as
 * getDate returning summary and getId returning priority. getSerializedSize caches its result, and
 * mergeFrom is the only code here that clears that cache.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

public final class SessionMessage extends Message {
    private boolean enabled = false;
    private boolean hasEnabled;
    public final boolean isEnabled() {
        return enabled;
    }
    public final boolean isComplete() {
        return isEnabled();
    }

    private String name = "";
    private boolean hasName;
    public final String getName() {
        return name;
    }

    private String summary = "";
    private boolean hasSummary;
    public final String getSummary() {
        return summary;
    }
    public final String getDate() {
        return getSummary();
    }

    private int priority = 0;
    private boolean hasPriority;
    public final int getPriority() {
        return priority;
    }
    public final int getId() {
        return getPriority();
    }

    /**
     * Defaults to 1, not 0, and is written as the unsigned field 5.
     */
    private int level = 1;
    private boolean hasLevel;
    public final int getLevel() {
        return level;
    }
    public final int getTypeIndex() {
        return getLevel();
    }

    /**
     * Starts as the shared list Conversions.sharedList. mergeFrom swaps in a private Vector before
     * the first add, so the shared list is never appended to.
     */
    private Vector items = Conversions.sharedList;
    public final int getItemCount() {
        return items.size();
    }
    public final RecordMessage getItem(int index) {
        return (RecordMessage)items.elementAt(index);
    }
    public final int getDriverCount() {
        return getItemCount();
    }
    public final RecordMessage getDriver(int index) {
        return getItem(index);
    }

    private long timestamp = 0L;
    private boolean hasTimestamp;
    public final long getTimestamp() {
        return timestamp;
    }
    public final long getStartTimestamp() {
        return getTimestamp();
    }

    private String label = "";
    private boolean hasLabel;
    public final String getLabel() {
        return label;
    }
    public final String getStartTime() {
        return getLabel();
    }

    public final void writeTo(final CodedOutput output)
                        throws UnsupportedEncodingException,
                               CodedOutput.WriteException  {
        // Fields without their flag are left out entirely, while a decoded field is written again
        // even if its value equals the default.
        if (hasEnabled) {
            output.writeBool(1, enabled);
        }
        if (hasName) {
            output.writeString(2, name);
        }
        if (hasSummary) {
            output.writeString(3, summary);
        }
        if (hasPriority) {
            output.writeInt32(4, priority);
        }
        if (hasLevel) {
            output.writeUInt32(5, level);
        }
        // Items have no has-flag; each one is written as its own field-6 entry.
        for (final Enumeration en = items.elements();
                en.hasMoreElements(); ) {
            output.writeMessage(6, (RecordMessage) en.nextElement());
        }
        if (hasTimestamp) {
            output.writeInt64(7, timestamp);
        }
        if (hasLabel) {
            output.writeString(8, label);
        }
    }

    
    /**
     * -1 marks the size as not yet computed.
     */
    private int memoizedSize = -1;
    public final int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) return size;
    
        size = 0;
        if (hasEnabled) {
            // A bool takes its tag plus a single varint byte.
            size += CodedOutput.computeTagSize(1) + 1;
        }
        if (hasName) {
            size += CodedOutput.computeStringSize(2, name);
        }
        if (hasSummary) {
            size += CodedOutput.computeStringSize(3, summary);
        }
        if (hasPriority) {
            size += CodedOutput.computeInt32Size(4, priority);
        }
        if (hasLevel) {
            size += CodedOutput.computeUInt32Size(5, level);
        }
        for (final Enumeration en = items.elements();
                en.hasMoreElements(); ) {
            size += CodedOutput.computeMessageSize(6,
                                  (RecordMessage) en.nextElement());
        }
        if (hasTimestamp) {
            size += CodedOutput.computeInt64Size(7, timestamp);
        }
        if (hasLabel) {
            size += CodedOutput.computeStringSize(8, label);
        }
    
        memoizedSize = size;
        return size;
    } // getSerializedSize ()


    static {
        final SessionMessage defaultInstance;
        defaultInstance = new SessionMessage ();
    } // <clinit>
    
    public final void mergeFrom(final CodedInput input)
                        throws java.io.IOException  {
        // Clears the cached size because the fields are about to change. Merging again overwrites
        // the scalar fields and appends to items.
        memoizedSize = -1;
        do {
            final int tag = input.readTag();
            // Each tag is the field number shifted left by 3, with the wire type in the low bits:
            // 0x08 is field 1 as a varint, 0x12 is field 2 length-delimited, and 0x42 is field 8
            // length-delimited. A known field that arrives with another wire type falls into
            // default and is skipped. Tag 0 ends the loop.
            switch (tag) {
                case 0:  		// EOF
                    return;

                default: {
                    input.skipField(tag);
                    continue;
                }

                case 0x08: {
                    final boolean value = input.readBool();
                    hasEnabled = true;
                    enabled = value;
                    continue;
                }

                case 0x12: {
                    final String value = input.readString();
                    hasName = true;
                    name = value;
                    continue;
                }

                case 0x1a: {
                    final String value = input.readString();
                    hasSummary = true;
                    summary = value;
                    continue;
                }

                case 0x20: {
                    final int value = input.readInt32();
                    hasPriority = true;
                    priority = value;
                    continue;
                }

                case 0x28: {
                    final int value = input.readUInt32();
                    hasLevel = true;
                    level = value;
                    continue;
                }

                case 0x32: {
                    final RecordMessage item = new RecordMessage ();
                    input.readMessage(item);
                    if (items == Conversions.sharedList) {
                        items = new Vector();
                    }
                    items.addElement(item);
                    continue;
                }

                case 0x38: {
                    final long value = input.readInt64();
                    hasTimestamp = true;
                    timestamp = value;
                    continue;
                }

                case 0x42: {
                    final String value = input.readString();
                    hasLabel = true;
                    label = value;
                    continue;
                }

            }
        } while (true);
    } // mergeFrom(CodedInput)
} // SessionMessage
