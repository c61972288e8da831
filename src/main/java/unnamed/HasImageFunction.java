/*
 * Script function that pushes true when the image manager's bitmap table has an entry under the
 * given name and false otherwise, returning 1 for that one result.
 */
package unnamed;

final class HasImageFunction implements unnamed.Function{
	
	public final int call(unnamed.FunctionContext ctx, int nparams) {
		if (nparams == 1) {
			String name = (String)ctx.getValue(0);
			
			if (unnamed.ImageManager.getBitmaps(unnamed.ImageManager.instance()).containsKey(name)) {
				ctx.push(Boolean.TRUE);
			} else {
				ctx.push(Boolean.FALSE);
			}
			return 1;
		} else {
			throw new RuntimeException("Incorrect number of arguments, expecting  name of image");
		}
	}
	
	HasImageFunction() {
	}
	
}

/* vim:set ts=4 sw=4 nosi: */
