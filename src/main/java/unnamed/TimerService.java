/*
 * Runs named script timers. startTimer looks up the listener's timeout closure, wraps it in a
 * TimerEvent owned by the singleton and schedules it. timers maps each name to its event, and
 * timerIntervals keeps the interval of each repeating one. Given a fired event, handle removes its
 * name and, for a repeating timer, stores and schedules the event again under the same name.
 * cancelTimer and cancelAll remove events from the EventQueue and from both maps, and every map
 * change holds the timers lock.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class TimerService extends ScriptClass implements TimerOwner {
  static volatile TimerService instance = null;

  /**
   * Maps a timer name to its TimerEvent; it also serves as the lock for both maps.
   */
  private Hashtable timers = null;

    /** Hashtable mapping timer events to their repeating interval. */
    private Hashtable timerIntervals = null;
  
  private static Class timerClass;

  public static void register() {
    registerClass("Timer", TimerService.timerClass != null ? TimerService.timerClass : (TimerService.timerClass = TimerService.class));

    addFunction("startTimer", new StartTimerFunction());
    addFunction("cancelTimer", new CancelTimerFunction());

    addPropertyName("currentTime");

    instance = new TimerService();
    finishClass(TimerService.instance);
  }
  
  public static void cancelAll() {
    if (instance != null) {
      // The names are copied into an array first because cancelTimer removes entries, and the
      // Hashtable must not change while its enumeration is in use.
      synchronized (instance.timers) {
        final String[] events = new String[instance.timers.size()];
        final Enumeration names = instance.timers.keys();
        int eventCnt = 0;
        while (names.hasMoreElements()) {
          events[eventCnt++] = (String) names.nextElement();
        }
        
        for (int iter = 0; iter < events.length; ++iter) {
          instance.cancelTimer(events[iter]);
        }
        
        instance.timers.clear();
        instance.timerIntervals.clear();
      }
    }
  }

  protected TimerService() {
    super("Timer");
    this.timers = new Hashtable();
    this.timerIntervals = new Hashtable();
  }

  /**
   * 
   * @param name
   * @param listener
   * @param interval
   * @param repeating
   */
  protected final void startTimer(final String name, final Handle listener, final long interval, final boolean repeating) {
    // The callback is the listener's closure named timeout, and the timer's name is passed to it
    // as the single argument.
    final Callback callback = findClosure(listener, "timeout");
    final TimerEvent callbackEvent = new TimerEvent(listener, callback, name);
    callbackEvent.owner = TimerService.instance;
    storeTimer(name, callbackEvent, interval, repeating);
  }

  private void storeTimer(final String name, final TimerEvent callbackEvent, final long interval, final boolean repeating) {
    synchronized (this.timers) {
      // A name maps to one event, so an event stored earlier under the same name is replaced in
      // the map.
      this.timers.put(name, callbackEvent);
      if (repeating) {
        // The interval is keyed by the event object itself, so the event keeps it when it is
        // rescheduled.
        this.timerIntervals.put(callbackEvent, new Long(interval));
      }
    } 
    // Scheduling happens after the lock has been released.
    scheduleTask(callbackEvent, interval);
  }

  /**
   * 
   * @param name
   */
  public final void cancelTimer(final String name) {
    synchronized (this.timers) {
      // Unknown names are ignored.
      final TimerEvent event = (TimerEvent) this.timers.get(name);
      if (event != null) {
        EventQueue.getInstance().cancel(event);
        this.timerIntervals.remove(event);
        this.timers.remove(name);
      }
    }
  }

  /**
   * 
   * @param name
   * @param value
   */
  protected final void setBooleanProperty(final String name, final boolean value) {
  }

  /**
   * 
   * @param name
   * @param value
   */
  protected final void setNumericProperty(final String name, final double value) {
    if ("currentTime".equals(name)) {
      // currentTime is read-only for scripts.
      throw new RuntimeException("Changing the time is not possible in this reality");
    }
  }

  /**
   * 
   * @param name
   * @param value
   */
  protected final void setStringProperty(final String name, final String value) {
  }

  /**
   * 
   * @param name
   * @param value
   */
  protected final void applyExtraProperty(final String name, final Callback value) {
  }

  /**
   * 
   * @param name
   * @param value
   */
  protected final void setObjectProperty(final String name, final Object value) {
  }

  /**
   * 
   * @param name
   * @return
   */
  protected final Object getProperty(final String name) {
    if ("currentTime".equals(name)) {
      // Computed on each read from the device's Unix timestamp.
      return new Double(PlatformServices.getInstance().getDevice().getUnixTimestamp());
    }
    else {
      return super.getProperty(name);
    }
  }

  /**
   * Removes the fired timer and reschedules it if it has a repeating interval
   */
  public final void handle(final TimerEvent callbackEvent) {
    synchronized (this.timers) {
      final Enumeration enumeration = this.timers.keys();
      String nameOfTimer = null;
      boolean found = false;
      // Finds the name by identity, and the loop stops at the first match, so nameOfTimer keeps
      // that name.
      while (!found && enumeration.hasMoreElements()) {
        nameOfTimer = (String) enumeration.nextElement();
        final TimerEvent storedEvent = (TimerEvent) this.timers.get(nameOfTimer);
        if (storedEvent == callbackEvent) {
          found = true;
          this.timers.remove(nameOfTimer);
        }
      }
      // A one-shot timer ends here, while a repeating one goes back under the same name and is
      // scheduled again after its interval. A cancelled event is not found, so nothing is
      // rescheduled.
      if (found && this.timerIntervals.get(callbackEvent) != null) {
        this.storeTimer(nameOfTimer, callbackEvent, ((Long) this.timerIntervals.get(callbackEvent)).longValue(), true);
      }
    }
  }

  private static Class loadClass(final String name) {
    try {
      return Class.forName(name);
    }
    catch (final ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
