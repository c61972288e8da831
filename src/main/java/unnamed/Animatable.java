package unnamed;

/**
 * Implemented by classes whose properties the Animator can animate.
 */
public interface Animatable {
    /**
     * Called when the animation of a property starts.
     *
     * @param property the name of the property.
     * @param value the value.
     * @param startTime the start time in milliseconds.
     * @param endTime the end time in milliseconds.
     */
    public void animate(String property, Object value, long startTime, long endTime);

    /**
     * Advances the animations; returns true when they have finished.
     *
     * @param millis the current time in milliseconds.
     */
    public boolean isExpired(long millis);
}
