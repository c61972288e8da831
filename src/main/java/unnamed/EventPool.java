/*
 * Keeps four static free lists of reusable event objects, one each for Point, ResizeEvent,
 * KeyEvent and KeyPress. Each obtain method hands back the oldest recycled object of its type, or
 * a new one when its list is empty. recycle files an object into the list that matches its runtime
 * type. Callers pass an object to recycle once they are done with it, so a later obtain call can
 * reuse it.
 */
package unnamed;

import java.util.Vector;

public final class EventPool {
    /**
     * Point objects serve as the touch events. Each list grows only through recycle and shrinks
     * only through the obtain methods.
     */
    private static final Vector touchEventPool   = new Vector ();
    private static final Vector resizeEventPool  = new Vector ();
    private static final Vector keyEventPool     = new Vector ();
    private static final Vector charEventPool    = new Vector ();
    
    public static final Point obtainTouchEvent ()
    {
        // The size check and the removal of the head happen under the list's own monitor, so two
        // threads can't both take the same object. Taking index 0 makes each pool first-in,
        // first-out.
        synchronized (touchEventPool) {
            if (touchEventPool.size() == 0) {
                return new Point ();
            }
            
            Point retval = (Point) touchEventPool.elementAt(0);
            touchEventPool.removeElementAt(0);
            
            return retval;
        }
    }

    public static final ResizeEvent obtainResizeEvent ()
    {
        synchronized (resizeEventPool) {
            if (resizeEventPool.size() == 0) {
                return new ResizeEvent ();
            }
            
            ResizeEvent retval = (ResizeEvent) resizeEventPool.elementAt(0);
            resizeEventPool.removeElementAt(0);
            
            return retval;
        }
    }

    public static final KeyEvent obtainKeyEvent ()
    {
        synchronized (keyEventPool) {
            if (keyEventPool.size() == 0) {
                return new KeyEvent ();
            }
            
            KeyEvent retval = (KeyEvent) keyEventPool.elementAt(0);
            keyEventPool.removeElementAt(0);
            
            return retval;
        }
    }
    
    public static final KeyPress obtainCharEvent ()
    {
        synchronized (charEventPool) {
            if (charEventPool.size() == 0) {
                return new KeyPress ();
            }
            
            KeyPress retval = (KeyPress) charEventPool.elementAt(0);
            charEventPool.removeElementAt(0);
            
            return retval;
        }
    }
    
    /**
     * An object of any other ReusableObject type matches no branch and is dropped.
     * Vector.addElement locks the same monitor that the obtain methods hold.
     */
    public static final void recycle (ReusableObject obj)
    {
        if (obj instanceof Point) {
            touchEventPool.addElement(obj);
        } else if (obj instanceof ResizeEvent) {
            resizeEventPool.addElement(obj);
        } else if (obj instanceof KeyEvent) {
            keyEventPool.addElement(obj);
        } else if (obj instanceof KeyPress) {
            charEventPool.addElement(obj);
        }
    }
}
