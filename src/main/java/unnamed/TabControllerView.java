/*
 * Shows one page at a time, chosen by a bar of Tab buttons. addTab records a TabItem, maps its
 * button to the page in tabPages, and shows the first page added. A click asks the script callback
 * shouldSelectTab, passing the 1-based tab index, whether to switch; a false result only closes
 * the overlay. With a pointer, the bar sits directly in this form. Without one, it lives in
 * overlayPage: the left soft key pushes that overlay with a 300 ms animation, and endTransition
 * animates it out and removes it after the same delay. transitionPending is true while the overlay
 * is shown.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class TabControllerView extends Form implements FocusTraversal, ButtonListener {

	/**
	 * index is 1-based: it is the tab count plus one at the time the tab is added.
	 */
	public final class TabItem {
		public String iconPath;
		public String normalIconPath;
		public String selectedIconPath;

		public String label;
		public int index;

		protected TabItem() {
		}
	}

	/**
	 * Posted with a delay so the screen is removed only after its exit animation has run.
	 */
	final class DeferredRemove implements Runnable {
		private View page;

		public DeferredRemove(View page) {
			this.page = page;
		}

		public final void run() {
			Screen.removeScreen(page);
		}
	}

	/**
	 * Tab button whose bitmaps are loaded lazily with a kind code that makeGradientBitmap reads
	 * back. It draws a translucent highlight when selected.
	 */
	final class Tab extends Button implements BitmapFilter {
		public TabItem tabInfo = null;

		public Tab() {
			clipView = false;
			setFontColor(0xFFFFFF);
		}

		public final void setSelected(boolean selected) {
			this.selected = selected;
		}

		/**
		 * Kind codes passed to loadBitmap: 0 for the label, 1 for the normal icon, 2 for the
		 * selected icon, 3 for the plain icon.
		 */
		protected final void ensureBitmaps() {
			if (labelBitmap == null)
				labelBitmap = loadBitmap(text, this, 0);
			if (normalBitmap == null)
				normalBitmap = loadBitmap(normalIconPath, this, 1);
			if (selectedBitmap == null)
				selectedBitmap = loadBitmap(selectedIconPath, this, 2);
			if (iconBitmap == null)
				iconBitmap = loadBitmap(iconPath, this, 3);
		}

		/**
		 * Kind 0, or any unknown kind, returns the original unchanged. Kinds 1 and 2 fill a blue
		 * gradient and kind 3 a grey one, on a canvas one Screen.pixelSize larger in each
		 * dimension, which is then combined with the original by bitmapOperation mode 2.
		 */
		public final Picture makeGradientBitmap(Picture original, int kind) {
			Picture modified = PlatformServices.getInstance().getBitmapFactory().createBitmap(original.getWidth() + Screen.pixelSize, original.getHeight() + Screen.pixelSize);
			switch (kind) {
			case 0:
			default:
				return original;

			case 1:
			case 2:
				modified.getGraphics().fillGradient(0.0D, 0.0D, modified.getWidth(), modified.getHeight(), 0xffd8e5f8, 0xff4fc0f5);
				break;

			case 3:
				modified.getGraphics().fillGradient(0.0D, 0.0D, modified.getWidth(), modified.getHeight(), 0xffafafaf, 0xff505050);
				break;
			}
			return modified.getGraphics().bitmapOperation(original, modified, 2);
		}

		protected final void drawBackground(GraphicsContext canvas) {
			if (selected) {
				canvas.setBackgroundColor(0x40FFFFFF);
				canvas.drawRect(true, 0.0D, 0.0D, Screen.snapToGrid(width), Screen.snapToGrid(height));
			}
			super.drawBackground(canvas);
		}

	}

	/**
	 * Container for the Tab buttons. It remembers the first child added so keyboard-only devices
	 * can focus it.
	 */
	final class TabBar extends View {
		private final TabControllerView owner;
		private boolean firstTabFocused;
		private View firstTab;
		private View highlightPage;

		public TabBar() {
			owner = TabControllerView.this;
			firstTabFocused = false;
			firstTab = null;
			highlightPage = new View();
			highlightPage.backColor = 0xFF0000;
			highlightPage.backColorOpacity = 128;
		}

		public final void addSubView(View view) {
			if (firstTab == null)
				firstTab = view;
			super.addSubView(view);
		}

		protected final void addSubViewWithLayout(View view, boolean perform) {
			if (firstTab == null)
				firstTab = view;
			super.addSubViewWithLayout(view, perform);
		}

		/**
		 * Runs once, and only without pointer support: focuses the first tab with mode 8.
		 */
		protected final void requestFocus() {
			if (!firstTabFocused && firstTab != null && !PlatformServices.getInstance().getScreen().hasPointerSupport()) {
				firstTabFocused = true;
				setFocusedChild(firstTab, 8);
			}
		}

		/**
		 * Left empty, so invalidating the bar does nothing here; addTab invalidates the controller
		 * instead.
		 */
		public final void invalidateLayout() {
		}

		protected final void drawBackground(GraphicsContext canvas) {
			// Dividing by the scale factor keeps lines one device pixel thick; at scale 2 the
			// width is 0.5. The dark band spans height / 2 ± 1 / scale.
			double scaleFactor = PlatformServices.getInstance().getScreen().getScaleFactor();
			canvas.setLineWidth(1.0D / scaleFactor);
			canvas.fillGradient(0.0D, 0.0D, width, height / 2D, -13750738, -15395563);
			canvas.setBackgroundColor(-16777216);
			canvas.drawRect(true, 0.0D, height / 2D - 1.0D / scaleFactor, width, height / 2D + 1.0D / scaleFactor);
			canvas.setForegroundColor(-12369085);
			canvas.drawLine(0.0D, 0.0D, width, 0.0D);
			super.drawBackground(canvas);
		}

		/**
		 * While the overlay is shown on a device without a pointer, back or the left soft key
		 * closes it and consumes the key. Any unconsumed event goes to the superclass.
		 */
		public final void handleEvent(ReusableObject event) {
			if (event instanceof KeyEvent) {
				KeyEvent keyEvent = (KeyEvent) event;
				if (owner.transitionPending && (keyEvent.isBack() || keyEvent.isLeftSoftKey()) && !PlatformServices.getInstance().getScreen().hasPointerSupport()) {
					owner.endTransition();
					event.consume();
				}
			}
			if (!event.isConsumed())
				super.handleEvent(event);
		}
	}

	/**
	 * Package-visible so TabBar can read it. It is only set to true on the pointerless path, where
	 * overlayPage exists.
	 */
	boolean transitionPending;
	private View selectedPage = null;
	private Tab selectedTab = null;
	private TabBar tabBar;
	private Font selectedFont;
	private View overlayPage;
	private Vector tabs;
	private Hashtable tabPages;
	private Callback tabSelectListener;
	private Font font;
	private static Class tabControllerClass;

	public static void registerView() {
		ScriptClass.registerClass("TabControllerView", tabControllerClass != null ? tabControllerClass : (tabControllerClass = TabControllerView.class));
		ScriptClass.extendClass("ControllerView");
		ScriptClass.addFunction("addTabItem", new AddTabItemFunction());
		ScriptClass.addFunction("newController", new NewTabControllerViewFunction());
		ScriptClass.addFunction("setFont", new SetTabFontFunction());
		ScriptClass.addCachedProperty("shouldSelectTab");
		ScriptClass.commitClass();
	}

	public TabControllerView() {
		super("TabControllerView", (byte) 0);
		transitionPending = false;
		selectedPage = null;
		selectedTab = null;
		overlayPage = null;
		tabs = new Vector();
		tabPages = new Hashtable();
		selectedFont = null;
		tabSelectListener = null;
		tabBar = new TabBar();
		// The selected page is added with layoutHint 0 and the bar has layoutHint 2 within this
		// border layout.
		layoutManager = LayoutManagers.borderLayout;
		tabBar.layoutHint = 2;
		tabBar.preferredHeight = Screen.snapToGrid(8D);
		font = FontManager.instance.defaultFont;
		font = font.deriveColoredInstance(0xFFFFFF);
		if (PlatformServices.getInstance().getScreen().hasPointerSupport())
			addSubView(tabBar);
		else {
			// Without a pointer the tab bar lives in an overlay that is pushed on demand
			overlayPage = new View();
			overlayPage.layoutManager = LayoutManagers.borderLayout;
			overlayPage.addSubView(tabBar);
		}
	}

	/**
	 * Binds to the named module, or throws if that module is not loaded yet.
	 */
	TabControllerView(String name) {
		this();
		if (ModuleManager.isLoaded(name))
			bindModule(name, "TabControllerView");
		else
			throw new RuntimeException("Module not loaded yet");
	}

	public final void onDisplayed() {
		super.onDisplayed();
		Screen.setLeftLabel("menu");
		Screen.setSoftkeyIndicatorsEnabled(true);
	}

	public final void bindModule(String name) {
		bindModule(name, "TabControllerView");
	}

	/**
	 * Builds the icon path by appending ".png", so "home" becomes "home.png", and uses the same
	 * path for the normal and selected icons.
	 */
	public final void addTab(String title, String iconPath, View page) {
		TabItem item;
		(item = new TabItem()).iconPath = (new StringBuffer()).append(iconPath).append(".png").toString();
		item.normalIconPath = item.iconPath;
		item.selectedIconPath = item.iconPath;
		item.label = title;
		item.index = tabs.size() + 1;
		tabs.addElement(item);
		Tab tab;
		(tab = new Tab()).layoutManager = LayoutManagers.borderLayout;
		tab.tabInfo = item;
		if (item.label != null) {
			tab.setText(item.label);
			tab.setFont(font);
			tab.alignment = 99;
			tab.verticalAlign = 98;
			tab.iconScale = 0.29999999999999999D;
		}
		if (item.iconPath != null) {
			tab.iconPath = item.iconPath;
			tab.normalIconPath = item.normalIconPath;
			tab.selectedIconPath = item.selectedIconPath;
		}
		tab.listener = this;
		tab.verticalAlign = 98;
		// A font set earlier through setTabFont overrides the default white font on new tabs.
		if (selectedFont != null)
			tab.font = selectedFont;
		tabPages.put(tab, page);
		tabBar.addSubView(tab);
		// The first tab added becomes the selected one and its page is shown.
		if (selectedPage == null) {
			selectedTab = tab;
			tab.setSelected(true);
			page.layoutHint = 0;
			selectedPage = page;
			addSubView(page);
		}
		// The grid is rebuilt with the current tab count as its first argument; after the third
		// tab that is getGridLayout(3, 1).
		tabBar.layoutManager = LayoutManagers.getGridLayout(tabs.size(), 1);
		invalidateLayout();
	}

	/**
	 * A null callback result counts as approval. Clicking the tab that is already active keeps the
	 * page and pops a NavigationController to its root.
	 */
	public final void onButtonClicked(Button sender) {
		if (sender instanceof Tab) {
			int index = ((Tab) sender).tabInfo.index;
			Boolean result = (Boolean) ScriptClass.runClosure(this, tabSelectListener, new Double(index));
			if (!(result == null ? true : result.booleanValue()))
				endTransition();
			else {
				View newPage = (View) tabPages.get(sender);
				if (sender instanceof Tab) {
					if (selectedTab != null)
						selectedTab.setSelected(false);
					selectedTab = (Tab) sender;
					selectedTab.setSelected(true);
				}
				if (newPage != selectedPage && selectedPage != null) {
					boolean hadFocus = false;
					// If the old page held focus, it is released with mode 256 and restored on the
					// new page with the same mode after the swap.
					if (selectedPage.focused) {
						hadFocus = true;
						selectedPage.onFocusLost(256);
					}
					selectedPage.removeFromSuperView();
					newPage.layoutHint = 0;
					addSubView(newPage);
					selectedPage = newPage;
					Screen.showForm(newPage);
					if (hadFocus)
						selectedPage.moveFocus(256);
					endTransition();
				} else {
					if (selectedPage instanceof NavigationController)
						((NavigationController) selectedPage).popToRoot();
					endTransition();
				}
			}
		}
	}

	/**
	 * The 300 ms animation offset matches the 300 ms DeferredRemove delay. Switching to edge
	 * layout and processing the queue animates the overlay out before it is removed.
	 */
	public final void endTransition() {
		if (transitionPending) {
			Animator.setTimeOffset(300);
			overlayPage.layoutManager = LayoutManagers.edgeLayout;
			overlayPage.performLayout();
			Animator.getInstance().processQueue();
			EventQueue.getInstance().postDelayed(new DeferredRemove(overlayPage), 300L);
			transitionPending = false;
		}
	}

	public final void handleEvent(ReusableObject event) {
		if (event instanceof KeyEvent) {
			KeyEvent keyEvent = (KeyEvent) event;
			// Opening sequence: the overlay is pushed in edge layout, then relaid out in border
			// layout with a 300 ms offset so it animates in. The tab bar then takes focus.
			if (!transitionPending && keyEvent.isLeftSoftKey() && !PlatformServices.getInstance().getScreen().hasPointerSupport()) {
				if (!transitionPending) {
					overlayPage.layoutManager = LayoutManagers.edgeLayout;
					Screen.pushScreen(overlayPage);
					Animator.setTimeOffset(300);
					overlayPage.layoutManager = LayoutManagers.borderLayout;
					overlayPage.performLayout();
					overlayPage.setFocusedChild(tabBar, 8);
					tabBar.requestFocus();
					Animator.getInstance().processQueue();
					transitionPending = true;
				}
			}
		}
		// The event always reaches the superclass, whether or not the overlay was opened.
		super.handleEvent(event);
	}

	/**
	 * Updates the font on buttons already in the bar and stores a white-coloured font for tabs
	 * added later.
	 */
	public final void setTabFont(String family, String style, double size, Boolean isNative) {
		if (null != tabBar.subViews) {
			for (int i = 0; i < tabBar.subViews.size(); i++) {
				Button button = (Button) tabBar.subViews.elementAt(i);
				button.setFontSpec(family, style, size, isNative);
			}

		}
		selectedFont = FontManager.instance.getFont(family, style, size, isNative).deriveColoredInstance(0xFFFFFF);
	}

	/**
	 * The shouldSelectTab callback is kept for onButtonClicked; other names go to the superclass.
	 */
	protected final void applyExtraProperty(String name, Callback callback) {
		if ("shouldSelectTab".equals(name))
			tabSelectListener = callback;
		else
			super.applyExtraProperty(name, callback);
	}

	/**
	 * Focus traversal enters the selected page, and returns null once that page was the previous
	 * child.
	 */
	public final View chooseChild(View container, View previous, int mode) {
		if (previous != selectedPage)
			return selectedPage;
		else
			return null;
	}
}
