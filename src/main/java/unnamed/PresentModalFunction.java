package unnamed;

/** ControllerView "presentModalControllerView": shows the given controller as a screen on top. */
final class PresentModalFunction implements Function {
	public final int call(FunctionContext context, int argCount) {
		// Takes two arguments and shows only the second as a screen. The first is not read.
		if (argCount == 2) {
			Screen.pushScreen((View) context.getValue(1));
			return 0;
		}
		throw new RuntimeException("Incorrect number of arguments, expecting 1 argument: controller");
	}
}
