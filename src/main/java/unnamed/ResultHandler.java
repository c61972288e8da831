package unnamed;

public interface ResultHandler {
   void handle(TimerEvent event);
}
