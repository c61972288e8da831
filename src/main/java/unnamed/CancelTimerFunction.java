package unnamed;

/** Timer "cancelTimer": cancels the timer with the given id. */
final class CancelTimerFunction implements Function {
	public final int call(FunctionContext context, int argCount) {
		if (argCount == 1) {
			// The single argument must be the id string; other types fail the cast.
			TimerService.instance.cancelTimer((String) context.getValue(0));
			return 0;
		}
		throw new RuntimeException("Incorrect number of arguments, expecting 1 argument: id");
	}
}
