package unnamed;

/**
 * Runnable that pops the top screen from the Screen stack.
 */
final class ScreenPopTask implements Runnable
{
	  public final void run() {
		Screen.popScreen();
	  }
}
