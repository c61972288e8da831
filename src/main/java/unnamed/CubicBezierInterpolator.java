package unnamed;

/**
 * This class interpolates along a function that describes a Cubic Bezier curve.
 */
public final class CubicBezierInterpolator implements Interpolator
{
	/**
	 * The first control point, relative to the value range
	 */
	private double controlPoint1;
	
	/**
	 * The second control point, relative to the value range
	 */
	private double controlPoint2;
	
	/**
	 * Both control points sit at the final value, so the curve rises quickly and eases into the
	 * end. At t = 0.5 the result is 0.125 times the initial value plus 0.875 times the final
	 * value.
	 */
	public CubicBezierInterpolator()
	{
		this.controlPoint1 = 1.0;
		this.controlPoint2 = 1.0;
	}
	
	/**
	 * Time is mapped from time0..endTime onto 0..1. For example, time0 10, endTime 30 and
	 * currentTime 15 give t = 0.25.
	 */
	public final double interpolate(double initialValue, double finalValue, double time0, double endTime, double currentTime)
	{
		// Since the curve is defined over the unit line between 0 and 1, we need to
		// convert the arguments to a range appropriate there
		double currentTimeT = (currentTime - time0) / (endTime - time0);
		
		// Control points, placed along the range from the initial to the final value
		double range = finalValue - initialValue;
		double controlPoint1Y = initialValue + this.controlPoint1 * range;
		double controlPoint2Y = initialValue + this.controlPoint2 * range;

		// (1-t)^3 * P0 + 3*(1-t)^2*t*P1 + 3*(1-t)*t^2*P2 + t^3*P3
		
		final double t = currentTimeT;
		double oneMinusT = 1.0 - t;		
		double result = oneMinusT * oneMinusT * oneMinusT * initialValue + 3 * oneMinusT * oneMinusT * t * controlPoint1Y + 3 * oneMinusT * t * t * controlPoint2Y + t * t * t * finalValue;

		return result;
	}

}
