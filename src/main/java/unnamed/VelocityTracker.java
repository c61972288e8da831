package unnamed;

import java.util.Vector;

/**
 * Keeps the recent pointer samples of a drag and computes the vertical speed from them.
 */
public final class VelocityTracker {
  /** Only samples this recent (ms) count for the velocity */
  private static final long WINDOW = 100L;

  public final Vector positions = new Vector();
  public final Vector timestamps = new Vector();

  public final synchronized void addSample(double x, double y, long timeMillis) {
    positions.addElement(new Double(y));
    timestamps.addElement(new Long(timeMillis));
  }

  /** Vertical velocity in view units per millisecond, positive when moving down. */
  public final synchronized double computeVelocity() {
    int last = timestamps.size() - 1;
    if (last < 1) {
      return 0.0;
    }
    long lastTime = ((Long) timestamps.elementAt(last)).longValue();
    int first = last;
    while (first > 0 && lastTime - ((Long) timestamps.elementAt(first - 1)).longValue() <= WINDOW) {
      first--;
    }
    if (first == last) {
      first = last - 1;
    }
    long dt = lastTime - ((Long) timestamps.elementAt(first)).longValue();
    if (dt <= 0) {
      return 0.0;
    }
    double dy = ((Double) positions.elementAt(last)).doubleValue() - ((Double) positions.elementAt(first)).doubleValue();
    return dy / dt;
  }
}
