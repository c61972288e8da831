package unnamed;

/** View "layout": lays the view out now. */
final class LayoutFunction implements Function {
	public final int call(FunctionContext context, int argCount) {
		if (argCount == 1) {
			((View) context.getValue(0)).performLayout();
			return 0;
		}
		throw new RuntimeException("Incorrect number of arguments, expecting only 'self'");
	}
}
