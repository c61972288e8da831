package unnamed;

import java.util.Vector;

public final class EventPool {
    private static final Vector touchEventPool   = new Vector ();
    private static final Vector pointerEventPool = new Vector ();
    private static final Vector wheelEventPool   = new Vector ();
    private static final Vector keyEventPool     = new Vector ();
    
    public static final Point obtainTouchEvent ()
    {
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
        synchronized (pointerEventPool) {
            if (pointerEventPool.size() == 0) {
                return new ResizeEvent ();
            }
            
            ResizeEvent retval = (ResizeEvent) pointerEventPool.elementAt(0);
            pointerEventPool.removeElementAt(0);
            
            return retval;
        }
    }

    public static final KeyEvent obtainKeyEvent ()
    {
        synchronized (wheelEventPool) {
            if (wheelEventPool.size() == 0) {
                return new KeyEvent ();
            }
            
            KeyEvent retval = (KeyEvent) wheelEventPool.elementAt(0);
            wheelEventPool.removeElementAt(0);
            
            return retval;
        }
    }
    
    public static final KeyPress obtainCharEvent ()
    {
        synchronized (keyEventPool) {
            if (keyEventPool.size() == 0) {
                return new KeyPress ();
            }
            
            KeyPress retval = (KeyPress) keyEventPool.elementAt(0);
            keyEventPool.removeElementAt(0);
            
            return retval;
        }
    }
    
    public static final void recycle (ReusableObject obj)
    {
        if (obj instanceof Point) {
            touchEventPool.addElement(obj);
        } else if (obj instanceof ResizeEvent) {
            pointerEventPool.addElement(obj);
        } else if (obj instanceof KeyEvent) {
            wheelEventPool.addElement(obj);
        } else if (obj instanceof KeyPress) {
            keyEventPool.addElement(obj);
        }
    }
}
