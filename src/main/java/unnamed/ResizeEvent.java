package unnamed;

/**
 * The resize event: the new size of the view it is dispatched to.
 */
public final class ResizeEvent extends ReusableObject {
	public double width;
	public double height;

	public final void set(double width, double height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * The size is cleared before super.dispose, so a reused instance carries no old size.
	 */
	public final void dispose() {
		width = 0;
		height = 0;
		super.dispose();
	}
}
