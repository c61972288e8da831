/*
 * Script function that detaches its single argument, the view 'self', from its parent; other
 * argument counts throw.
 */
package unnamed;

final class RemoveFromSuperViewFunction  implements Function {

	public final int call(FunctionContext fc, int argCount) {
		if (argCount != 1) {
			throw new RuntimeException("Incorrect number of arguments, expecting only 'self'");
		} else {
			View self = (View) fc.getValue(0);
			self.removeFromSuperView();
		}
		return 0;
	}

}
