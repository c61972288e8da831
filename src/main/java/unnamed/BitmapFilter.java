package unnamed;

/**
 * Turns a bitmap loaded for a button into the one drawn, by kind (0 label, 1 normal icon, 2 selected icon, 3 icon).
 */
public interface BitmapFilter {
	Picture makeGradientBitmap(Picture original, int kind);
}
