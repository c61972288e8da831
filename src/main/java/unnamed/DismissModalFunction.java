package unnamed;

/** ControllerView "dismissModalControllerView": pops the modal controller's screen once the current event is done. */
final class DismissModalFunction implements Function {
	public final int call(FunctionContext context, int argCount) {
		if (argCount == 1) {
			EventQueue.getInstance().post(new ScreenPopTask());
			return 0;
		}
		throw new RuntimeException("Incorrect number of arguments, expecting only 'self'");
	}
}
