package unnamed;

import java.util.Stack;
import java.util.Vector;

/**
 * This class represents the manager for the View hierarchies.  An
 * application developer will use this class to control those views.
 * 
 * Here is an example of pushing a new View onto Screen:
 * Screen.pushScreen(myView);
 */
public class Screen extends ScriptClass
{
	/**
	 * The view stack used to display and persist the current view.
	 */
	private static Stack screenStack;
	
	/**
	 * The layer used to display the overlay controls and dialogs
	 */
	private static View overlayLayer;
	
		
	/**
	 * This layer is drawn after the overlays, so it is always on top.
	 */
	private static View softkeyLayer;

	
	/**
	 * Shown when the stack is empty, and drawn beneath a single pushed screen.
	 */
	private static View mainLayer;
	
	/**
	 * The device implementation of DisplayPlatform, set by the platform.
	 */
	private static DisplayPlatform display;
	
	/**
	 * The real size of a pixel is 1 on screens with a scale factor of 1.0, but larger elsewhere.
	 */
	protected static double pixelSize;
		
	/**
	 * Set to true when we decide to render the softkey indicators, although even if this is set
	 * to true, they might not appear if the platform doesn't require softkey indicators.
	 */
	private static boolean softkeyIndicatorsEnabled = false;

	/**
	 * Set to a value whenever screen.setLeftLabel() is called.
	 */
	private static String leftLabel = null;

	/**
	 * Set from the current form or the rightLabel property.
	 */	
	private static String rightLabel = null;

	/**
	 * The text color of the softkey labels
	 */
	private static int labelColor = 0xFFFFFF;	
	
	/**
	 * Color of the background softkey labels.
	 */
	private static int labelBackgroundColor = 0x000000;
	
	/**
	 * Alpha of the background color of the softkey labels.
	 */	
	private static int labelBackgroundAlpha = 0xFF000000;

	/**
	 * The margin for the background of the softkey labels.
	 */	
	private static double labelMargin = 0.75;	

	/**
	 * Instance of our class
	 */
	private static Screen instance;

	/**
	 * Buttons collected from the shown form
	 */
	private static Vector formButtons;
	
	/**
	 * The button the Back key presses: the first button of the shown form.
	 */
	private static Button backButton;

	/**
	 * Width of the last resize
	 */
	private static double screenWidth = 0;
	
	/**
	 * Height of the last resize
	 */
	private static double screenHeight = 0;

	
	/**
	 * Initialize static members by pre-loading resources which are used by everything.
	 */
	static
	{
		// The main layer starts attached and displayed because it is what shows while no screen is
		// pushed. The overlay layer is never attached here.
		mainLayer = new View();
		mainLayer.setRoot(true);
		mainLayer.onAttached();
		mainLayer.onDisplayed();
		
		screenStack = new Stack();
		overlayLayer = new View();
		overlayLayer.setRoot(true);
		softkeyLayer = new View();
		softkeyLayer.setRoot(true);
		softkeyLayer.onAttached();
		// Starts empty and grows by one element at a time.
		formButtons = new Vector(0, 1);
		backButton = null;
	}

	public static void register()
	{
		ScriptClass.registerClass("Screen", Screen.class);
		ScriptClass.addPropertyName("leftLabel");
		ScriptClass.addPropertyName("rightLabel");
		ScriptClass.addPropertyName("skLabelColor");
		ScriptClass.addPropertyName("skLabelBackgroundColor");
		ScriptClass.addPropertyName("skLabelBackgroundAlpha");
		ScriptClass.addPropertyName("skLabelMargin");
		ScriptClass.addPropertyName("showSoftkeyIndicators");
		// The instance is kept because it is the same object handed to finishClass.
		ScriptClass.finishClass(instance = new Screen());		
	}

	
	public Screen()
	{
		super("Screen");
	}
	
	/**
	 * Called by the display platform to give a reference to itself.
	 */
	public static void setDisplay(DisplayPlatform display)
	{
		Screen.display = display;
		// pixelSize is measured in layout units. A scale factor of 2.0 gives 0.5.
		pixelSize = 1.0 / display.getScaleFactor();
	}

	/**
	 * Called by the display implementation for setting up the scaling factor, from which
	 * we can calculate pixel size.
	 */
	public static void setScaleFactor(double scaleFactor)
	{
		pixelSize = 1.0 / scaleFactor;
	}
	
	/**
	 * Modifies a length so that it is an exact number of pixels.
	 */
	public static double snapToGrid(double value)
	{
		// A pixelSize of 0 means no scale has been set yet, so it is fetched on first use.
		if (pixelSize == 0)
		{
			setScaleFactor(PlatformServices.getInstance().getScreen().getScaleFactor());
		}
		// Adding 0.5 and truncating rounds half up for non-negative values, but rounds toward zero
		// below zero. For example, pixelSize 0.5 and value 1.3 give 3 pixels, which is 1.5.
		int pixelValue = (int)(value / pixelSize + 0.5); // round to integer number of pixels
		return pixelValue * pixelSize;
	}
		
	/**
	 * The rendering of the stack is not tied to any particular DisplayPlatform
	 * and therefore is implemented in this class.
	 */
	public static void paint(GraphicsContext graphics)
	{
		// Logic will determine which of the current views need re-rendered
		View view = null;
		View top = null;
		boolean topCoversScreen = false;
		
		if (screenStack.size() > 0)
		{
			// Get the top display
			view = (View)screenStack.peek();
			if (view.isLayoutNeeded()) view.performLayout();
			boolean topOpaque = false;
			if (view.opaque || (view.focused && view.focusedBackColorOpacity == 255) || (!view.focused && view.backColorOpacity == 255))
			{
				topOpaque = true;
			}
			// The top screen covers everything only if it is opaque, sits at the origin, and is at
			// least as large as the main layer. Then the layers beneath are not drawn and are told
			// they are hidden.
			topCoversScreen = topOpaque && 0 == view.x && 0 == view.y && view.width >= mainLayer.width && view.height >= mainLayer.height;
		}
		
		// Perform layout
		if (mainLayer.isLayoutNeeded()) mainLayer.performLayout();
		if (overlayLayer.isLayoutNeeded()) overlayLayer.performLayout();
		if (softkeyLayer.isLayoutNeeded()) softkeyLayer.performLayout();
			
		// The main layer is drawn only under at most one screen. With more, only the top two
		// screens are drawn.
		if (!topCoversScreen && (screenStack.size() <= 1))
		{
			mainLayer.render(graphics);
		}
		else if (topCoversScreen && mainLayer.displayed)
		{
			// The displayed check keeps the detach and hidden calls from repeating every frame.
			mainLayer.onDetachStart();
			mainLayer.onHidden();
		}
		
		if (screenStack.size() > 0)
		{
			// If the size is greater then zero, try drawing a view
			if (screenStack.size() > 1)
			{
				// Render the top two divs
				view = (View)screenStack.elementAt(screenStack.size() - 2);
				if (!topCoversScreen)
				{
					graphics.translate(view.x, view.y);
					view.render(graphics);
					graphics.translate(-view.x, -view.y);
				}
				else if (view.displayed)
				{
					view.onDetachStart();
					view.onHidden();
				}
			}

			top = (View)screenStack.peek();
			graphics.translate(top.x, top.y);
			top.render(graphics);
			graphics.translate(-top.x, -top.y);
			
		}
		
		// Draw overlays (dialogs, etc.)
		overlayLayer.render(graphics);
				
		// Draw softkeys
		softkeyLayer.render(graphics);
		
		DisplayPlatform screen = PlatformServices.getInstance().getScreen();
		if (screen.requiresSoftkeyIndicators() && softkeyIndicatorsEnabled)
		{
			final double physicalWidth = screen.getPhysicalWidth();
			final double physicalHeight = screen.getPhysicalHeight();
						
			// The translation is reset so the labels use physical screen coordinates.
			graphics.translate(-graphics.getTranslatedX(), -graphics.getTranslatedY());
			graphics.setClip(0, 0, physicalWidth, physicalHeight);
			
			// Load the SK font
			FontManager fontManager = FontManager.instance;
			Font derivedFont = fontManager.getFont("formula1", "dinm", 5.0, Boolean.TRUE);
			derivedFont.setFontLoaderListener(new FontListener());
			derivedFont = derivedFont.deriveColoredInstance(labelColor);
			
			// Until the font has loaded, the labels are skipped for this frame.
			if (derivedFont.hasFinishedLoading())
			{
				double leftWidth = 0.0;
				
				if (Screen.leftLabel != null)
				{
					leftWidth = derivedFont.stringWidth(leftLabel);
				}
				
				double rightWidth = 0.0;
				
				if (Screen.rightLabel != null)
				{
					rightWidth = derivedFont.stringWidth(rightLabel);
				}
				
				double textWidth = leftWidth;
				// Both boxes use the wider label so they are the same size.
				if (rightWidth > leftWidth) textWidth = rightWidth;
				
				// Size of the label boxes
				final double boxWidth = textWidth + (2 * labelMargin);
				final double boxHeight = derivedFont.getFontHeight() + (2 * labelMargin);
				
				// Render the soft key indicators
				graphics.setBackgroundColor(Screen.labelBackgroundAlpha | Screen.labelBackgroundColor);
				graphics.setFont(derivedFont);
				graphics.drawRect(true, 0, physicalHeight - boxHeight, physicalWidth, boxHeight);
				
				// Render the left label if necessary
				if (leftLabel != null)
				{
					graphics.drawString(leftLabel, 0 + (boxWidth - leftWidth) / 2.0, 0, boxWidth, physicalHeight - labelMargin, 36);	
				}
				
				// Render the right label if necessary
				if (rightLabel != null)
				{
					graphics.drawString(rightLabel, physicalWidth - boxWidth + (boxWidth - rightWidth) / 2.0, 0, boxWidth, physicalHeight - labelMargin, 36);
				}
			}
		}
	}

	/**
	 * Enables or disables the soft key labels; this property only has an effect on platforms that require the
	 * drawing of soft key indicators by the application.
	 */
	public static void setSoftkeyIndicatorsEnabled(boolean enabled)
	{
		// relayout posts a resize event, so it runs only on an actual change.
		if (softkeyIndicatorsEnabled != enabled)
		{
			softkeyIndicatorsEnabled = enabled;
			relayout();
		}
	}

	/**
	 * Returns 0 when the indicators are not drawn or their font has not loaded yet.
	 */
	public static double getSoftkeyHeight()
	{
		if (PlatformServices.getInstance().getScreen().requiresSoftkeyIndicators() && softkeyIndicatorsEnabled)
		{
			FontManager fontManager = FontManager.instance;
			Font derivedFont = fontManager.getFont("formula1", "dinm", 5.0, Boolean.TRUE);
		
			if (derivedFont.hasFinishedLoading())
			{
				return derivedFont.getFontHeight() + (2 * labelMargin);
			}
		}
		return 0;	
	}

	public static void relayout()
	{
		DisplayPlatform screen = PlatformServices.getInstance().getScreen();
		final double physicalWidth = screen.getPhysicalWidth();
		// The content area excludes the softkey band.
		final double physicalHeight = screen.getPhysicalHeight() - getSoftkeyHeight();
		
		ResizeEvent t = EventPool.obtainResizeEvent();
		t.set(physicalWidth, physicalHeight);
		EventQueue.getInstance().post(t);
	}


	/**
	 * Sets the left label
	 * @param label
	 */	
	public static void setLeftLabel(String label)
	{
		leftLabel = label;
	}


	/**
	 * Returns the main layer
	 */	
	public static View getMainLayer()
	{
		return mainLayer;
	}

	/**
	 * Returns the overlay layer
	 */	
	public static View getOverlayLayer()
	{
		return overlayLayer;
	}
	
		
	/**
	 * Returns the softkey layer
	 */
	public static View getSoftkeyLayer()
	{
		return softkeyLayer;
	}
	
	/**
	 * Tracks the first button of the given view as the back button, takes the right label
	 * from it (or clears it), and collects the buttons of the given view.
	 */
	public static void showForm(View form)
	{
		backButton = (Button)form.getFirstButton();
		if (backButton != null)
		{
			rightLabel = backButton.text;
		}
		else
		{
			rightLabel = null;
		}

		// The list is cleared first so it holds only the shown form's buttons.
		formButtons.removeAllElements();
		form.collectButtons(formButtons);
	}
	
	/**
	 * Returns the button the Back key presses
	 */
	public static Button getBackButton()
	{
		return backButton;
	}
	
	/**
	 * Pops the current screen and returns it
	 */
	public static View popScreen()
	{
		View oldTop = null;
		
		if (screenStack.size() > 0)
		{
			oldTop = (View)screenStack.peek();
			
			// The old top gets onDetachStart before the pop and onHidden after. The new top, or
			// the main layer when the stack becomes empty, is then attached, displayed, and given
			// its form buttons and the stored size.
			oldTop.onDetachStart();
			screenStack.pop();
			oldTop.onHidden();
			oldTop.setRoot(false);
			
			if (screenStack.size() > 0)
			{
				View newTop = (View)screenStack.peek();
				newTop.onAttached();
				newTop.onDisplayed();
				
				showForm(newTop);
				applyScreenSize(newTop);
			}
			else
			{
				mainLayer.onAttached();
				mainLayer.onDisplayed();
				showForm(mainLayer);
				applyScreenSize(mainLayer);
			}

			// Request a repaint
			PlatformServices.getInstance().getScreen().requestRepaint();
		}
		
		return oldTop;
	}
	
	/**
	 * Applies the stored screen size to the given view.
	 */
	private static void applyScreenSize(View newTop)
	{
		ResizeEvent t = EventPool.obtainResizeEvent();
		t.set(screenWidth, screenHeight);
		newTop.dispatchEvent(t);
	}
	
	/**
	 * Removes the requested screen
	 */
	public static void removeScreen(View screen)
	{
		int screenIndex = screenStack.indexOf(screen);
		
		if (screenIndex != -1)
		{
			screen.onDetachStart();
			screenStack.removeElement(screen);
			
			screen.onHidden();
			screen.setRoot(false);
			
			// The index equals the new size only when the removed screen was the top. Only then is
			// a new top activated.
			if (screenIndex == screenStack.size())
			{
				if (screenStack.size() > 0)
				{
					View newTop = (View)screenStack.peek();
					newTop.onAttached();
					newTop.onDisplayed();
					showForm(newTop);
					applyScreenSize(newTop);
				}
				else
				{
					mainLayer.onAttached();
					mainLayer.onDisplayed();
					showForm(mainLayer);
					applyScreenSize(mainLayer);
				}
			}
			
			// Request a repaint
			PlatformServices.getInstance().getScreen().requestRepaint();
		}
	}
	
	public static View getTopScreen()
	{
		// An empty stack throws here. getActiveScreen returns null instead.
		return (View)screenStack.peek();
	}
	
	/**
	 * Only stores the size used when a screen becomes top again. No view is resized here.
	 */
	public static void setScreenSize(double width, double height)
	{
		screenWidth = width;
		screenHeight = height;
	}
	
	/**
	 * Pushes the specified screen onto the stack
	 */
	public static void pushScreen(View screen)
	{
		// Set heights for the screen
		screen.setWidth(mainLayer.width);
		// A pushed screen takes the main layer's size, not the stored screen size. It is attached
		// before the push and displayed after it.
		screen.setHeight(mainLayer.height);
		screen.setRoot(true);
		
		screen.onAttached();
		screenStack.push(screen);

		screen.onDisplayed();

		screen.performLayout();
		
		showForm(screen);
		
		PlatformServices.getInstance().getScreen().requestRepaint();
	}
	
	/**
	 * Returns the active screen
	 */
	public static View getActiveScreen()
	{
		View returnScreen = null;
		if (screenStack.size() > 0)
		{
			returnScreen = (View)screenStack.peek();
		}
		return returnScreen;
	}

	protected final void setBooleanProperty(String name, boolean value)
	{
		if ("showSoftkeyIndicators".equals(name))
		{
			setSoftkeyIndicatorsEnabled(value);
		}
	}

	protected final void setNumericProperty(String name, double value)
	{
		if ("skLabelColor".equals(name))
		{
			labelColor = (int)value;
		}
		else if ("skLabelBackgroundColor".equals(name))
		{
			labelBackgroundColor = (int)(value);
		}
		else if ("skLabelBackgroundAlpha".equals(name))
		{
			// Only the low 8 bits are kept and moved into the alpha byte. For example, 128 becomes
			// 0x80000000, which is negative as an int.
			labelBackgroundAlpha = (int)(value) & 0x000000FF;
			labelBackgroundAlpha <<= 24;
		}
		else if ("skLabelMargin".equals(name))
		{
			labelMargin = value;
		}
	}

	protected final void setStringProperty(String name, String value)
	{
		if ("leftLabel".equals(name))
		{
			setLeftLabel(value);
		}
		else if ("rightLabel".equals(name))
		{
			rightLabel = value;
		}
	}

	protected final void applyExtraProperty(String name, Callback value)
	{
	}

	protected final void setObjectProperty(String name, Object value)
	{
	}
}
