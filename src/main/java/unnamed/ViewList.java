/*
 * Message holding only a repeated list of map entries under field 1, written one entry per field
 * in list order. A new list shares one empty Vector until addItem or a merge gives it a private
 * one, so appending never touches a list still shared with other messages.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

public final class ViewList extends Message {

   private Vector items = Conversions.sharedList;

   public final int getItemCount() {
      return this.items.size();
   }

   public final MapEntry getItem(int index) {
      return (MapEntry)this.items.elementAt(index);
   }
   /**
    * -1 means not computed; addItem and the merge from another list reset it.
    */
   private int cachedSize = -1;

   public final void writeTo(CodedOutput output) throws UnsupportedEncodingException, CodedOutput.WriteException {
      Enumeration elements = this.items.elements();

      while(elements.hasMoreElements()) {
         output.writeMessage(1, (MapEntry)elements.nextElement());
      }

   }

   public final int getSerializedSize() {
      int size = this.cachedSize;
      if(size == -1) {
         size = 0;
         Enumeration elements = this.items.elements();

         while(elements.hasMoreElements()) {
            size += CodedOutput.computeMessageSize(1, (MapEntry)elements.nextElement());
         }

         this.cachedSize = size;
      }

      return size;
   }
   public static final ViewList DEFAULT_INSTANCE = new ViewList();

   /**
    * Builds a fresh list from the stream, with entries appended in stream order.
    */
   public static ViewList parseFrom(CodedInput input) throws IOException {
      ViewList result = new ViewList();
      result.mergeFrom(input);
      return result;
   }

   /**
    * Appends other's entries after this list's own, first replacing an empty list so the shared
    * one is not modified.
    */
   public final void mergeFrom(ViewList other) {
      this.cachedSize = -1;
      if(!other.items.isEmpty()) {
         if(this.items.isEmpty()) {
            this.items = new Vector();
         }
         Conversions.appendAll(this.items, other.items);
      }

   }

   /**
    * Tag 10 is field 1 as length-delimited data; each one becomes a new entry added through
    * addItem, which also resets the size cache. Unknown tags are skipped and tag 0 stops reading.
    */
   public final void mergeFrom(CodedInput input) throws IOException {
      int tag = 0;

      do {
         while(true) {
            tag = input.readTag();
            switch(tag) {
            case 0:
               return;
            case 10:
               MapEntry value = new MapEntry();
               input.readMessage(value);
               this.addItem(value);
               break;
            default:
               input.skipField(tag);
            }
         }
      } while(true);
   }

   public final ViewList addItem(MapEntry value) {
      // the shared empty list is replaced before the first element is added
      if(this.items == Conversions.sharedList) {
         this.items = new Vector();
      }

      this.items.addElement(value);
      this.cachedSize = -1;
      return this;
   }
}
