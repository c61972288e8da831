/*
 * Holds a text plus count and index integers decoded from a tagged binary stream; each field has a
 * has-flag, so writeTo and getSerializedSize cover only fields present in the parsed input.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class TextMessage extends Message {

   private boolean hasText;
   private String text = "";

   public final String getText() {
      return this.text;
   }

   private boolean hasCount;
   private int count = 0;

   public final int getCount() {
      return this.count;
   }

   private boolean hasIndex;
   private int index = 0;

   public final int getIndex() {
      return this.index;
   }
   /**
    * -1 marks the size as not yet computed; mergeFrom resets it because parsing changes the
    * fields.
    */
   private int cachedSize = -1;

   public final void writeTo(CodedOutput output) throws UnsupportedEncodingException, CodedOutput.WriteException {
      if(this.hasText) {
         output.writeString(1, this.text);
      }

      if(this.hasCount) {
         output.writeInt32(2, this.count);
      }

      if(this.hasIndex) {
         output.writeInt32(3, this.index);
      }

   }

   /**
    * With only text set, for example, the size is just the string's encoded field-1 size, computed
    * once and then cached.
    */
   public final int getSerializedSize() {
      int size = this.cachedSize;
      if(size == -1) {
         size = 0;
         if(this.hasText) {
            size += CodedOutput.computeStringSize(1, this.text);
         }

         if(this.hasCount) {
            size += CodedOutput.computeInt32Size(2, this.count);
         }

         if(this.hasIndex) {
            size += CodedOutput.computeInt32Size(3, this.index);
         }

         this.cachedSize = size;
      }

      return size;
   }

   static {
      new TextMessage();
   }

   /**
    * Tag 10 is field 1 as length-delimited data, 16 and 24 are fields 2 and 3 as varints; a
    * repeated field keeps its last value, unknown tags are skipped and tag 0 ends reading.
    */
   public final void mergeFrom(CodedInput input) throws IOException {
      this.cachedSize = -1;
      int tag = 0;

      do {
         tag = input.readTag();
         switch(tag) {
         case 0:
            return;
         case 10:
            String value = input.readString();
            this.hasText = true;
            this.text = value;
            break;
         case 16:
            int countValue = input.readInt32();
            this.hasCount = true;
            this.count = countValue;
            break;
         case 24:
            int indexValue = input.readInt32();
            this.hasIndex = true;
            this.index = indexValue;
            break;
         default:
            input.skipField(tag);
         }
      } while(true);
   }
}
