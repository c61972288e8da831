package unnamed;

/**
 * Special type of object that has a marked state identifying whether it is active or not.
 */
public abstract class ReusableObject
{
    private boolean disposed = false;

    public final boolean isDisposed()
    { return disposed; }

    public void markActive()
    { 
        disposed = true;
    }

    /**
     * For reusable objects this will release this instance.
     */
    public void dispose()
    {
        disposed = false; 
        EventPool.recycle(this);
    }
}   // end of class ReusableObject
