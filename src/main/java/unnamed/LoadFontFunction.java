/*
 * Script function that passes a family, type, size and cache flag to FontManager.getFont and
 * discards the returned font; it pushes nothing and so returns 0.
 */
package unnamed;

/**
 * Function used to load a font through the FontManager.
 */
final class LoadFontFunction implements Function {
	public final int call(FunctionContext context, int frameSize) {
		if (frameSize == 4) {
			String family = (String) context.getValue(0);
			String type = (String) context.getValue(1);
			double size = ((Double) context.getValue(2)).doubleValue();
			Boolean cache = (Boolean) context.getValue(3);
			FontManager.instance.getFont(family, type, size, cache);
			return 0;
		}
		throw new RuntimeException("Incorrect number of arguments, expecting 3 or 4 arguments: fontname, size, cache, optional color");
	}
}
