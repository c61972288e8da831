package unnamed;

/**
 * Creates a new Form from the given name.
 */
final class NewControllerViewFunction implements Function {

	public final int call(FunctionContext context, int frameSize) {
		// Exactly one argument, the module name. It pushes one new Form, hence the return of 1.
		if (frameSize == 1) {
			String moduleName = (String) context.getValue(0);
			
			context.push(new Form(moduleName));
			return 1;
		}
		throw new RuntimeException("Incorrect number of arguments, expecting <dest>, <table>");
	}
}
