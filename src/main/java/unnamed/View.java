/*
 * Implements a scriptable node of a view tree that draws itself and its children, routes pointer,
 * key and resize events, and tracks keyboard focus. Children sit in the subViews Vector with a
 * parent back-link. render translates into each child's coordinates and recurses, while
 * invalidateLayout climbs to the topmost ancestor and performLayout and layoutSubViews push sizes
 * back down. Key events go down the focusedChild chain and come back up through handleEvent, which
 * may move focus with a FocusTraversal. Script access goes through the property getters and
 * setters: geometry values invalidate layout and visual values request a repaint.
 */
package unnamed;

import java.util.Vector;

public class View extends ScriptClass {
	private String debugName = null;

	/**
	 * Created on the first attach; every check in this class treats null the same as an empty
	 * child list.
	 */
	public volatile Vector subViews;
	protected View parent;
	/**
	 * Set by onAttached, then updated on each paint by the parent's drawSubViews according to
	 * whether the child falls inside the visible clip; repaintIfAttached asks for a repaint only
	 * while it is true.
	 */
	private boolean attached;
	protected boolean enabled = true;
	private boolean visible = true;
	/**
	 * Cleared by performLayout; invalidateLayout sets it again on this view and on every ancestor.
	 */
	protected boolean layoutNeeded = true;
	protected boolean relayoutOnChange = true;

	public double x;
	public double y;

	public double width;
	public double height;

	public double preferredWidth = -1;
	public double preferredHeight = -1;

	protected double marginTop = 0;
	protected double marginBottom = 0;
	protected double marginLeft = 0;
	protected double marginRight = 0;

	protected double paddingTop = 0;
	protected double paddingBottom = 0;
	protected double paddingLeft = 0;
	protected double paddingRight = 0;

	public int layoutHint;

	public ContainerLayout layoutManager;

	/**
	 * Colours are 0xRRGGBB, with alpha kept apart in the opacity fields (0..255); an opacity of 0
	 * turns the fill off.
	 */
	public int backColor = 0xffffff;
	public int backColorOpacity = 0;
	/**
	 * -1 means no focused fill colour, so a focused view falls back to the normal fill.
	 */
	private int focusedBackColor = -1;
	public int focusedBackColorOpacity = 255;

	protected String backImage = null;
	private String focusedBackImage = null;
	/**
	 * Scaled images are fetched on first paint from the image name and the current size.
	 * performLayout, or a new image name, sets them back to null so they are fetched again.
	 */
	protected Picture backBitmap = null;
	private Picture focusedBackBitmap = null;
	/**
	 * 1 when the backLayout string starts with 't', otherwise 0; passed to getTiledImage.
	 */
	private int backLayoutMode = 0;

	public boolean resizeToContent = false;

	/**
	 * The child that key events are forwarded to. It is replaced by setFocusedChild and cleared
	 * only when that child is removed from this view.
	 */
	protected View focusedChild = null;
	protected boolean focusable = false;
	public boolean focused = false;
	protected boolean clipView = true;

	/**
	 * Chooses neighbours for focus moves; when it is null, findNextFocus uses
	 * SiblingFinder.instance. Setting layoutManager also installs the manager here, unless a
	 * strategy that is not a ContainerLayout is already set.
	 */
	protected FocusTraversal layoutStrategy = null;

	private boolean root = false;
	public boolean displayed = false;
	public boolean border = false;
	/**
	 * Stored as 0xAARRGGBB; the script setters force the alpha byte to 0xff.
	 */
	private int borderColor = 0xff000000;
	public double borderWidth = 0;
	private int focusedBorderColor = 0xff000000;
	private double focusedBorderWidth = 0;

	public boolean opaque = false;

	private Handle navigationHandler;

	// Directions tried in turn when looking for a focus target; slot 0 is overwritten with the requested one.
	private static int[] FOCUS_ORDERING = { 0, 2, 8, 4, 1 };

	/**
	 * Registers the View script class between registerClass and commitClass. It names the script
	 * functions, lists the numeric properties with addSettableProperty and the remaining property
	 * names with addPropertyName.
	 */
	public static void registerProperties() {
		ScriptClass.registerClass("View", View.class);

		ScriptClass.addFunction("addSubView", new AddViewFunction());
		ScriptClass.addFunction("rootView", new RootViewFunction());
		ScriptClass.addFunction("repaint", new RepaintFunction());
		ScriptClass.addFunction("needsLayout", new NeedsLayoutFunction());
		ScriptClass.addFunction("removeAllSubViews", new RemoveAllSubViewsFunction());
		ScriptClass.addFunction("removeFromSuperView", new RemoveFromSuperViewFunction());
		ScriptClass.addFunction("setMargins", new SetMarginsFunction());
		ScriptClass.addFunction("setPadding", new SetPaddingFunction());
		ScriptClass.addFunction("layout", new LayoutFunction());

		ScriptClass.addSettableProperty("x");
		ScriptClass.addSettableProperty("y");
		ScriptClass.addSettableProperty("width");
		ScriptClass.addSettableProperty("height");
		ScriptClass.addSettableProperty("preferredWidth");
		ScriptClass.addSettableProperty("preferredHeight");
		ScriptClass.addSettableProperty("marginLeft");
		ScriptClass.addSettableProperty("marginRight");
		ScriptClass.addSettableProperty("marginTop");
		ScriptClass.addSettableProperty("marginBottom");
		ScriptClass.addSettableProperty("paddingLeft");
		ScriptClass.addSettableProperty("paddingRight");
		ScriptClass.addSettableProperty("paddingTop");
		ScriptClass.addSettableProperty("paddingBottom");
		ScriptClass.addSettableProperty("layoutHint");
		ScriptClass.addSettableProperty("borderWidth");
		ScriptClass.addSettableProperty("focusedBorderWidth");
		
		ScriptClass.addSettableProperty("backColorOpacity");
		ScriptClass.addSettableProperty("focusedBackColorOpacity");		
		
		ScriptClass.addPropertyName("layoutManager");
		ScriptClass.addPropertyName("backColor");
		ScriptClass.addPropertyName("backImage");
		ScriptClass.addPropertyName("backLayout");
		ScriptClass.addPropertyName("focusedBackColor");
		ScriptClass.addPropertyName("focusedBackImage");
		ScriptClass.addPropertyName("resizeToContent");
		ScriptClass.addPropertyName("subViews");
		ScriptClass.addPropertyName("navigationHandler");
		ScriptClass.addPropertyName("enabled");
		ScriptClass.addPropertyName("visible");
		ScriptClass.addPropertyName("displayed");
		ScriptClass.addPropertyName("clipView");
		ScriptClass.addPropertyName("parent");
		ScriptClass.addPropertyName("parentController");
		ScriptClass.addPropertyName("border");
		ScriptClass.addPropertyName("borderColor");
		ScriptClass.addPropertyName("focusedBorderColor");
		ScriptClass.addPropertyName("description");	
		ScriptClass.addPropertyName("opaque");
		ScriptClass.addPropertyName("focusable");
		
		ScriptClass.commitClass();
	}

	public View() {
		this("View");
	}

	public View(String className) {
		super(className);
	}

	final public void setHeight(double newHeight) {
		this.height = newHeight;
	}

	final public void setWidth(double newWidth) {
		this.width = newWidth;
	}

	final public double getMarginTop() {
		return marginTop;
	}

	final public double getMarginBottom() {
		return marginBottom;
	}

	final public double getMarginLeft() {
		return marginLeft;
	}

	final public double getMarginRight() {
		return marginRight;
	}

	/**
	 * Goes through setValue with a boxed Double for each side instead of assigning the fields
	 * directly; setPadding below does the same.
	 */
	final public void setMargins(double value) {
		setValue("marginTop", new Double(value));
		setValue("marginBottom", new Double(value));
		setValue("marginLeft", new Double(value));
		setValue("marginRight", new Double(value));
	}

	final public void setPadding(double value) {
		setValue("paddingTop", new Double(value));
		setValue("paddingBottom", new Double(value));
		setValue("paddingLeft", new Double(value));
		setValue("paddingRight", new Double(value));
	}

	final public int getLayoutHint() {
		return layoutHint;
	}

	/**
	 * Does nothing while the view is hidden. pushState and popState bracket the clip, colour and
	 * line-width changes, so they do not leak into the parent or into siblings.
	 */
	final public void render(GraphicsContext graphics) {
		if (this.visible) {
			graphics.pushState();

			if (clipView) {
				graphics.reduceClip(0, 0, width, height);
			}

			// A zero or negative size skips background, children and border, but the state pushed
			// above is still popped.
			if (width > 0 && height > 0) {
				drawBackground(graphics);

				drawSubViews(graphics);

				// The border is drawn after the children so it stays on top of them.
				if (this.border) {
					if (this.focused) {
						graphics.setLineWidth(this.focusedBorderWidth);
						graphics.setForegroundColor(this.focusedBorderColor);
					} else {
						graphics.setLineWidth(this.borderWidth);
						graphics.setForegroundColor(this.borderColor);
					}
					graphics.drawRect(false, 0, 0, width, height);
				}
			}

			graphics.popState();
		}
	}

    /**
     * Steps repeatedly in one direction from child (null starts from the traversal's own starting
     * point), skipping views that are not focusable. It returns null when the traversal runs out.
     */
    private View findNextFocus(View child, int ordinal) {
		FocusTraversal sf;
		if (this.layoutStrategy != null) {
			sf = this.layoutStrategy;
		} else {
			sf = SiblingFinder.instance;
		}

		View next = sf.chooseChild(this, child, ordinal);
		while (next != null) {
			if (next.isFocusable()) {
				return next;
			}
			next = sf.chooseChild(this, next, ordinal);
		}
		return null;
    }

	protected void drawBackground(GraphicsContext graphics) {
		// Alpha goes in the top byte and the colour in the low three. For example, opacity 128
		// with colour 0x123456 gives 0x80123456. The focused fill wins only when a focused colour
		// is set and its opacity is not zero.
		if (this.focused && -1!=this.focusedBackColor && this.focusedBackColorOpacity != 0) {
			graphics.setBackgroundColor( (focusedBackColorOpacity << 24) + ((this.focusedBackColor) & 0xffffff) );
			graphics.setForegroundColor( (focusedBackColorOpacity << 24) + ((this.focusedBackColor) & 0xffffff) );
			graphics.drawRect(true, 0, 0, this.width, this.height);
		} else if (this.backColorOpacity != 0) {
			graphics.setBackgroundColor( (backColorOpacity << 24) + ((this.backColor) & 0xffffff) );
			graphics.setForegroundColor( (backColorOpacity << 24) + ((this.backColor) & 0xffffff) );
			graphics.drawRect(true, 0, 0, this.width, this.height);
		}

		if (this.focused && this.focusedBackImage != null) {
			if (this.focusedBackBitmap == null) {
				this.focusedBackBitmap = ImageManager.getInstance().getTiledImage(this.focusedBackImage, this.width, this.height, this.backLayoutMode);
			}

			if (this.focusedBackBitmap != null) {
				// Centres the image. For example, a view 100 wide with an image 60 wide draws it
				// at x = 50 - 30 = 20.
				graphics.drawBitmap(this.focusedBackBitmap, width/2 - this.focusedBackBitmap.getWidth()/2, height/2 - this.focusedBackBitmap.getHeight()/2);
			}

			updateStretchPadding(this.focusedBackBitmap);
		} else if (this.backImage != null) {
			if (this.backBitmap == null) {
				this.backBitmap = ImageManager.getInstance().getTiledImage(this.backImage, this.width, this.height, this.backLayoutMode);
			}

			if (this.backBitmap != null) {
				graphics.drawBitmap(this.backBitmap, width/2 - this.backBitmap.getWidth()/2, height/2 - this.backBitmap.getHeight()/2);
			}

			updateStretchPadding(this.backBitmap);
		}

		// A root view on a device without pointer support takes focus during painting if nothing
		// inside it is focused yet. Once a child is focused, this stops.
		if (this.root && this.focusedChild == null && isFocusable()) {
			if (!PlatformServices.getInstance().getScreen().hasPointerSupport()) {
				this.requestFocus();
			}
		}
	}

	/**
	 * Only raises the padding to the stretchable image's insets and never lowers it. If any side
	 * grew, layout is invalidated so children are placed inside the image's content area.
	 */
	private void updateStretchPadding(Picture bitmap) {
		if (bitmap == null || !bitmap.isStretched()) {
			return;
		}

		boolean layoutInvalidated = false;

		StretchableBitmap metrics = bitmap.getStretchedBitmap();
		if (metrics.getPaddingLeft() > paddingLeft) {
			paddingLeft = metrics.getPaddingLeft();
			layoutInvalidated = true;
		}
		if (metrics.getPaddingRight() > paddingRight) {
			paddingRight = metrics.getPaddingRight();
			layoutInvalidated = true;
		}
		if (metrics.getPaddingTop() > paddingTop) {
			paddingTop = metrics.getPaddingTop();
			layoutInvalidated = true;
		}
		if (metrics.getPaddingBottom() > paddingBottom) {
			paddingBottom = metrics.getPaddingBottom();
			layoutInvalidated = true;
		}
		if (layoutInvalidated) {
			invalidateLayout();
		}
	}

	/**
	 * Children are painted in index order, so later children draw over earlier ones.
	 */
	protected void drawSubViews(GraphicsContext graphics) {
		if (this.subViews != null) {
			for (int index = 0; index < this.subViews.size(); index++) {
				View view = (View) this.subViews.elementAt(index);

				// Moves the origin to the child's corner so the child draws at 0,0; the translate
				// after rendering undoes it. A child outside the visible clip is skipped and
				// marked not attached, which stops its repaint requests.
				graphics.translate(view.x,view.y);
				if (clipView && !graphics.rectVisible(0, 0, view.width, view.height)) {
					view.attached = false;
				} else {
					view.attached = true;
					view.render(graphics);
				}
				graphics.translate(-view.x,-view.y);
			}
		}
	}

	/**
	 * Depth-first search that returns the first non-null result from the children in index order.
	 * A view without children returns null here.
	 */
	public View getFirstButton() {
		View leaf = null;
		if (this.subViews != null) {
			for (int index = 0; leaf == null && index < this.subViews.size(); index++) {
				View child = (View) this.subViews.elementAt(index);
				leaf = child.getFirstButton();
			}
		}
		return leaf;
	}

	/**
	 * Only recurses into the children and adds nothing for this view itself.
	 */
	public void collectButtons(Vector collector) {
		if (this.subViews != null) {
			for (int index = 0; index < this.subViews.size(); index++) {
				View view = (View) this.subViews.elementAt(index);
				view.collectButtons(collector);
			}
		}
	}

	final public boolean isLayoutNeeded() {
		return this.layoutNeeded;
	}

	/**
	 * A non-zero size drops the cached background images so the next paint fetches them at the new
	 * size. With relayoutOnChange false, the children keep their current frames.
	 */
	public void performLayout() {
		layoutNeeded = false;
		if (height!=0 || width!=0) {
			backBitmap = null;
			focusedBackBitmap = null;
		}
		if (relayoutOnChange) {
			layoutSubViews();
		}
	}

	/**
	 * Without a layout manager, each child is stretched to fill this view at 0,0. A child is laid
	 * out again only if it is flagged or its size differs, so a second pass with unchanged sizes
	 * does no work.
	 */
	protected void layoutSubViews() {
		if (this.layoutManager != null) {
			layoutManager.layout(this);
		} else if (this.subViews != null) {
			int count = this.subViews.size();
			for (int i = 0; i < count; i++) {
				View child = (View) this.subViews.elementAt(i);
				if (child.layoutNeeded || child.width != width || child.height != height) {
					child.x = 0;
					child.y = 0;

					child.width = width;
					child.height = height;
					child.performLayout();
				}
			}
		}
	}

	final public void insertSubView(final View view, int index) {
		attachSubView(view, index, true);
	}

	/**
	 * onAttached is called before the child is inserted and onDisplayed after, and both only when
	 * this view is already in a tree. A view that still has a parent is rejected with a
	 * RuntimeException.
	 */
	private void attachSubView(final View view, final int index, boolean relayout) {
		if (subViews == null) {
			subViews = new Vector();
		}

		// attach and display notifications are only sent while this view is in the tree
		if (isInTree()) {
			view.onAttached();
		}

		if (view.parent == null) {
			view.parent = this;
			if (relayout) {
				view.invalidateLayout();
			}
			// index must be within 0..size, as Vector.insertElementAt requires; addSubView passes
			// size to append.
			subViews.insertElementAt(view, index);
			if (isInTree()) {
				view.onDisplayed();
			}
		} else {
			throw new RuntimeException("Double parented view");
		}
	}

	public void addSubView(final View view) {
		int index = 0;
		if (subViews != null) {
			index = subViews.size();
		}
		attachSubView(view, index, true);
	}

	protected void addSubViewWithLayout(final View view, boolean relayout) {
		int index = 0;
		if (subViews != null) {
			index = subViews.size();
		}
		attachSubView(view, index, relayout);
	}

	/**
	 * Walks parent links up to a view marked as root; a detached branch returns false.
	 */
	private boolean isInTree() {
		return this.root || (parent != null && parent.isInTree());
	}

	/**
	 * Always takes index 0, because each removeFromSuperView shrinks the Vector by one.
	 */
	final public void removeAllSubViews() {
		while (subViews != null && subViews.size() > 0) {
			final View v = (View) subViews.elementAt(0);
			v.removeFromSuperView();
		}
		invalidateLayout();
	}

	final protected Vector getSubViews() {
		return subViews;
	}

	/**
	 * Runs onDetachStart on the subtree before unlinking and onHidden after. parent is cleared
	 * even when the parent's list did not hold this view.
	 */
	final public void removeFromSuperView() {
		if (parent != null) {
			onDetachStart();
			View parentView = parent;
			View view = this;

			if (parentView.subViews != null) {
				if (parentView.subViews.contains(view) && view.parent == parentView) {
					// A removed focused child is told it lost focus, and the parent's pointer to
					// it is cleared so key events stop going to it.
					if (view == parentView.focusedChild) {
						view.onFocusLost(256);
						parentView.focusedChild = null;
					}
					parentView.subViews.removeElement(view);
					view.parent = null;
					parentView.invalidateLayout();
				}
				else {
					System.err.println("This is not my child!");
				}
			}
			else {
				System.err.println("Tried to remove subviews but there are none!");
			}
			parent = null;
			onHidden();
		}
	}

	/**
	 * Pointer events reach this view's own handleEvent first. If not consumed, they are offset by
	 * this view's position, passed to the child under the point, and then offset back so the
	 * caller's Point is unchanged. Key events go the other way, down the focused chain first.
	 */
	public void dispatchEvent(ReusableObject e) {
		if (e instanceof Point) {
			handleEvent(e);
			if (!e.isConsumed()) {
				Point point = (Point) e;
				point.offset(this.x, this.y);
				View child = findSubViewAt(point.x, point.y);
				if (child != null) {
					child.dispatchEvent(point);
				}
				point.offset(-this.x, -this.y);
			}
		} else if (e instanceof ResizeEvent) {
			// Adopts the new size, marks layout stale and tells the shared Screen before asking
			// for a repaint.
			ResizeEvent t = (ResizeEvent) e;

			this.height = t.height;
			this.width = t.width;
			this.invalidateLayout();
			Screen.setScreenSize(width, height);
			PlatformServices.getInstance().getScreen().requestRepaint();
		} else if (e instanceof KeyEvent) {
			if (this.focusedChild != null) {
				this.focusedChild.dispatchEvent(e);
			}
			if (!e.isConsumed()) {
				this.handleEvent(e);
			}
		} else if (e instanceof KeyPress) {
			if (this.focusedChild != null) {
				this.focusedChild.dispatchEvent(e);
			}
			if (!e.isConsumed()) {
				this.handleEvent(e);
			}
		}
	}

	/**
	 * Returns the first child in index order whose box contains the point, edges included. For
	 * example, a child at x 10 with width 20 matches any x from 10 to 30.
	 */
	final protected View findSubViewAt(double x, double y) {
		if (this.subViews != null) {
			for (int index = 0; index < this.subViews.size(); index++) {
				View child = (View) this.subViews.elementAt(index);
				double fromX = child.x;
				double toX = fromX + child.width;
				double fromY = child.y;
				double toY = fromY + child.height;
				if (fromX <= x && toX >= x &&
						fromY <= y && toY >= y) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * Key handling runs in a fixed order and stops at the first step that consumes: the script
	 * navigation handler, then the back button, then focus moves. Modifier bit 2 moves in
	 * direction 2 and bit 1 in direction 1; left moves in direction 4 and right in direction 8.
	 */
	public void handleEvent(ReusableObject event) {

		if (event instanceof KeyEvent) {
			KeyEvent keyEvent = (KeyEvent) event;
			if (this.navigationHandler != null) {
				// The handler gets the modifiers as a Double, and the key is consumed only if it
				// returns Boolean true.
				Object result = ScriptClass.invokeScript(this.navigationHandler, "handleNavigation", new Double(keyEvent.modifiers));

				if (result != null && result instanceof Boolean && ((Boolean) result).booleanValue()) {
					keyEvent.consume();
				}
			}

			if (!keyEvent.isConsumed() && keyEvent.isBack()) {
				Button backButton = Screen.getBackButton();
				if (backButton != null) {
					backButton.click();
					keyEvent.consume();
				}
			}

			if (!keyEvent.isConsumed()) {
				if ((keyEvent.modifiers & 2) != 0) {
					if (moveFocus(2)) {
						keyEvent.consume();
						return;
					}
				}

				if ((keyEvent.modifiers & 1) != 0) {
					if (moveFocus(1)) {
						keyEvent.consume();
						return;
					}
				}

				if (keyEvent.isLeft()) {
					if (moveFocus(4)) {
						keyEvent.consume();
						return;
					}
				}

				if (keyEvent.isRight()) {
					if (moveFocus(8)) {
						keyEvent.consume();
						return;
					}
				}
			}
			return;
		}

		if (event instanceof Point) {
			Point point = (Point) event;
			// A kind 1 point focuses the child under it, using direction 256 so the move is not
			// ignored when that child already has focus.
			if (point.kind == 1) {
				// check if we have something in our path
				View view = findSubViewAt(point.x - x, point.y - y);
				if (view != null) {
					setFocusedChild(view, 256);
				}
			}
			return;
		}
		return;
	}

	/**
	 * Recursive: a view that is enabled but not marked focusable still counts if any descendant is
	 * focusable.
	 */
	protected boolean isFocusable() {
		return this.enabled && (this.focusable || hasFocusableChild());
	}

	private boolean hasFocusableChild() {
		if (this.subViews != null) {
			for (int index = 0; index < this.subViews.size(); index++) {
				View child = (View) this.subViews.elementAt(index);
				if (child.isFocusable()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Direction 256 first re-sends focus to the current child. The method returns true only when a
	 * focusable neighbour was found and focused, which lets handleEvent consume the key.
	 */
	protected boolean moveFocus(int direction) {
		if (this.subViews != null && this.subViews.size() > 0) {
			if (direction == 256) {
				if (this.focusedChild != null) {
					if (this.focusedChild.isFocusable()) {
						this.setFocusedChild(this.focusedChild, direction);
					}
				}
			}

			View nextFocus = findNextFocus(this.focusedChild, direction);
			if (nextFocus != null && nextFocus.isFocusable()) {
				setFocusedChild(nextFocus, direction);
				return true;
			}
		}

		// Can't move focus around
		return false;
	}

	/**
	 * newFocus must not be null. Refocusing the same child is ignored, except with direction 256,
	 * which re-sends focus notifications.
	 */
	protected void setFocusedChild(View newFocus, int direction) {
		if (this.focusedChild == newFocus && direction != 256) {
			return;
		}

		if (this.focusedChild != null) {
			this.focusedChild.onFocusLost(direction);
		}

		this.focusedChild = newFocus;
		this.focusedChild.onFocusGained(direction);
	}

	protected void requestFocus() {
		focusFirstFocusable(256);
	}

	/**
	 * Tries the requested direction, then 2, 8, 4 and 1, and passes on the direction that found a
	 * view. For example, if direction 4 finds nothing and 2 finds a view, that view gets
	 * onFocusGained(2).
	 */
	private void focusFirstFocusable(int sourceOrdinal) {
		FOCUS_ORDERING[0] = sourceOrdinal;

		View nextFocus = null;
		for (int i = 0; nextFocus == null && i < FOCUS_ORDERING.length; i++) {
			sourceOrdinal = FOCUS_ORDERING[i];
			nextFocus = findNextFocus(null, sourceOrdinal);
		}

		if (nextFocus != null) {
			setFocusedChild(nextFocus, sourceOrdinal);
		}
	}

	/**
	 * Same search, but it starts from source and tries 256 before the other directions.
	 */
	private void focusFromChild(View source) {
		int sourceOrdinal = 256;
		FOCUS_ORDERING[0] = 256;

		View nextFocus = null;
		for (int i = 0; nextFocus == null && i < FOCUS_ORDERING.length; i++) {
			sourceOrdinal = FOCUS_ORDERING[i];
			nextFocus = findNextFocus(source, sourceOrdinal);
		}

		if (nextFocus != null) {
			setFocusedChild(nextFocus, sourceOrdinal);
		}
	}

	/**
	 * Forwards focus to the remembered child. If there is none, it picks the first focusable
	 * child, except when focus arrived with 256 on a device with pointer support.
	 */
	protected void onFocusGained(int sourceOrdinal) {
		if (this.focusedChild != null) {
			this.focusedChild.onFocusGained(sourceOrdinal);
		} else if (hasFocusableChild()) {
			boolean hasPointer = PlatformServices.getInstance().getScreen().hasPointerSupport();
			if (sourceOrdinal != 256 || !hasPointer) {
				focusFirstFocusable(sourceOrdinal);
			}
		}
		this.focused = true;
		repaintIfAttached();
	}

	protected void onFocusLost(int sourceOrdinal) {
		if (this.focusedChild != null) {
			this.focusedChild.onFocusLost(sourceOrdinal);
			// leave this.focusedChild set, so that if we regain focus we know what to highlight
		}
		this.focused = false;
		repaintIfAttached();
	}

	/**
	 * Also labels the view as root for toString, even when isRoot is false.
	 */
	final public void setRoot(boolean isRoot) {
		this.root = isRoot;
		this.debugName = "root";
	}

	/**
	 * Marks the whole subtree attached so its repaint requests take effect.
	 */
	public void onAttached() {
		this.attached = true;
		if (this.subViews != null) {
			for (int index = 0; index < this.subViews.size(); index++) {
				View child = (View) this.subViews.elementAt(index);
				child.onAttached();
			}
		}
	}

	/**
	 * Children are marked displayed before their parent; onHidden below keeps the same order.
	 */
	public void onDisplayed() {
		if (this.subViews != null) {
			for (int index = 0; index < this.subViews.size(); index++) {
				View child = (View) this.subViews.elementAt(index);
				child.onDisplayed();
			}
		}
		this.displayed = true;
	}

	/**
	 * Only notifies descendants; the base class has no work of its own for this step.
	 */
	public void onDetachStart() {
		if (this.subViews != null) {
			for (int index = 0; index < this.subViews.size(); index++) {
				View child = (View) this.subViews.elementAt(index);
				child.onDetachStart();
			}
		}
	}

	public void onHidden() {
		if (this.subViews != null) {
			for (int index = 0; index < this.subViews.size(); index++) {
				View child = (View) this.subViews.elementAt(index);
				child.onHidden();
			}
		}
		this.displayed = false;
	}

	/**
	 * Only the topmost ancestor requests a repaint, and only while it is attached, so a change
	 * deep in the tree causes one request.
	 */
	public void invalidateLayout() {
		this.layoutNeeded = true;

		if (parent != null) {
			parent.invalidateLayout();
		} else {
			repaintIfAttached();
		}
	}

	final public void repaintIfAttached() {
		if (attached) {
			PlatformServices.getInstance().getScreen().requestRepaint();
		}
	}

	/**
	 * Numbers, including colours and layoutHint, go back to scripts as Double; names not handled
	 * here fall through to the superclass.
	 */
	protected Object getProperty(String name) {
		if ("x".equals(name)) {
			return new Double(this.x);
		}
		if ("y".equals(name)) {
			return new Double(this.y);
		}
		if ("width".equals(name)) {
			return new Double(this.width);
		}
		if ("height".equals(name)) {
			return new Double(this.height);
		}
		if ("layoutHint".equals(name)) {
			return new Double(this.layoutHint);
		}
		if ("preferredWidth".equals(name)) {
			return new Double(this.preferredWidth);
		}
		if ("preferredHeight".equals(name)) {
			return new Double(this.preferredHeight);
		}
		if ("marginLeft".equals(name)) {
			return new Double(this.marginLeft);
		}
		if ("marginRight".equals(name)) {
			return new Double(this.marginRight);
		}
		if ("marginTop".equals(name)) {
			return new Double(this.marginTop);
		}
		if ("marginBottom".equals(name)) {
			return new Double(this.marginBottom);
		}
		if ("paddingLeft".equals(name)) {
			return new Double(this.paddingLeft);
		}
		if ("paddingRight".equals(name)) {
			return new Double(this.paddingRight);
		}
		if ("paddingTop".equals(name)) {
			return new Double(this.paddingTop);
		}
		if ("paddingBottom".equals(name)) {
			return new Double(this.paddingBottom);
		}

		if ("backColor".equals(name)) {
			return new Double(this.backColor);
		}
		if ("backColorOpacity".equals(name)) {
			return new Double(this.backColorOpacity);
		}
		if ("focusedBackColorOpacity".equals(name)) {
			return new Double(this.focusedBackColorOpacity);
		}
		if ("focusedBorderColor".equals(name)) {
			return new Double(this.focusedBorderColor);
		}
		if ("borderColor".equals(name)) {
			return new Double(this.borderColor);
		}
		if ("borderWidth".equals(name)) {
			return new Double(this.borderWidth);
		}
		if ("focusedBorderWidth".equals(name)) {
			return new Double(this.focusedBorderWidth);
		}
		if ("parent".equals(name)) {
			return this.parent;
		}
		if ("displayed".equals(name)) {
			return this.displayed? Boolean.TRUE : Boolean.FALSE;
		}
		if ("opaque".equals(name)) {
			return this.opaque? Boolean.TRUE : Boolean.FALSE;
		}
		if ("parentController".equals(name)) {
			if (parent != null) {
				return parent.getParentController();
			}
			return null;
		}
		if ("subViews".equals(name)) {
			if (subViews == null) {
				return null;
			}
			// Builds a table keyed from 1, so the child at index 0 appears under key 1.0.
			Handle arrayList = new LuaTable();
			for (int index = 0; index < subViews.size(); index++) {
				Object item = subViews.elementAt(index);
				arrayList.put(new Double(index+1), item);
			}
			return arrayList;
		}

		return super.getProperty(name);
	}

	/**
	 * Walks up from this view to the nearest Form and returns null if there is none. Called on the
	 * parent, so the view asking is never the answer.
	 */
	private Object getParentController() {
		View found = this;
		while (!(found instanceof Form)) {
			if (found.parent == null) {
				return null;
			}
			found = found.parent;
		}
		return found;
	}

	/**
	 * Setting x, y, width or height neither invalidates layout nor repaints; the layout-related
	 * values invalidate, and the visual ones repaint.
	 */
	protected void setNumericProperty(String name, double value) {
		if ("x".equals(name)) {
			this.x = value;
			return;
		}
		if ("y".equals(name)) {
			this.y = value;
			return;
		}

		if ("width".equals(name)) {
			this.width = value;
			return;
		}
		if ("height".equals(name)) {
			this.height = value;
			return;
		}
		if ("layoutHint".equals(name)) {
			this.layoutHint = (int) value;
			invalidateLayout();
			return;
		}

		if ("preferredWidth".equals(name)) {
			this.preferredWidth = value;
			invalidateLayout();
			return;
		}
		if ("preferredHeight".equals(name)) {
			this.preferredHeight = value;
			invalidateLayout();
			return;
		}
		if ("marginLeft".equals(name)) {
			this.marginLeft = value;
			invalidateLayout();
			return;
		}
		if ("marginRight".equals(name)) {
			this.marginRight = value;
			invalidateLayout();
			return;
		}
		if ("marginTop".equals(name)) {
			this.marginTop = value;
			invalidateLayout();
			return;
		}
		if ("marginBottom".equals(name)) {
			this.marginBottom = value;
			invalidateLayout();
			return;
		}
		if ("paddingLeft".equals(name)) {
			this.paddingLeft = value;
			invalidateLayout();
			return;
		}
		if ("paddingRight".equals(name)) {
			this.paddingRight = value;
			invalidateLayout();
			return;
		}
		if ("paddingTop".equals(name)) {
			this.paddingTop = value;
			invalidateLayout();
			return;
		}
		if ("paddingBottom".equals(name)) {
			this.paddingBottom = value;
			invalidateLayout();
			return;
		}
		if ("backColor".equals(name)) {
			backColor = (int)value;
			repaintIfAttached();
			return;
		}
		
		if ("backColorOpacity".equals(name)) {
			backColorOpacity = (int)value;
			
			// Clamped to 0..255; for example, 300 is stored as 255 and -5 as 0.
			if(backColorOpacity<0) backColorOpacity = 0;
			else if(backColorOpacity>255) backColorOpacity = 255;
			
			repaintIfAttached();
			return;
		}
		
		if ("focusedBackColor".equals(name)) {
			this.focusedBackColor = (int)value;
			repaintIfAttached();
			return;
		}
		
		if ("focusedBackColorOpacity".equals(name)) {
			this.focusedBackColorOpacity = (int)value;
			
			if(focusedBackColorOpacity<0) focusedBackColorOpacity = 0;
			else if(focusedBackColorOpacity>255) focusedBackColorOpacity = 255;
			
			repaintIfAttached();
			return;
		}

		if ("borderWidth".equals(name)) {
			this.borderWidth = value;
			repaintIfAttached();
			return;
		}
		if ("borderColor".equals(name)) {
			// Forces full opacity: 0x00ff00 becomes 0xff00ff00.
			int color = ((int) value) | 0xff000000;
			this.borderColor = color;
			repaintIfAttached();
			return;
		}
		if ("focusedBorderWidth".equals(name)) {
			this.focusedBorderWidth = value;
			repaintIfAttached();
			return;
		}
		if ("focusedBorderColor".equals(name)) {
			int color = ((int) value) | 0xff000000;
			this.focusedBorderColor = color;
			repaintIfAttached();
			return;
		}
	}

	/**
	 * Only backImage, focusedBackImage and backLayout repaint; description and unknown names
	 * return early.
	 */
	protected void setStringProperty(String name, String value ) {
		if ("backImage".equals(name)) {
			this.backImage = value;
			this.backBitmap = null;
		} else if ("description".equals(name)) {
			return;
		} else if ("focusedBackImage".equals(name)) {
			this.focusedBackImage = value;
			this.focusedBackBitmap = null;
		} else if ("backLayout".equals(name)) {
			// An empty backLayout string throws from charAt.
			char c1 = value.charAt(0);
			if (c1 == 't') {
				this.backLayoutMode = 1;
			} else {
				this.backLayoutMode = 0;
			}
		} else {
			return;
		}
		repaintIfAttached();
	}

	/**
	 * The layoutManager value must be a ContainerLayout or the cast throws. Assigning parent from
	 * a script throws, because the tree is changed only through the add and remove methods.
	 */
	protected void setObjectProperty(String name, Object value) {
		if ("layoutManager".equals(name)) {
			layoutManager = (ContainerLayout) value;
			if (layoutStrategy == null || layoutStrategy instanceof ContainerLayout) {
				layoutStrategy = layoutManager;
			}
			invalidateLayout();
			return;
		}
		if ("navigationHandler".equals(name)) {
			this.navigationHandler = (Handle) value;
			return;
		}
		if ("parent".equals(name)) {
			throw new RuntimeException("'parent' is a read-only property");
		}

	}

	protected void setBooleanProperty(String name, boolean flag) {
		if ("resizeToContent".equals(name)) {
			this.resizeToContent = flag;
			invalidateLayout();
			return;
		}
		if ("enabled".equals(name)) {
			boolean oldEnabled = this.enabled;
			this.enabled = flag;
			// Only a change from enabled to disabled on a focused view drops its focus. The parent
			// then searches onward from this child, so focus does not stay on a disabled view.
			if (oldEnabled && !flag && this.focused) {
				// disable then defocus
				this.onFocusLost(256);
				// and let the parent move focus elsewhere
				if (this.parent != null && this.parent.focusedChild == this) {
					this.parent.focusFromChild(this);
				}
			}
			repaintIfAttached();
			return;
		}
		if ("visible".equals(name)) {
			this.visible = flag;
			repaintIfAttached();
			return;
		}
		if ("clipView".equals(name)) {
			this.clipView = flag;
			repaintIfAttached();
			return;
		}
		if ("border".equals(name)) {
			this.border = flag;
			repaintIfAttached();
			return;
		}
		if ("opaque".equals(name)) {
			this.opaque = flag;
			repaintIfAttached();
			return;
		}
		if ("focusable".equals(name)) {
			this.focusable = flag;
			// Clearing focusable on a focused, enabled view drops its focus and hands focus to a
			// neighbour in the same way; this does not request a repaint.
			if (this.enabled && this.focused && !this.focusable) {
				// defocus
				this.onFocusLost(256);
				// and let the parent move focus elsewhere
				if (this.parent != null && this.parent.focusedChild == this) {
					this.parent.focusFromChild(this);
				}
			}
			return;
		}
	}

	/**
	 * debugName is set only by setRoot, so only a root view gets the prefix.
	 */
	public String toString() {
		String s = debugName;
		if (s != null) {
			return s + " :: " + super.toString();
		}
		return super.toString();
	}

	/**
	 * Empty in View.
	 */
	protected void applyExtraProperty(String propertyName, Callback callback) {
	}
}
