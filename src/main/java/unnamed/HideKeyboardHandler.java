package unnamed;

/**
 * TextField:hideKeyboard(): closes the on-screen keyboard.
 */
final class HideKeyboardHandler implements Command2 {
	public final int call(FunctionContext context, int argCount) {
		KeyboardManager.closeLayout();
		return 0;
	}
}
