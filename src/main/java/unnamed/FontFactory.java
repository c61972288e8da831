package unnamed;

/**
 * Creates platform fonts and completes them with retrieved font data.
 */
public interface FontFactory {

    /**
     * Creates a font for the given family, style and size. The font may not
     * have finished loading yet.
     */
    public Font createFont(String familyName, String style, double size);

    /**
     * This is called when the data of a font has been retrieved and must be
     * processed.
     * 
     * @param fontToComplete the font to complete
     * @param fontData the retrieved font data
     */
    public void fontReceived(Font fontToComplete, FontData fontData);
}
