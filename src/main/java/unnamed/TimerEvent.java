/*
 * Event holding a timer's target handle, the callback to run, its arguments and the owner that
 * TimerService sets. The second constructor wraps a single argument in a one-element array.
 */
package unnamed;

public final class TimerEvent extends ReusableObject {
  Handle target = null;

  Callback timeout = null;

  Object[] args = null;

  TimerOwner owner = null;

  /**
   * 
   * @param listener
   * @param callback
   * @param args
   */
  public TimerEvent(final Handle listener, final Callback callback, final Object[] args) {
    super();
    this.target = listener;
    this.timeout = callback;
    this.args = args;
  }

  /**
   * 
   * @param listener
   * @param callback
   * @param arg
   */
  public TimerEvent(final Handle listener, final Callback callback, final Object arg) {
    super();

    this.target = listener;
    this.timeout = callback;
    this.args = new Object[1];
    this.args[0] = arg;
  }
}
