package unnamed;

/** A function for Clients to redraw the screen. */
final class RepaintFunction implements Function {
	public final int call(FunctionContext context, int count) {
		// The single argument is self; it is not read.
		if(count == 1) {
			PlatformServices.getInstance().getScreen().requestRepaint();
			return 0;
		}
		throw new RuntimeException("Incorrect number of arguments, expecting only 'self'");
	}
}
