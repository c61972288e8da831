package unnamed;

final class StartTimerFunction implements Function {
    public final int call(final FunctionContext functionContext, final int n) {
        if (n != 3 && n != 4) {
            throw new RuntimeException("Incorrect number of arguments, expecting: callback, id, timeout, [repeatable]");
        }
        boolean booleanValue = false;
        final Handle handle = (Handle)functionContext.getValue(0);
        final String value = (String)functionContext.getValue(1);
        final long longValue = ((Double)functionContext.getValue(2)).longValue();
        if (n == 4) {
            booleanValue = ((Boolean)functionContext.getValue(3)).booleanValue();
        }
        TimerService.instance.startTimer(value, handle, longValue, booleanValue);
        return 0;
    }
}
