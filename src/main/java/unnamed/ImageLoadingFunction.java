package unnamed;

/**
 * ImageManager.imageLoading(name): true while the image is requested but not yet stored.
 */
final class ImageLoadingFunction implements Function {
	public final int call(FunctionContext context, int argCount) {
		if (argCount != 1) {
			throw new RuntimeException("Incorrect number of arguments, expecting name of image");
		}
		String name = (String)context.getValue(0);
		// Only the key counts here. The stored Boolean only decides whether storeBitmap later
		// writes the image to persistent storage.
		context.push(ImageManager.getLoadFlags(ImageManager.instance()).containsKey(name) ? Boolean.TRUE : Boolean.FALSE);
		return 1;
	}
}
