/*
 * Scrolls a single content view vertically, driven by touch drags, flings, key focus movement and
 * the script-settable property x1; content.x is shifted only to keep a focused child visible. A
 * press, and a release that didn't pan, reach the content only after a delay of 150 on the event
 * queue, through DelayedEventTask. A drag that turns into a pan cancels the pending press. Every
 * offset change goes through setScrollOffset, which clamps content.y, while scrollPosition mirrors
 * that offset under lock and animated moves are handed to the Animator by setting x1. Focus
 * traversal asks the content first, then glides half the view height when the next focusable item
 * is off screen.
 */
package unnamed;

import java.lang.ref.WeakReference;

/**
 * A scrollable view.
 */
public class ScrollView extends ControlBase {

    /** Whether this view is being panned or not */
    private boolean  panning = false;

    // values used for panning
    private double  lastX = 0.0;
    /**
     * Together with lastX, this is the pointer position that drags are measured from. It is set on
     * press and advanced only while panning, so until panning starts it stays at the press point.
     */
    private double  lastY = 0.0;

    /** The content being scrolled */
    protected View content = null;
    
    /** Is this the first time we are laying out the scroll view's content? */
    private boolean firstLayout = true;
    
    /**
     * Holds the delayed press task weakly, so a drag that becomes a pan can cancel it; the weak
     * reference doesn't keep the task alive on its own. Tasks for released taps are never stored
     * here.
     */
    private WeakReference delayedEventTaskRef;
    
    /**
     * Current scroll position.
     */
    private double scrollPosition = 0.0;

    /**
     * When the last touch event was received.
     */
    private long lastTouchTime = 0L;

    /**
     * The object used to lock scrollPosition
     * to keep it from being changed by other threads
     * while it is in use.
     */
    private final Object lock = new Object ();

    /**
     * Collects pointer samples from press through the drags; its velocity becomes the fling speed
     * on release.
     */
    private VelocityTracker velocityTracker = null;

    /**
     * Cached Class object used for script registration, filled in on the first registerProperties
     * call.
     */
    private static Class selfClass;

    /**
     * Must run before scripts use ScrollView. It registers the class as extending Control, adds
     * the two scroll functions and makes x1 settable, with commitClass last, after every addition.
     */
    public static void registerProperties ()
    {
        ScriptClass.registerClass("ScrollView", selfClass == null ? (selfClass = ScrollView.class) : selfClass);
        ScriptClass.extendClass("Control");

        ScriptClass.addFunction("scrollToTop", new ScrollToTopFunction());
        ScriptClass.addFunction("scrollToBottom", new ScrollToBottomFunction());
        
        ScriptClass.addSettableProperty("x1");
        
        ScriptClass.commitClass();
    }

    /**
     * Creates a new scroll view.
     */
    public ScrollView ()
    {
        super("ScrollView");
        velocityTracker = new VelocityTracker ();
    }

    protected ScrollView (String cls)
    {
        super (cls);
        velocityTracker = new VelocityTracker ();
    }

    protected Object getProperty(String propertyName)
    {
        if ("x1".equals(propertyName)) {
            
            // x1 is read under lock, so a reader never sees scrollPosition partway through an
            // update from setNumericProperty or animateScrollBy.
            synchronized (this.lock) {
                return new Double (this.scrollPosition);
            }
 
        } else {
            return super.getProperty(propertyName);
        }
    }

    /**
     * Moves the content to offset y, then clamps it. If the content's bottom would sit at or above
     * the view's bottom, the content is pulled down to align with it; then any positive offset
     * becomes 0, so content shorter than the view is pinned to the top. Example with view height
     * 100 and content height 300: y -250 becomes -200, and y 20 becomes 0. With content height 60,
     * every y ends at 0.
     */
    private void setScrollOffset (double y)
    {
        if (content != null) {
            content.y = y;
            if (height >= content.height + content.y) {
                content.y = height - content.height;
            }

            if (content.y > 0.0) {
                content.y = 0.0;
            }
        }
    }

    protected final void setNumericProperty(final String propertyName,
                                     final double _value)
    {
        // scrollPosition keeps the raw value, but the content gets the clamped offset, so the two
        // differ when the value lies outside the scrollable range.
        if ("x1".equals(propertyName)) {
            synchronized (lock) {
                scrollPosition = _value;
                setScrollOffset (scrollPosition);
            }
        } else {
            super.setNumericProperty(propertyName, _value);
        }
    }

    /**
     * Applies dy at once through setScrollOffset, then issues x1 to the Animator. dx is ignored,
     * and content must not be null. Without animation, x1 is set to the new offset with a time
     * offset of 1. With animation, dy acts as a starting speed that slows at the constant rate acc
     * for t = |dy/acc|. The target therefore lies dy²/(2·acc) further on in dy's direction: dy 0.5
     * gives t 1000 and a target 250 beyond content.y. That target is not clamped here.
     */
    public void animateScrollBy(double dx, double dy, boolean animate)
    {
        setScrollOffset (content.y + dy);

        synchronized (lock) {
            scrollPosition = content.y;

            if (animate) {
                // sign is opposite to dy, so the quadratic term slows the motion instead of
                // speeding it up.
                double sign = dy > 0.0
                                        ? -1.0
                                        : 1.0;

                double acc = 0.0005;

                double t = Math.abs (dy / acc);

                double to = content.y
                                      + dy * t
                                      + 0.5 * sign * acc * t * t;

                Animator.setTimeOffset((int) t);
        
                setValue("x1", new Double(to));
                Animator.getInstance().processQueue();
            } else {
                Animator.setTimeOffset(1);
                setValue("x1", new Double(content.y));
                Animator.getInstance().processQueue();
            }
        }
    }

    /**
     * While content exists, every Point event is handled and consumed here, and key events are
     * offered to the content. Anything left unconsumed goes to ControlBase, including every event
     * when there is no content.
     */
    public final void handleEvent(ReusableObject evObj)
    {
        if (null != content) {
            if (evObj instanceof Point) {
                Point pointerEvent = (Point) evObj;
    
                // dragged
                if (pointerEvent.kind == 2) {
                    if (panning) {
                        lastTouchTime = System.currentTimeMillis();
                        velocityTracker.addSample(pointerEvent.x,pointerEvent.y,lastTouchTime);
                        animateScrollBy(pointerEvent.x - lastX, pointerEvent.y - lastY, false);
                        lastX = pointerEvent.x;
                        lastY = pointerEvent.y;
                    }
                    
                    // Once panning, lastX and lastY were just set to this event, so the delta is
                    // 0. Before that, the delta is the distance from the press point, and a move
                    // of more than 1 on either axis starts panning. Scrolling begins on the next
                    // drag, whose delta then covers the whole distance from the press point.
                    double dx = lastX - pointerEvent.x;
                    double dy = lastY - pointerEvent.y;
                    
                    if (dx > 1 || dx < -1 || dy > 1 || dy < -1) {
                        panning = true;
                    }

                    repaintIfAttached();

                    // A pan cancels the delayed press, so the content never receives a press for a
                    // gesture that turned into a scroll.
                    if (panning && delayedEventTaskRef != null) {
                        Object task = delayedEventTaskRef.get();
                        
                        if (task != null) {
                            EventQueue.getInstance().cancel(task);
                        }
                        
                        delayedEventTaskRef = null;
                    }
                // released
                } else if (pointerEvent.kind == 1) {
                    // A pan release flings with the tracked velocity and returns without
                    // forwarding the release to the content.
                    if (panning) {
                        animateScrollBy(0.0, velocityTracker.computeVelocity(), true);
                        panning = false;
                        pointerEvent.consume ();
                        return;
                    }

                    // A tap's release reaches the content through a copy posted with the same 150
                    // delay as its press. It is not recorded in delayedEventTaskRef, so it can't
                    // be cancelled.
                    DelayedEventTask task = new DelayedEventTask(pointerEvent.copy());
                    EventQueue.getInstance().postDelayed (task, 150L);
                // pressed
                } else if (pointerEvent.kind == 0) {
                    lastX = pointerEvent.x;
                    lastY = pointerEvent.y;
                    lastTouchTime = System.currentTimeMillis ();
                    // Clearing the tracker's position and timestamp lists under its monitor starts
                    // a fresh set of samples for this gesture.
                    synchronized (velocityTracker) {
                        velocityTracker.positions.removeAllElements();
                        velocityTracker.timestamps.removeAllElements();
                    }                    
                    velocityTracker.addSample (lastX, lastY, lastTouchTime);
                    // Resyncs scrollPosition and x1 to where the content actually sits, using the
                    // same time offset of 1 as a non-animated scroll.
                    synchronized (lock) {
                        scrollPosition = content.y;
                        Animator.setTimeOffset(1);
                        setValue("x1", new Double(content.y));
                        Animator.getInstance().processQueue();
                    }

                    DelayedEventTask task = new DelayedEventTask(pointerEvent.copy());
                    delayedEventTaskRef = new WeakReference(task);
                    EventQueue.getInstance().postDelayed(task, 150L);
                }
                
                // Any Point is consumed, including kinds other than 0, 1 and 2.
                evObj.consume ();
            }
         
            if (evObj instanceof KeyEvent)
            {
                // keepInBounds runs only when the content consumed the key event, so the resulting
                // focus change is scrolled into view.
                content.dispatchEvent(evObj);
                if (evObj.isConsumed())
                    keepInBounds();
            }

            if (evObj instanceof KeyPress)
            {
                content.dispatchEvent(evObj);
            }
        }
        
        if (!evObj.isConsumed()) {
            super.handleEvent (evObj);
        }
    }

    /**
     * Adjust content's scroll location to keep focus in bounds
     */
    private void keepInBounds()
    {
        // dy is how far the focused child sticks out vertically. It is negative when the child's
        // top is above the view, and positive by the overflow of its bottom otherwise; a child at
        // least as tall as the view gets its bottom aligned. dx is the same for the right or left
        // edge. Example: height 100, content.y 0, child y 90 and height 30 give dy 20, and
        // scrolling by -20 puts the child's bottom at 100.
        if(null != content.focusedChild)
        {
            final View focusedChild = content.focusedChild;
            double dy = 0.0;
            double dx = 0.0;

            // item smaller than screen and bottom of item not past bottom of screen
            if (focusedChild.height < this.height
                    && !((content.y + focusedChild.y + focusedChild.height) > this.height))
            {
                // top of item above top of screen
                if ((content.y + focusedChild.y) < 0.0)
                    dy = (content.y + focusedChild.y);
            }
            else
            {
                // align bottom of item with bottom of screen
                dy = content.y + focusedChild.y + focusedChild.height - this.height;
            }

            // item outside right edge of screen
            if ((content.x + focusedChild.x + focusedChild.width) > this.width)
                dx = content.x + focusedChild.x + focusedChild.width - this.width;
            else
            // item outside left edge of screen
            if ((content.x + focusedChild.x) < 0.0)
                dx = content.x + focusedChild.x;

            // animateScrollBy ignores dx, so the horizontal correction is made on content.x
            // directly, without clamping.
            content.x -= dx;
            this.animateScrollBy(-dx, -dy, false);
        }
    }

    /**
     * Attempt to move focus beyond the given edge of the view.
     *
     * @param edge Which edge of this view focus is trying to leave
     *
     * @return <code>true</code> if focus was moved or the content
     *         was scrolled, <code>false</code> otherwise
     */
    protected final boolean moveFocus (int edge)
    {
        if (content != null) {
            // The content's focused child gets the first chance to move focus within itself.
            if (focused && null != content.focusedChild &&
                           content.focusedChild.moveFocus(edge)) {
                return true;
            }
            
            // boost is a starting speed chosen so that the animated glide in animateScrollBy
            // covers exactly half the view height. For height 400, boost = sqrt(0.2) ≈ 0.447, and
            // boost²/(2·0.0005) = 200.
            double boost = 0.5 * height;
            boost = Math.sqrt(2 * boost * 0.0005);
            
            if (null != content.subViews && content.subViews.size() > 0) {
                FocusTraversal strategy = layoutStrategy == null
                                                               ? SiblingFinder.instance
                                                               : layoutStrategy;

                // Walks the candidates from the focused child toward edge, using layoutStrategy or
                // SiblingFinder.instance when none is set, and stops at the first focusable one.
                View sibling = strategy.chooseChild(content,
                                                    content.focusedChild,
                                                    edge);
                
                while (sibling != null) {
                    if (sibling.isFocusable()) {
                        // edge 2 is the bottom, edge 1 the top
                        if (edge == 2 && (content.y + sibling.y) > height) {
                            animateScrollBy(0.0, -boost, true);
                        } else if (edge == 1 && (content.y + sibling.y + sibling.height) < 0) {
                            animateScrollBy(0.0, boost, true);
                        } else {
                            content.moveFocus (edge);
                            keepInBounds();
                        }
                        return true;
                    }
                    
                    sibling = strategy.chooseChild(content, sibling, edge);
                }
                
                if (sibling == null) {
                    // With no focusable sibling left, the view still glides while content extends
                    // past the edge being left. The bottom check compares the two values after
                    // Screen.snapToGrid.
                    if (edge == 2 && Screen.snapToGrid(height) < Screen.snapToGrid(content.y  + content.height)) {
                        animateScrollBy(0.0, -boost, true);
                        return true;
                    }
                    
                    if (edge == 1 && content.y < 0) {
                        animateScrollBy(0.0, boost, true);
                        return true;
                    }
                }
            }
            else {
                // Content without subviews scrolls the same way, half a page at a time, until its
                // bottom or top is reached. Edges other than 1 and 2 never scroll.
                if (edge == 2 && Screen.snapToGrid(height) < Screen.snapToGrid(content.y  + content.height)) {
                    animateScrollBy(0.0, -boost, true);
                    return true;
                }
                
                if (edge == 1 && content.y < 0) {
                    animateScrollBy(0.0, boost, true);
                    return true;
                }
            }
        }

        // Nothing moved, so the caller may pass focus beyond this view.
        return false;
    }
    
    /**
     * Passes the loss of focus on to the content, then clears focused, which moveFocus checks
     * before delegating to the content's focused child.
     */
    protected final void onFocusLost (int edge)
    {
        if (content != null) {
            content.onFocusLost(edge);
        }

        focused = false;
    }
    
    protected final void setFocusedChild (View child, int edge)
    {
        super.setFocusedChild (child, edge);
    }

    protected final void onFocusGained (int edge)
    {
        if (content != null) {
            content.onFocusGained(edge);
        }

        focused = true;
    }
    
    /**
     * Content taller than the view makes the scroll view focusable even when nothing inside can
     * take focus, so keys can still scroll it.
     */
    protected final boolean isFocusable ()
    {
        if (content == null) {
            return false;
        }
        if (content.height > height) {
            return true;
        }

        return content.isFocusable();
    }

    /**
     * Clips to the view's own bounds and draws the content at its scroll offset, undoing the
     * translation before restoring state.
     */
    protected final void drawSubViews (GraphicsContext g)
    {
        if (content != null) {
            g.pushState ();
            g.reduceClip (0.0, 0.0, width, height);
            g.translate(content.x, content.y);
            content.render(g);
            g.translate(-content.x, -content.y);
            g.popState();
        }
    }
    
    /**
     * Earlier subviews are removed first, so the view holds only the one content view it scrolls.
     */
    public final void addSubView(View theContent)
    {
        content = theContent;
        
        if (subViews != null) {
            subViews.removeAllElements();
        }
        
        super.addSubView (theContent);
    }

    /**
     * Content is reset to 0,0 only on the first layout, so later layouts keep the scroll offset. A
     * preferred size of -1 means fill that dimension of the view.
     */
    protected void layoutSubViews ()
    {
        if (content != null) {
            if (firstLayout) {
                content.x = 0;
                content.y = 0;
                firstLayout = false;
            }
        
            if (-1 == content.preferredWidth) {
                content.width = width;
            } else {
                content.width = content.preferredWidth;
            }
        
            if (-1 == content.preferredHeight) {
                content.height = height;
            } else {
                content.height = content.preferredHeight;
            }

            content.performLayout();
        }
    }

    /**
     * Runnable implementation for sending a delayed
     * event to the scroll view's content.
     *
     */
    public final class DelayedEventTask implements Runnable {
        /** The pending event */
        private ReusableObject pendingEvent;
        private final ScrollView scrollView;
        
        public DelayedEventTask (ReusableObject pendingEv)
        {
            scrollView = ScrollView.this;
            pendingEvent = pendingEv;
        }
        
        /**
         * Runs later from the event queue. It shifts the saved pointer by the scroll view's x and
         * y and dispatches it to whatever content is current. It does nothing if there is no
         * content or the event isn't a Point.
         */
        public final void run()
        {
            if (null != scrollView.content && this.pendingEvent instanceof Point) {
                Point pointerEvent = (Point) pendingEvent;
                pointerEvent.offset(scrollView.x, scrollView.y);
                scrollView.content.dispatchEvent (this.pendingEvent);
            }
        }
    }
}
