package unnamed;

/**
 * Implemented by classes that listen to events that can expire.
 */
public interface TimedListener {
    /**
     * Called when the listener is notified.
     *
     * @param type the name of the event type.
     * @param value the value.
     * @param id the id of the notification
     * @param expires the expiry time in milliseconds.
     */
    public void onEvent(String type, Object value, long id, long expires);

    /**
     * Returns true when the listener has expired.
     *
     * @param millis the current time in milliseconds.
     */
    public boolean isExpired(long millis);
}
