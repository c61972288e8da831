package unnamed;

import java.util.Vector;

/**
 * A focusable control showing a text and/or images; pressing it tells its listener.
 * Serves the alert buttons, the navigation back button, the tabs, the soft keys and the keyboard keys.
 */
public class Button extends ControlBase {
	protected String text;
	protected Font font;
	private int fontColor = 0;
	/** Horizontal alignment: 'r', 'c', else left */
	protected char alignment = 'c';
	/** Vertical alignment: 't', 'b', else centred */
	protected char verticalAlign = 'c';
	protected boolean pressed = false;
	protected boolean selected = false;

	protected String normalImage;
	protected String pressedImage;
	protected String focusedImage;
	protected Picture normalBitmap;
	protected Picture pressedBitmap;

	protected Picture labelBitmap;
	protected Picture selectedBitmap;
	protected Picture iconBitmap;
	protected String iconPath;
	protected String normalIconPath;
	protected String selectedIconPath;
	protected double iconScale = 1.0;

	protected double lastWidth;
	protected double lastHeight;
	protected Object textBlock;

	protected ButtonListener listener;

	private static Class buttonClass;

	/**
	 * Registers Button for scripts as a subclass of Control, with a setFont function and the text
	 * and fontColor properties.
	 */
	public static void register() {
		ScriptClass.registerClass("Button", buttonClass == null ? (buttonClass = Button.class) : buttonClass);
		ScriptClass.extendClass("Control");
		ScriptClass.addFunction("setFont", new SetButtonFontFunction());
		ScriptClass.addPropertyName("text");
		ScriptClass.addPropertyName("fontColor");
		ScriptClass.commitClass();
	}

	public Button() {
		this("Button");
	}

	public Button(String className) {
		super(className);
		focusable = true;
		FontManager fontManager = FontManager.instance;
		if (fontManager != null) {
			font = fontManager.defaultFont;
		}
	}

	public void setText(String text) {
		this.text = text;
		// Clearing the cached layout and label bitmap makes the next paint lay out the new text.
		textBlock = null;
		labelBitmap = null;
		repaintIfAttached();
	}

	public void setFont(Font font) {
		this.font = font;
		textBlock = null;
		repaintIfAttached();
	}

	/**
	 * A colour set earlier by setFontColor is reapplied, since a newly fetched font lacks it; a
	 * colour of zero counts as none.
	 */
	public final void setFontSpec(String family, String style, double size, Boolean cached) {
		font = FontManager.instance.getFont(family, style, size, cached);
		if (fontColor != 0) {
			font = font.deriveColoredInstance(fontColor);
		}
		textBlock = null;
		repaintIfAttached();
	}

	/**
	 * The colour is kept so a later setFontSpec can reapply it; with no font yet only the colour
	 * is stored.
	 */
	public final void setFontColor(int color) {
		fontColor = color;
		if (font != null) {
			font = font.deriveColoredInstance(color);
		}
		textBlock = null;
		repaintIfAttached();
	}

	/** Presses the button: tells the listener. */
	public final void click() {
		if (listener != null) {
			listener.onButtonClicked(this);
		}
	}

	public View getFirstButton() {
		return this;
	}

	public void collectButtons(Vector collector) {
		collector.addElement(this);
	}

	/** Loads the named image and lets the painter turn it into the bitmap drawn for the given kind. */
	protected final Picture loadBitmap(String name, BitmapFilter painter, int kind) {
		Picture original = name == null ? null : ImageManager.getInstance().getImage(name);
		if (original == null) {
			return null;
		}
		return painter.makeGradientBitmap(original, kind);
	}

	/** Hook called before painting to create missing bitmaps. */
	protected void ensureBitmaps() {
	}

	/**
	 * Prefers a stretchable image sized to the button; otherwise the plain image is drawn at its
	 * own size, centred.
	 */
	private Picture loadStretched(String name) {
		StretchableBitmap stretchable = ImageManager.getInstance().getBitmap(name);
		if (stretchable != null) {
			return stretchable.getStretchedInstance(width, height);
		}
		return ImageManager.getInstance().getImage(name);
	}

	protected void drawBackground(GraphicsContext g) {
		super.drawBackground(g);
		ensureBitmaps();
		paint(g);
	}

	/** Draws the images and the text of the button. */
	public void paint(GraphicsContext g) {
		// A size change invalidates bitmaps and layout made for the old size; normalBitmap is
		// cleared only when normalImage can reload it.
		if (width != lastWidth || height != lastHeight) {
			lastWidth = width;
			lastHeight = height;
			if (normalImage != null) {
				normalBitmap = null;
			}
			pressedBitmap = null;
			textBlock = null;
		}

		Picture bitmap = null;
		// One cached bitmap serves both pressed and focused states, so each press change clears
		// it; the pressed image wins while pressed.
		if ((pressed || focused) && (pressedImage != null || focusedImage != null)) {
			if (pressedBitmap == null) {
				pressedBitmap = loadStretched(pressed && pressedImage != null ? pressedImage : focusedImage);
			}
			bitmap = pressedBitmap;
		} else if (normalImage != null) {
			if (normalBitmap == null) {
				normalBitmap = loadStretched(normalImage);
			}
			bitmap = normalBitmap;
		}
		if (bitmap != null) {
			g.drawBitmap(bitmap, width / 2 - bitmap.getWidth() / 2, height / 2 - bitmap.getHeight() / 2);
		}

		// The selected icon replaces the normal one only while selected and only if it exists.
		Picture icon = selected && selectedBitmap != null ? selectedBitmap : iconBitmap;
		if (icon != null) {
			g.drawBitmap(icon, width / 2 - icon.getWidth() / 2, height / 2 - icon.getHeight() / 2);
		}

		// A label bitmap takes the place of the text and sits at the bottom, inside the bottom
		// padding.
		if (labelBitmap != null) {
			g.drawBitmap(labelBitmap, width / 2 - labelBitmap.getWidth() / 2, height - paddingBottom - labelBitmap.getHeight());
		} else if (text != null && font != null) {
			g.setFont(font);
			if (textBlock == null) {
				// horizontal flags: 8 right, 4 left, 1 centre; vertical flags: 2 centre, 0x10 top, 0x20 bottom
				int flags = 'r' == alignment ? 8 : ('c' == alignment ? 1 : 4);
				flags |= 't' == verticalAlign ? 0x10 : ('b' == verticalAlign ? 0x20 : 2);
				// The layout is cached until the text, font or size changes.
				textBlock = g.layoutText(text, width - (paddingLeft + paddingRight), height - (paddingTop + paddingBottom), flags);
			}
			if (textBlock != null) {
				g.drawTextBlock(textBlock, paddingLeft, paddingTop);
			}
		}
	}

	public void handleEvent(ReusableObject event) {
		if (event instanceof Point) {
			Point point = (Point) event;
			// Kind 0 starts a press; kind 1 counts as a click only if a press started on this
			// button.
			if (point.kind == 0) {
				pressed = true;
				pressedBitmap = null;
				repaintIfAttached();
			} else if (point.kind == 1 && pressed) {
				pressed = false;
				pressedBitmap = null;
				repaintIfAttached();
				event.consume();
				if (listener == null) {
					// a tap is FIRE for the navigation handler
					KeyEvent fire = EventPool.obtainKeyEvent();
					fire.modifiers = 0x10;
					super.handleEvent(fire);
					fire.dispose();
				}
				click();
				return;
			}
		} else if (event instanceof KeyEvent && (((KeyEvent) event).modifiers & 0x10) != 0 && listener != null) {
			event.consume();
			click();
			return;
		}
		super.handleEvent(event);
	}

	protected void setStringProperty(String name, String value) {
		if ("text".equals(name)) {
			setText(value);
		} else {
			super.setStringProperty(name, value);
		}
	}

	protected void setNumericProperty(String name, double value) {
		if ("fontColor".equals(name)) {
			// Script numbers arrive as doubles; the cast truncates to the int colour.
			setFontColor((int) value);
		} else {
			super.setNumericProperty(name, value);
		}
	}

	protected Object getProperty(String name) {
		if ("text".equals(name)) {
			return text;
		}
		return super.getProperty(name);
	}
}
