package unnamed;

/**
 * Computes a value between start and end for the time now, the motion running until the time t1.
 */
public interface Interpolator
{
	/**
	 * t0 is when the motion starts. It uses the same clock as t1 and now.
	 */
	double interpolate(double start, double end, double t0, double t1, double now);
}
