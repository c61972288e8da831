/*
 * Contract a display backend implements: repaint requests, error drawing, DPI get/set, pointer and
 * softkey capability flags, scale factor and physical size.
 */
package unnamed;

public interface DisplayPlatform {
	public void requestRepaint();

	public void drawError(String message);

	public int getDPI();

	public void setDPI(double dpi);

	public boolean hasPointerSupport();

	public boolean requiresSoftkeyIndicators();

	public double getScaleFactor();

	public double getPhysicalWidth();

	public double getPhysicalHeight();
}
