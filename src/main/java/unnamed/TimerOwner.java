package unnamed;

/**
 * The owner of timer events, told by the event loop once the callback of one of them has run.
 */
public interface TimerOwner {
   /**
    * This is called after the event's callback has run, not before it.
    */
   void handle(TimerEvent event);
}
