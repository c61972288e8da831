package unnamed;

/**
 * Special type of object that has a marked state identifying whether it has been consumed (handled) or not.
 */
public abstract class ReusableObject
{
    private boolean consumed = false;

    public final boolean isConsumed()
    { return consumed; }

    public void consume()
    { 
        consumed = true;
    }

    /**
     * For reusable objects this will release this instance.
     */
    public void dispose()
    {
        // Cleared before recycling, so a reused instance starts unconsumed.
        consumed = false; 
        EventPool.recycle(this);
    }
}   // end of class ReusableObject
