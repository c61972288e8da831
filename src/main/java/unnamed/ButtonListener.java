package unnamed;

/**
 * Told when a button it listens to is pressed (the alert, the navigation back button, the tabs).
 */
public interface ButtonListener {
	/**
	 * Called by Button.click once per completed tap or FIRE key.
	 */
	void onButtonClicked(Button source);
}
