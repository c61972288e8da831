/*
 * Moves values between typed forms and plain Object slots by casting or boxing, so strings,
 * ByteString entities and ints can all be held as Object.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * All conversions from/to VM specific values should be done here with this class.
 */
public final class Conversions {
  public static final Vector sharedList = new Vector();

  public static void appendAll(final Vector to, final Vector from) {
    // Grows capacity once up front so the appends don't trigger repeated reallocation; the loop
    // body is empty because each append happens in the update clause.
    to.ensureCapacity(to.size() + from.size());
    for (final Enumeration e = from.elements(); e.hasMoreElements(); to.addElement(e.nextElement()))
      ;
  }

  public static String asString(final Object value) {
    return (String) value;
  }

  public static ByteString asEntity(final Object value) {
    return (ByteString) value;
  }

  /**
   * A null value throws NullPointerException, and any non-Integer throws ClassCastException.
   */
  public static int asInt(final Object value) {
    return ((Integer) value).intValue();
  }

  public static Object boxString(final String value) {
    return value;
  }

  public static Object boxEntity(final ByteString value) {
    return value;
  }

  public static Object boxInt(final int value) {
    return new Integer(value);
  }
}
