package unnamed;

/**
 * Text laid out by a bitmap font, in physical pixels: for each input character a cell
 * {chunk, srcX, srcY, width, height, dstX, dstY} (all 0 when nothing is drawn), the line
 * height, the vertical offset of the block, the index of the first character of each line
 * and the height of the drawn glyphs.
 */
public class TextLayout {
	public int[][] cells;
	public int lineHeight;
	public int offsetY;
	public int[] lineStarts;
	public int height;

	public TextLayout(Font font) {
	}
}
