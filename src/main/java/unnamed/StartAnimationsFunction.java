package unnamed;

/** Animator "startAnimations": property assignments until "commitAnimations" animate over the given milliseconds. */
final class StartAnimationsFunction implements Function {
	public final int call(FunctionContext context, int argCount) {
		if (argCount == 1) {
			// The duration arrives as a Double and is truncated, so 250.9 becomes 250.
			Animator.setTimeOffset(((Double) context.getValue(0)).intValue());
			return 0;
		}
		throw new RuntimeException("Incorrect number of arguments, expecting 1 argument: duration");
	}
}
