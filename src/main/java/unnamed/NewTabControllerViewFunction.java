/*
 * Script function that builds a TabControllerView for the given module name and pushes it as its
 * single result.
 */
package unnamed;

final class NewTabControllerViewFunction implements unnamed.Function{
	
	public final int call(unnamed.FunctionContext ctx, int nparams) {
		if (nparams == 1) {
			String moduleName = (String)ctx.getValue(0);
			ctx.push(new unnamed.TabControllerView(moduleName));
			return 1;
		} else {
			throw new RuntimeException("Incorrect number of arguments, expecting <dest>, <table>");
		}
	}
	
	NewTabControllerViewFunction() {
	}
}

/* vim:set ts=4 sw=4 nosi: */
