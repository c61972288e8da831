/*
 * Base for drawable images whose size and graphics context come from subclasses; it can also carry
 * an optional StretchableBitmap.
 */
package unnamed;

public abstract class Picture {
    private StretchableBitmap stretchedBitmap = null;

    public Picture() {}

    public abstract double getWidth();

    public abstract double getHeight();

    public abstract GraphicsContext getGraphics();

    /**
     * Returns true exactly when a non-null StretchableBitmap has been set; passing null to
     * setStretchedBitmap makes it false again.
     */
    public boolean isStretched() {
        if(this.stretchedBitmap != null) {
            return true;
        } else {
            return false;
        }
    }

    public void setStretchedBitmap(StretchableBitmap bitmap) {
        this.stretchedBitmap = bitmap;
    }

    public StretchableBitmap getStretchedBitmap() {
        return this.stretchedBitmap;
    }
}
