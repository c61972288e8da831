package unnamed;

/** ModelController "newModel": a model controller bound to the named module. */
final class NewModelFunction implements Function {
	public final int call(FunctionContext context, int argCount) {
		if (argCount == 1) {
			// Pushes a new ModelController for the module name. A non-String argument throws
			// ClassCastException.
			context.push(new ModelController((String) context.getValue(0)));
			return 1;
		}
		throw new RuntimeException("Incorrect number of arguments, expecting 1 argument: module name");
	}
}
