package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

/** Live-timing snapshot: repeated ProtoRecord record = 1. */
public final class SnapshotMessage extends Message {

    /**
     * Starts as the shared list. mergeFrom swaps in a private Vector before the first append, so
     * the shared list is never modified here.
     */
    private Vector records = Conversions.sharedList;
    private int cachedSize = -1;

    public final int getCount() {
      return records.size();
    }

    public final ProtoRecord getRecord(int index) {
      // Vector.elementAt throws for an index outside 0 to getCount()-1.
      return (ProtoRecord) records.elementAt(index);
    }

    /**
     * Parses into a fresh message. Empty input yields zero records.
     */
    public static SnapshotMessage parseFrom(CodedInput input) throws IOException {
      SnapshotMessage message = new SnapshotMessage();
      message.mergeFrom(input);
      return message;
    }

    public final void writeTo(CodedOutput output) throws UnsupportedEncodingException, CodedOutput.WriteException {
      for (Enumeration e = records.elements(); e.hasMoreElements(); ) {
        output.writeMessage(1, (ProtoRecord) e.nextElement());
      }
    }

    public final int getSerializedSize() {
      int size = cachedSize;
      if (size != -1) return size;

      size = 0;
      for (Enumeration e = records.elements(); e.hasMoreElements(); ) {
        size += CodedOutput.computeMessageSize(1, (ProtoRecord) e.nextElement());
      }
      cachedSize = size;
      return size;
    }

    public final void mergeFrom(CodedInput input) throws IOException {
      // Reset first because new records change the encoded size.
      cachedSize = -1;
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return;
          // Tag 10 is field 1, length-delimited (1<<3|2). Each occurrence appends one record in
          // input order.
          case 10: {
            ProtoRecord record = new ProtoRecord();
            input.readMessage(record);
            if (records == Conversions.sharedList) {
              records = new Vector();
            }
            records.addElement(record);
            break;
          }
          default: {
            input.skipField(tag);
            break;
          }
        }
      }
    }

}
