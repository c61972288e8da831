package unnamed;

/**
 * Told when the data of a font arrives: the soft-key font decides the height of the soft-key
 * bar, so the screen is laid out again.
 */
public class FontListener {
	public void onFontLoaded() {
		Screen.relayout();
		PlatformServices.getInstance().getScreen().requestRepaint();
	}
}
