/*
 * Tagged binary message with name, title, description, priority, a repeated list of session
 * messages and a version; each scalar field has a has-flag so only fields that were set are
 * written and sized. Values enter only by parsing or by merging another message, through private
 * setters that mark the field present and drop the cached size. writeTo and getSerializedSize walk
 * fields 1 to 6 in the same order, so the cached size matches what is written.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

public final class RaceDataMessage extends Message {

   /**
    * Each has-flag separates an explicit value from the default; a field set to "" or 0 is still
    * written when its flag is true.
    */
   private boolean hasName;
   private String name = "";

   private boolean hasTitle;
   private String title = "";

   private boolean hasDescription;
   private String description = "";

   private boolean hasPriority;
   private int priority = 0;

   public final String getName() {
      return this.name;
   }

   public final String getTitle() {
      return this.title;
   }

   public final String getDescription() {
      return this.description;
   }

   public final int getPriority() {
      return this.priority;
   }

   /**
    * Starts as the list shared by empty messages; it is swapped for a private Vector before
    * anything is added, as both mergeFrom methods do.
    */
   private Vector items = Conversions.sharedList;

   public final int getItemCount() {
      return this.items.size();
   }

   public final SessionMessage getItem(int index) {
      return (SessionMessage)this.items.elementAt(index);
   }

   private boolean hasVersion;
   private int version = 0;

   public final int getVersion() {
      return this.version;
   }
   /**
    * -1 means not computed; every setter and both merges reset it.
    */
   private int cachedSize = -1;

   public final void writeTo(CodedOutput output) throws UnsupportedEncodingException, CodedOutput.WriteException {
      if(this.hasName) {
         output.writeString(1, this.name);
      }

      if(this.hasTitle) {
         output.writeString(2, this.title);
      }

      if(this.hasDescription) {
         output.writeString(3, this.description);
      }

      if(this.hasPriority) {
         output.writeInt32(4, this.priority);
      }

      // Each session item is written as its own field-5 entry in list order, so an empty list
      // writes nothing.
      Enumeration elements = this.items.elements();

      while(elements.hasMoreElements()) {
         output.writeMessage(5, (SessionMessage)elements.nextElement());
      }

      if(this.hasVersion) {
         output.writeInt32(6, this.version);
      }

   }

   /**
    * Sums the encoded size of each present field and each item, then keeps it until a setter or
    * merge resets it.
    */
   public final int getSerializedSize() {
      int size = this.cachedSize;
      if(size == -1) {
         size = 0;
         if(this.hasName) {
            size += CodedOutput.computeStringSize(1, this.name);
         }

         if(this.hasTitle) {
            size += CodedOutput.computeStringSize(2, this.title);
         }

         if(this.hasDescription) {
            size += CodedOutput.computeStringSize(3, this.description);
         }

         if(this.hasPriority) {
            size += CodedOutput.computeInt32Size(4, this.priority);
         }

         Enumeration elements = this.items.elements();

         while(elements.hasMoreElements()) {
            size += CodedOutput.computeMessageSize(5, (SessionMessage)elements.nextElement());
         }

         if(this.hasVersion) {
            size += CodedOutput.computeInt32Size(6, this.version);
         }

         this.cachedSize = size;
      }

      return size;
   }
   public static final RaceDataMessage DEFAULT_INSTANCE = new RaceDataMessage();

   /**
    * Scalars set in other overwrite this message's values and unset ones leave them; items are
    * appended, so two items here plus three in other gives five.
    */
   public final void mergeFrom(RaceDataMessage other) {
      this.cachedSize = -1;
      if(other.hasName) {
         this.setName(other.name);
      }

      if(other.hasTitle) {
         this.setTitle(other.title);
      }

      if(other.hasDescription) {
         this.setDescription(other.description);
      }

      if(other.hasPriority) {
         this.setPriority(other.priority);
      }

      if(!other.items.isEmpty()) {
         // An empty list may be the shared one, so it is replaced before appending.
         if(this.items.isEmpty()) {
            this.items = new Vector();
         }
         Conversions.appendAll(this.items, other.items);
      }

      if(other.hasVersion) {
         this.setVersion(other.version);
      }

   }

   /**
    * Reads tags until tag 0 ends the input. A tag is the field number times eight plus the wire
    * type, so 10 is field 1 as length-delimited data and 32 is field 4 as a varint. A repeated
    * scalar keeps the last value read, items accumulate, and unknown tags are skipped.
    */
   public final void mergeFrom(CodedInput input) throws IOException {
      this.cachedSize = -1;
      int tag = 0;

      do {
         while(true) {
            tag = input.readTag();
            switch(tag) {
            case 0:
               return;
            case 10:
               this.setName(input.readString());
               break;
            case 18:
               this.setTitle(input.readString());
               break;
            case 26:
               this.setDescription(input.readString());
               break;
            case 32:
               this.setPriority(input.readInt32());
               break;
            case 42:
               SessionMessage item = new SessionMessage();
               input.readMessage(item);
               // the shared empty list is replaced before the first element is added
               if(this.items == Conversions.sharedList) {
                  this.items = new Vector();
               }

               this.items.addElement(item);
               break;
            case 48:
               this.setVersion(input.readInt32());
               break;
            default:
               input.skipField(tag);
            }
         }
      } while(true);
   }

   private RaceDataMessage setName(String value) {
      this.hasName = true;
      this.cachedSize = -1;
      this.name = value;
      return this;
   }

   private RaceDataMessage setTitle(String value) {
      this.hasTitle = true;
      this.cachedSize = -1;
      this.title = value;
      return this;
   }

   private RaceDataMessage setDescription(String value) {
      this.hasDescription = true;
      this.cachedSize = -1;
      this.description = value;
      return this;
   }

   private RaceDataMessage setPriority(int value) {
      this.hasPriority = true;
      this.cachedSize = -1;
      this.priority = value;
      return this;
   }

   private RaceDataMessage setVersion(int value) {
      this.hasVersion = true;
      this.cachedSize = -1;
      this.version = value;
      return this;
   }
}
