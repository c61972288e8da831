package unnamed;

/**
 * A font of the platform. Sizes are in logical units.
 */
public interface Font {
	public String getFontName();

	public double getSize();

	public double getBaseline();

	public double getFontHeight();

	/**
	 * FontManager.getFont() may return a font for which this is still false.
	 */
	public boolean hasFinishedLoading();

	public double stringWidth(String text);

	public double stringHeight(String text);

	public int coordinateToCharacterPosition(String text, double x);

	public Font deriveColoredInstance(int color);

	public void setFontLoaderListener(FontListener listener);
}
