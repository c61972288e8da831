package unnamed;

/** Alert "addButton" / "addCancelButton": adds a button with the given text. */
final class AddButtonFunction implements Function {
	public final int call(FunctionContext context, int argCount) {
		if (argCount == 2) {
			((AlertView) context.getValue(0)).addButton((String) context.getValue(1));
			return 0;
		}
		throw new RuntimeException("Incorrect number of arguments, expecting 1 argument: text");
	}
}
