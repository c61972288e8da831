package unnamed;

/** ModelController "callListeners": calls listener:message(...) on every listener. */
final class CallListenersFunction implements Function {
	public final int call(FunctionContext context, int argCount) {
		if (argCount >= 2) {
			// Arguments are self, the message name, then the ones passed on; e.g. 4 arguments pass
			// 2 to each listener.
			Object[] args = new Object[argCount - 2];
			for (int i = 0; i < args.length; i++) {
				args[i] = context.getValue(i + 2);
			}
			((ModelController) context.getValue(0)).notifyListeners((String) context.getValue(1), args);
			return 0;
		}
		throw new RuntimeException("Incorrect number of arguments, expecting <message>, ...");
	}
}
