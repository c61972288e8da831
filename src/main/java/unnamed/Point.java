package unnamed;

/**
 * A pooled point with a kind and x and y coordinates.
 */
public final class Point extends ReusableObject {
  
	public int kind;        // kind of the point
	public double x;        // x position
	public double y;        // y position
  
  /**
   * Set the fields in the received point.
   *  
   * @param kind the value to assign
   * @param x the value to assign
   * @param y the value to assign
   */
	public final void set(int kind, double x, double y) {
		this.kind = kind;
		this.x = x;
		this.y = y;
	}
  
  /**
   * Offset the current point by subtracting the received values.
   * 
   * @param dx the amount to offset the current location.
   * @param dy the amount to offset the current location.
   */
	public final void offset(double dx, double dy) {
		// This subtracts, so x=10 with dx=3 becomes 7.
		this.x -= dx;
		this.y -= dy;
	}
  
  /**
   * Restore this point back to an empty state.
   *
   */
	public final void dispose() {
		// Fields are cleared before the superclass dispose runs.
		this.kind = 0;
		this.x = 0;
		this.y = 0;
		super.dispose();
	}
  
  /**
   * Return a pooled Point with the same values.
   *
   * @return a pooled Point with the same values.
   */
  public final Point copy() {
    // The copy is a separate object obtained from EventPool; changing it leaves this point
    // unchanged.
    Point result = EventPool.obtainTouchEvent();
    result.set(this.kind, this.x, this.y);
    return result;
  }
}
