package unnamed;

/**
 * An ImageView is a View that displays an image, centered.
 */
public class ImageView extends View {

	private String imageName;
	private Picture bitmap = null;

	/**
	 * Declare ImageView properties in the script bindings.
	 */
	public final static void registerProperties() {
		ScriptClass.registerClass("ImageView", ImageView.class);
		ScriptClass.extendClass("View");
		ScriptClass.addPropertyName("image");
        ScriptClass.commitClass();
	}

	/**
	 * Creates a new ImageView.
	 */
	public ImageView() {
		super("ImageView");
	}

	/**
	 * Draws the image centered in the view, loading it when needed.
	 */
	protected final void drawBackground(GraphicsContext g) {
		super.drawBackground(g);
		if (imageName != null && bitmap == null) {
			// Loaded lazily at paint time at the view size. If nothing is returned, loading is
			// retried on the next paint.
			bitmap = ImageManager.getInstance().getTiledImage(imageName, width, height, 0);
		}
		if (bitmap != null) {
			// For a view 100 wide and a bitmap 40 wide, x = 50 - 20 = 30.
			g.drawBitmap(bitmap, width/2d - (bitmap.getWidth()/2d), height/2d - (bitmap.getHeight()/2d));
		}
	}

	public final void performLayout() {
		super.performLayout();

		// If the view has changed size, reset the bitmap and reload.
		if (bitmap != null && ImageManager.getInstance().getBitmap(imageName) != null) {
			if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
				bitmap = null;
			}
		}
	}

	/**
	 * Sets the property.
	 */
	protected final void setStringProperty(String propertyName, String value) {
		if ("image".equals(propertyName)) {
			imageName = value;
			bitmap = null; // Place-holder; will be filled in next paint

			repaintIfAttached();
		}
		// Every property, including "image", is also passed to the superclass.
		super.setStringProperty(propertyName, value);
	}
}
