package unnamed;

/** A function that moves the content of a scrollable view to its bottom. */
final class ScrollToBottomFunction implements Function {
	/**
	 * The view is read before the count is checked. An optional second argument turns on
	 * animation.
	 */
	public final int call(FunctionContext context, int count) {
        ScrollView self = (ScrollView)context.getValue(0);

        if(count != 1 && count != 2) {
            throw new RuntimeException("Incorrect number of arguments, expecting only 'self'");
        }

        boolean animate = false;
        if(count == 2) {
            animate = ((Boolean)context.getValue(1)).booleanValue();
        }

        // Negative only when the content is taller than the view. For example, a view of 200 and
        // content of 500 give -300, which shows the last 200. No content gives 0, and nothing
        // moves.
        double deltaY = self.content == null ? 0 : self.height - self.content.height;

        // if the content is taller than the view, move its bottom into view
        if (deltaY < 0) {
	        if(animate) {
	            // Set before the assignments so that processQueue animates the x and y changes
	            // over 300; without animation a plain repaint follows.
	            Animator.setTimeOffset(300);
	        }
	        //set handle y to delta y, which scrolls to bottom
	        self.content.setValue("x", new Double(0));
	        self.content.setValue("y", new Double(deltaY));

	        if(animate) {
	            Animator.getInstance().processQueue();
	        }
	        else {
	            self.repaintIfAttached();
	        }
        }

		return 0;
	}
}
