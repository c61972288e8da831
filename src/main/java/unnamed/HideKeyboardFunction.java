package unnamed;

/**
 * TextField:hideKeyboard(): closes the on-screen keyboard.
 */
final class HideKeyboardFunction implements Function {
	/**
	 * Ignores argCount and pushes no result.
	 */
	public final int call(FunctionContext context, int argCount) {
		KeyboardManager.closeLayout();
		return 0;
	}
}
