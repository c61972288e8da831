package unnamed;

/** ModelController "removeListener": removes the listener from the model's listeners. */
final class RemoveListenerFunction implements Function {
	public final int call(FunctionContext context, int count) {
		if(count == 2) {
			ModelController self = (ModelController)context.getValue(0);
			Handle listener = (Handle)context.getValue(1);

			if (self.listeners != null) {
				// removeElement drops one occurrence at a time, so the loop removes every copy of
				// a listener added more than once.
				while (self.listeners.contains(listener)) {
					self.listeners.removeElement(listener);
				}
			}
			return 0;
		}
		throw new RuntimeException("Incorrect number of arguments, expecting <listener>");
	}
}
