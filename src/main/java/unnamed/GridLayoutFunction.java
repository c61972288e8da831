/*
 * Script function that pushes the grid layout for a given width and height as its single result.
 */
package unnamed;

final class GridLayoutFunction implements unnamed.Function {
	
	public final int call(unnamed.FunctionContext ctx, int nparams) {
		if (nparams == 2) {
			// Numbers arrive as Double, and intValue truncates them, so 2.9 becomes 2.
			int w = ((Double)ctx.getValue(0)).intValue();
			int h = ((Double)ctx.getValue(1)).intValue();
			ctx.push(unnamed.LayoutManagers.getGridLayout(w, h));
			return 1;
		} else {
			throw new RuntimeException("Incorrect number of arguments, expecting width/height");
		}
	}
	
	GridLayoutFunction() {
	}
	
}

/* vim:set ts=4 sw=4 nosi: */
