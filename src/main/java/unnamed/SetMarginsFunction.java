package unnamed;

/** View "setMargins": sets the four margins of a view. */
final class SetMarginsFunction implements Function {
	public final int call(FunctionContext context, int argCount) {
		// The count includes the view, so one margin value means a count of 2.
		if (argCount == 2) {
			((View) context.getValue(0)).setMargins(((Double) context.getValue(1)).doubleValue());
			return 0;
		}
		throw new RuntimeException("Incorrect number of arguments, expecting 1 argument: margin");
	}
}
