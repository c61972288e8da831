package unnamed;

/**
 * Drawing surface of the platform. Coordinates are in logical units, colours ARGB.
 */
public interface GraphicsContext {
	public void pushState();

	public void popState();

	public void reduceClip(double x, double y, double w, double h);

	public void setClip(double x, double y, double w, double h);

	public boolean rectVisible(double x, double y, double w, double h);

	public void translate(double x, double y);

	public double getTranslatedX();

	public double getTranslatedY();

	public void setForegroundColor(int argb);

	public void setBackgroundColor(int argb);

	public void setLineWidth(double width);

	public void setAntialias(boolean flag);

	public void setFont(Font font);

	public void drawLine(double x1, double y1, double x2, double y2);

	public void drawRect(boolean fill, double x, double y, double width, double height);

	public void drawTriangle(boolean fill, double x1, double y1, double x2, double y2, double x3, double y3);

	public void drawBitmap(Picture bitmap, double x, double y);

	public void drawString(String str, double x, double y, double w, double h, int align);

	/**
	 * from and to are ARGB colours, like the other colour arguments.
	 */
	public void fillGradient(double x, double y, double w, double h, int from, int to);

	/**
	 * The returned object is opaque. Pass it to drawTextBlock() and getLayedoutTextHeight().
	 */
	public Object layoutText(String text, double w, double h, int alignment);

	public void drawTextBlock(Object textBlock, double x, double y);

	public double getLayedoutTextHeight(Object textBlock);

	public Picture bitmapOperation(Picture bmp1, Picture bmp2, int operation);
}
