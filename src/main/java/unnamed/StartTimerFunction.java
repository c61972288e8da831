/*
 * Script function that starts a TimerService timer from a callback handle, an id string, a timeout
 * and an optional repeat flag.
 */
package unnamed;

final class StartTimerFunction implements Function {
    public final int call(final FunctionContext functionContext, final int argCount) {
        if (argCount != 3 && argCount != 4) {
            throw new RuntimeException("Incorrect number of arguments, expecting: callback, id, timeout, [repeatable]");
        }
        boolean repeating = false;
        final Handle listener = (Handle)functionContext.getValue(0);
        final String id = (String)functionContext.getValue(1);
        // The timeout arrives as a Double and longValue truncates it, e.g. 1500.7 becomes 1500;
        // with three arguments repeating stays false.
        final long interval = ((Double)functionContext.getValue(2)).longValue();
        if (argCount == 4) {
            repeating = ((Boolean)functionContext.getValue(3)).booleanValue();
        }
        TimerService.instance.startTimer(id, listener, interval, repeating);
        return 0;
    }
}
