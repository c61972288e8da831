/*
 * Holds a repeated list of RecordMessage items, each written and read as field 1 (tag 10), and
 * caches its encoded size until a merge resets it. Items start as the shared list from Conversions
 * and are switched to a private Vector before anything is added.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

public final class DriverListMessage extends Message {

  private Vector items = Conversions.sharedList;

  /**
   * -1 means the size is not yet computed; a list with no items caches 0.
   */
  private int memoizedSize = -1;
  
  public static final DriverListMessage DEFAULT_INSTANCE = new DriverListMessage();

  public final int getCount() { 
    return items.size();
  }
  
  public final RecordMessage getItem(int index) {
    return ((RecordMessage) items.elementAt(index)); 
  }

  public final void writeTo(final CodedOutput output) 
          throws UnsupportedEncodingException, CodedOutput.WriteException 
  {
    for (Enumeration e = items.elements(); e.hasMoreElements(); ) {
      RecordMessage item = (RecordMessage)e.nextElement();
      output.writeMessage(1, item);
    }
  }

  public final int getSerializedSize() {
  
    int size = memoizedSize;
    if(size != -1) return size;

    size = 0;
    
    for (Enumeration e = items.elements(); e.hasMoreElements(); ) {
    
        RecordMessage item = (RecordMessage)e.nextElement();
        size += CodedOutput.computeMessageSize(1, item);
    }
    
    memoizedSize = size;
    return size;
  }

  public final void mergeFrom(final DriverListMessage message) {
    memoizedSize = -1;
  
    // An empty source leaves the list unchanged; an empty target, such as the shared list, is
    // first swapped for a new Vector so the append lands in a private one.
    if (message.items.isEmpty()) 
        return;
        
    else if (items.isEmpty()) 
        items = new Vector();
    Conversions.appendAll(items, message.items);
  }
  
  public final void mergeFrom(final CodedInput reader) throws IOException {
    memoizedSize = -1;
  
    while (true) {
      int tag = reader.readTag();
      switch (tag) {
      case 0:
        return;
      case 10:
        RecordMessage item = new RecordMessage();
        reader.readMessage(item);
        // Replace the shared empty list before adding the first item
        if (items == Conversions.sharedList) {
            items = new Vector();
        }
        items.addElement(item);
        break;
      default:
        // Fields with other tags are skipped so reading can continue with the fields after them.
        reader.skipField(tag);
      }
    }
  }
}
