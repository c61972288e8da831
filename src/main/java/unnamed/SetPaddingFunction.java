package unnamed;

/**
 * Function used to set the padding of a view, in pixels.
 */
final class SetPaddingFunction implements Function {
	public final int call(FunctionContext context, int frameSize) {
		View self = (View) context.getValue(0);
		// The count includes the view itself, so a single padding value means a count of 2.
		if (frameSize == 2) {
			double padding = ((Double) context.getValue(1)).doubleValue();
			self.setPadding(padding);
			return 0;
		}
		throw new RuntimeException("Incorrect number of arguments, expecting 1 argument: number of pixels");
	}
}
