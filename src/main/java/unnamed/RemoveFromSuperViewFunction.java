package unnamed;

final class RemoveFromSuperViewFunction  implements Command2 {

	public final int call(FunctionContext fc, int argCount) {
		if (argCount != 1) {
			throw new RuntimeException("Incorrect number of arguments, expecting only 'self'");
		} else {
			View dc = (View) ((Handle) fc.getValue(0));
			dc.removeFromSuperView();
		}
		return 0;
	}

}
