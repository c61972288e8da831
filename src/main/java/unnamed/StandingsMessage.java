package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

/** Standings: repeated RecordMessage driver = 1; repeated TextMessage standing = 2. */
public final class StandingsMessage extends Message {

    public static final StandingsMessage DEFAULT_INSTANCE = new StandingsMessage();

    /**
     * Both lists start shared. Each is swapped for a private Vector before its first append, so
     * the shared list is never modified here.
     */
    private Vector drivers = Conversions.sharedList;
    private Vector standings = Conversions.sharedList;
    private int cachedSize = -1;

    public final int getDriverCount() {
      return drivers.size();
    }

    public final RecordMessage getDriver(int index) {
      return (RecordMessage) drivers.elementAt(index);
    }

    public final int getStandingCount() {
      return standings.size();
    }

    public final TextMessage getStanding(int index) {
      return (TextMessage) standings.elementAt(index);
    }

    /**
     * All drivers are written before all standings. Any interleaving of the two fields in parsed
     * input is lost, but order within each field is kept.
     */
    public final void writeTo(CodedOutput output) throws UnsupportedEncodingException, CodedOutput.WriteException {
      for (Enumeration e = drivers.elements(); e.hasMoreElements(); ) {
        output.writeMessage(1, (RecordMessage) e.nextElement());
      }
      for (Enumeration e = standings.elements(); e.hasMoreElements(); ) {
        output.writeMessage(2, (TextMessage) e.nextElement());
      }
    }

    public final int getSerializedSize() {
      int size = cachedSize;
      if (size != -1) return size;

      size = 0;
      for (Enumeration e = drivers.elements(); e.hasMoreElements(); ) {
        size += CodedOutput.computeMessageSize(1, (RecordMessage) e.nextElement());
      }
      for (Enumeration e = standings.elements(); e.hasMoreElements(); ) {
        size += CodedOutput.computeMessageSize(2, (TextMessage) e.nextElement());
      }
      cachedSize = size;
      return size;
    }

    /**
     * Appends the other message's elements after this message's own. The empty checks avoid
     * allocating a private Vector when there is nothing to add.
     */
    public final void mergeFrom(StandingsMessage other) {
      cachedSize = -1;
      if (!other.drivers.isEmpty()) {
        if (drivers == Conversions.sharedList) {
          drivers = new Vector();
        }
        Conversions.appendAll(drivers, other.drivers);
      }
      if (!other.standings.isEmpty()) {
        if (standings == Conversions.sharedList) {
          standings = new Vector();
        }
        Conversions.appendAll(standings, other.standings);
      }
    }

    public final void mergeFrom(CodedInput input) throws IOException {
      // Reset first because parsed elements change the encoded size.
      cachedSize = -1;
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return;
          // Tag 10 is field 1 and tag 18 is field 2, both length-delimited. Each occurrence
          // appends one element.
          case 10: {
            RecordMessage driver = new RecordMessage();
            input.readMessage(driver);
            if (drivers == Conversions.sharedList) {
              drivers = new Vector();
            }
            drivers.addElement(driver);
            break;
          }
          case 18: {
            TextMessage standing = new TextMessage();
            input.readMessage(standing);
            if (standings == Conversions.sharedList) {
              standings = new Vector();
            }
            standings.addElement(standing);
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
