/*
 * Protocol-buffer style message holding an optional priority and a repeated list of NamedValue
 * items. It is filled by reading a CodedInput tag stream or by merging another ItemList. writeTo
 * sends only the fields that are present to a CodedOutput. The encoded size is cached in
 * memoizedSize, which every change resets to -1.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

public final class ItemList extends Message {

  public static final ItemList defaultInstance = new ItemList();

  // optional int32 priority = 1;
  private boolean hasPriority;
  private int priority_ = 0;
  private ItemList setPriority(int value) {
    hasPriority = true;
    memoizedSize = -1;
    priority_ = value;

    return this;
  }
  public final int getPriority() { return priority_; }

  // repeated .NamedValue item = 2;
  private Vector item_ = Conversions.sharedList;
  public final int getItemCount() { return item_.size(); }
  public final NamedValue getItem(int index) {
    return (NamedValue) item_.elementAt(index);
  }

  /**
   * -1 means the size has not been computed since the last change.
   */
  private int memoizedSize = -1;
  
  public final void writeTo(CodedOutput output)
    throws UnsupportedEncodingException, CodedOutput.WriteException {
    if (hasPriority) {
      output.writeInt(1, getPriority());
    }
    for (Enumeration e = item_.elements();
         e.hasMoreElements(); ) {
      output.writeMessage(2, (NamedValue) e.nextElement());
    }
  }
  
  public final int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (hasPriority) {
      size += CodedOutput.computeIntSize(1, getPriority());
    }
    for (Enumeration e = item_.elements();
         e.hasMoreElements(); ) {
      size += CodedOutput.computeMessageSize
          (2, (NamedValue) e.nextElement());
    }
    memoizedSize = size;
    return size;
  }

  public final void mergeFrom(ItemList other) {
    memoizedSize = -1;
    if (other.hasPriority) {
      setPriority(other.getPriority());
    }
    if (!other.item_.isEmpty()) {
      // An empty list, possibly the shared initial one, is swapped for a fresh Vector, so
      // appending does not touch a list that other messages may hold.
      if (item_.isEmpty()) {
        item_ = new Vector();
      }
      Conversions.appendAll(item_, other.item_);
    }
  }

  public final void mergeFrom(CodedInput input)
    throws IOException {
    memoizedSize = -1;
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return;
        default: {
          input.skipField(tag);
          break;
        }
        // Tags are (field number << 3) | wire type. 8 is field 1 as a varint, and 18 is field 2
        // length-delimited, (2 << 3) | 2. Unknown tags are skipped, and tag 0 ends the input.
        case 8: {
          setPriority(input.readInt());
          break;
        }
        case 18: {
          NamedValue tempField = new NamedValue();
          input.readMessage(tempField);
          if (item_ ==
              Conversions.sharedList) {
            item_ = new Vector();
          }
          item_.addElement(tempField);
          break;
        }
      }
    }
  }
}
