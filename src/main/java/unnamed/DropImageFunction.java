package unnamed;

/**
 * ImageManager.dropImage(name): forgets a loaded image, or a load in progress.
 */
final class DropImageFunction implements Function {
	public final int call(FunctionContext context, int argCount) {
		if (argCount != 1) {
			throw new RuntimeException("Incorrect number of arguments, expecting name of image");
		}
		// The argument is cast to String, so a non-string argument throws ClassCastException.
		ImageManager.getInstance().discard((String)context.getValue(0));
		return 0;
	}
}
