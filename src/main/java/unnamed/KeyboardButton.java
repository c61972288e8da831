package unnamed;

/**
 * A special sub class of Button used by the system keyboard and clients wishing to use their
 * own keyboards. 
 */
public class KeyboardButton extends Button {
	/**
	 * A keyCode of -11 takes a separate path on release; negative codes and 32 are left alone by
	 * case conversion.
	 */
	protected int keyCode;

	protected int row;

	/** Whether this KeyboardButton acts as a modifier key. */
	protected boolean modifier;

	/** Preferred width, set through the "prefWidth" property. */
	protected double prefWidth = 0;

	/**
	 * The image to draw over this button in CENTER alignment
	 */
	protected String iconImage;
	protected Picture overlayImage;

	/** The character this key stands for */
	protected char character;

	protected double spacing;

	private KeyboardButton selectedButton = null;

	private static Class keyboardButtonClass;


	/** Create a keyboard button for the given character */
	public KeyboardButton(String name) {
		super("KeyboardButton");
		clipView = false; // Allow keys to preview outside their bounds

		setText(name);
		if(name.length() == 1) {
			character = name.charAt(0);
		}
    	focusable = false;
		relayoutOnChange = false;
		modifier = false;
		KeyboardManager manager = KeyboardManager.getInstance();
		spacing = manager.spaceBetweenButtons;
	}

    
	/**
	 * Leaves spacing at 0, so paint never insets the background of such a button.
	 */
	public KeyboardButton() {
		super("KeyboardButton");
		clipView = false;
	}

	public KeyboardButton(int code) {
		super("KeyboardButton");
		clipView = false;
		keyCode = code;
	}

	/**
	 * keyCode is the char's code, so case conversion and hit handling see the same value;
	 * focusable is not cleared here.
	 */
	public KeyboardButton(char character) {
		super("KeyboardButton");
		clipView = false;
		text = "";
		this.character = character;
		text += character;
		relayoutOnChange = false;
		modifier = false;
		keyCode = (int) character;
		KeyboardManager manager = KeyboardManager.getInstance();
		spacing = manager.spaceBetweenButtons;
	}

    public static void register() {
    	// The class object is cached in a static field on first registration and reused after
    	// that.
    	ScriptClass.registerClass("KeyboardButton", keyboardButtonClass == null ? (keyboardButtonClass = KeyboardButton.class) : keyboardButtonClass);
    	ScriptClass.extendClass("Button");
    	ScriptClass.addFunction("new", new KeyboardButtonFactory());
    	ScriptClass.addPropertyName("keyCode");
    	ScriptClass.addPropertyName("row");
    	ScriptClass.addPropertyName("iconImage");
    	ScriptClass.addPropertyName("prefWidth");
    	ScriptClass.commitClass();
		
	}

	public final char getCharacter() {
		return character;
	}

	public final int getKeyCode() {
		return keyCode;
	}

	public final int getRow() {
		return row;
	}

	public final String getText() {
		return this.text;
	}
	
	/**
	 * Point kinds used here are 0 press, 2 move and 1 release; press and move only mark children
	 * pressed, and release sends the key.
	 */
	public void handleEvent(ReusableObject event) {
		if (event instanceof Point) {
			Point point = (Point)event;
			
			// Find child keyboardbutton that is being hit
			KeyboardButton hitButton = (KeyboardButton)findSubViewAt(point.x, point.y);
			
			if (hitButton == null){
				// If nothing is under the point, the hit test is retried half the parent's height
				// higher.
				hitButton = (KeyboardButton)findSubViewAt(point.x, point.y - parent.height/2);
			}
			// Press
			if (point.kind == 0 && hitButton != null) {
				hitButton.pressed = true;
				selectedButton = hitButton;
			}

			repaintIfAttached();
			
			// Move
			if (point.kind == 2 && subViews != null && subViews.size() > 1 && parent.subViews.firstElement() instanceof FullKeyboardButton) {		
				
				// Only when there are two or more children and the parent's first child is a
				// FullKeyboardButton: left of this button picks the first child, right of it the
				// last, otherwise the child under x at mid height.
				selectedButton = (KeyboardButton)subViews.firstElement();
				
				if (point.x < this.x) {
					selectedButton = (KeyboardButton)subViews.firstElement();
				}
				else if (point.x > this.x + this.width) {
					selectedButton = (KeyboardButton)subViews.lastElement();
				}
				else { 
					selectedButton = (KeyboardButton)findSubViewAt(point.x - this.x, this.height/2.0);
				}
				// Exactly the selected child ends up pressed; a repaint is asked for only when it
				// changes from unpressed.
				for (int i = 0; i < subViews.size(); i++){
					KeyboardButton button = (KeyboardButton)subViews.elementAt(i);
					if (button.equals(selectedButton)){
						if (!button.pressed){
							button.pressed = true;
							repaintIfAttached();
						}
					}
					else{
						button.pressed = false;
					}
		
				}
			}
		
			// Release
			if (point.kind == 1) {
				// Capture is released before anything else, including the early return below.
				EventLoop.releaseCaptureTarget(this);
				// If we're a keystroke button push it on the queue
				if (this.keyCode != -11 && parent.subViews.firstElement() instanceof FullKeyboardButton) {		
					// This button is detached first, then each character of the selected child's
					// text is posted as its own KeyPress. If the selection isn't one of the
					// children, the first child is used. With no children nothing is posted, but
					// the current layout is still deactivated.
					this.removeFromSuperView();
					if (subViews != null) {
						if (selectedButton == null || !subViews.contains(selectedButton))
							selectedButton = (KeyboardButton)subViews.firstElement();
						for (int i = 0; i < selectedButton.text.length(); i++) {
							KeyPress keyPress = createKeyPress(selectedButton.text.charAt(i));
							EventQueue.getInstance().post(keyPress);
						}
					}
					KeyboardManager manager = KeyboardManager.getInstance();
					LayoutEntry entry = manager.findLayoutEntry(KeyboardManager.currentLayout);
					KeyboardManager.deactivateLayout(entry);
					repaintIfAttached();
					return;
				}

					
				// Only the first character of the hit button's text goes to the manager. A -11 key
				// then goes to handleKeyAction; any other key resets pageIndex to -1 and tears
				// down this button and its children.
				if (hitButton != null) {
					hitButton.pressed = false;
					
					KeyPress keyPress = new KeyPress();
					if (null != hitButton.text && hitButton.text.length() > 0) {
						keyPress.set(hitButton.text.charAt(0), false);
						KeyboardManager.getInstance().handleEvent(keyPress,0);
					}
					if (hitButton.keyCode == -11){
						KeyboardManager.getInstance().handleKeyAction(hitButton, hitButton.keyCode);
					}
					if (hitButton.keyCode != -11){
						KeyboardManager manager = KeyboardManager.getInstance();
						manager.pageIndex = -1;
						removeFromSuperView();
						removeAllSubViews();
					}
				}
			}
		}
	}

	public static KeyPress createKeyPress(char character) {
		KeyPress keyPress = new KeyPress();
		keyPress.set(character, false);
		return keyPress;
	}
		
	/**
	 * A size change drops the cached bitmaps and text block so they are rebuilt at the new size.
	 */
	public void paint(GraphicsContext canvas) {
		// Handle resize events
		if (width != lastWidth || height != lastHeight) {
			lastWidth = width;
			lastHeight = height;

			normalBitmap = null;
			pressedBitmap = null;
			textBlock = null;
		}
		
		if (normalImage != null || pressedImage != null) {
			
			if (pressed && pressedBitmap == null) {
				// See if hinted cache has one first
				StretchableBitmap hintedBitmap = ImageManager.getInstance().getBitmap(pressedImage);
				if (hintedBitmap != null) {
					pressedBitmap = hintedBitmap.getStretchedInstance(width, height);
				}
				else {
					pressedBitmap = ImageManager.getInstance().getImage(pressedImage);
				}
			}
			else if (normalBitmap == null) {
				// See if hinted cache has one first
				StretchableBitmap hintedBitmap = ImageManager.getInstance().getBitmap(normalImage);
				if (hintedBitmap != null) {
					boolean sizeChanged = false;
					// Preferred size only grows to the bitmap's minimum, and layout is invalidated
					// only when it did.
					if (height < hintedBitmap.getMinimumHeight() && preferredHeight < hintedBitmap.getMinimumHeight()) {
						preferredHeight = hintedBitmap.getMinimumHeight();
						sizeChanged = true;
					}
					if (width < hintedBitmap.getMinimumWidth() && preferredWidth < hintedBitmap.getMinimumWidth()) {
						preferredWidth = hintedBitmap.getMinimumWidth();
						sizeChanged = true;
					}
					// The background is inset by spacing only when both sides exceed it, e.g.
					// 40x30 with spacing 4 gives 36x26.
					if (width > spacing && height > spacing) {
						normalBitmap = hintedBitmap.getStretchedInstance((width - spacing), (height - spacing));
					}
					else {
						normalBitmap = hintedBitmap.getStretchedInstance(width, height);
					}
						
					if(sizeChanged) {
						invalidateLayout();
					}
				}
				else {
					normalBitmap = ImageManager.getInstance().getImage(normalImage);
				}
			}
			if (iconImage != null) {
				StretchableBitmap hintedBitmap = ImageManager.getInstance().getBitmap(iconImage);
				if (hintedBitmap != null) {
					overlayImage = hintedBitmap.getStretchedInstance(width, height);
				}
				else {
					overlayImage = ImageManager.getInstance().getImage(iconImage);
				}
			}
		}
		
		// Set background etc
		if (pressed && pressedBitmap != null) {
			canvas.drawBitmap(pressedBitmap, (width/2.0 - pressedBitmap.getWidth()/2.0), height/2.0 - pressedBitmap.getHeight()/2.0);
		}
		else if(!pressed && normalBitmap != null) {
			canvas.drawBitmap(normalBitmap, width/2.0 - normalBitmap.getWidth()/2.0, height/2.0 - (normalBitmap.getHeight()/2.0));
		}
		
		if (overlayImage != null) {
			canvas.drawBitmap(overlayImage, width/2.0 - overlayImage.getWidth()/2.0, height/2.0 - overlayImage.getHeight()/2.0);
		}
			
		// Text is drawn only when no icon overlay is present.
		if (text != null && font != null && overlayImage == null) {
			canvas.setFont(font);

			// While pressed, text is laid out afresh each paint and dropped after drawing, so the
			// next unpressed paint lays it out again with the alignment.
			if (pressed) {
				textBlock = canvas.layoutText(text, width, height - (paddingTop + paddingBottom), 3);
			}

			if (textBlock == null) {
				if ('r' == alignment) {
					textBlock = canvas.layoutText(text, width - (paddingLeft + paddingRight), height - (paddingTop + paddingBottom), 10);
				}
				else if ('c' == alignment) {
					textBlock = canvas.layoutText(text, width, height - (paddingTop + paddingBottom), 3);
				}
				else {
					textBlock = canvas.layoutText(text, width - (paddingLeft + paddingRight), height - (paddingTop + paddingBottom), 6);
				}
				lastWidth = width;
			}

			if (textBlock != null) {
				if(pressed) {
					canvas.drawTextBlock(textBlock, .1, paddingTop);
					textBlock = null;
				} else {
					canvas.drawTextBlock(textBlock, .1, paddingTop);
				}
			}
		}
	}

	/**
	 * Property names are matched ignoring case; anything unmatched goes to Button.
	 */
	public final void setStringProperty(String property, String value) {
		if (property.equalsIgnoreCase("iconImage")) {
			this.iconImage = value;
		}
		else {
			super.setStringProperty(property, value);
		}
	}

	public final void setNumericProperty(String property, double value) {
		if (property.equalsIgnoreCase("keyCode")) {
			this.keyCode = (int)value;
		}		
		else if (property.equalsIgnoreCase("row")) {
			this.row = (int)value;
		}
		else if (property.equalsIgnoreCase("prefWidth")) {
			this.prefWidth = value;
		}	
		else {
			super.setNumericProperty(property, value);
		}		
	}

	/**
	 * Children are converted first, then this button. Negative key codes and space keep their
	 * case. With single-character text, keyCode and character follow the new text; with no text,
	 * character is converted and copied into keyCode.
	 */
	final public void toUpperCase() {
		if(subViews != null && subViews.size() > 0) {
			for(int i = 0; i < subViews.size(); ++i) {
				KeyboardButton child = (KeyboardButton)subViews.elementAt(i);
				child.toUpperCase();
			}
		}

		if(keyCode < 0 || keyCode == 32)	// Don't convert handles or space
			return;
		if(text != null && text.length() > 0) {
			text = text.toUpperCase();
			textBlock = null;
			if (text.length() == 1) {
				keyCode = text.charAt(0);
				character = (char)keyCode;
			}
		}
		else {
			character = Character.toUpperCase(character);
			keyCode = character;
		}
	}

	/**
	 * Same rules as toUpperCase, in the other direction.
	 */
	final public void toLowerCase() {
		if(subViews != null && subViews.size() > 0) {
			for(int i = 0; i < subViews.size(); ++i) {
				KeyboardButton child = (KeyboardButton)subViews.elementAt(i);
				child.toLowerCase();
			}
		}

		if(keyCode < 0 || keyCode == 32)	// Don't convert handles or space
			return;
		if(text != null && text.length() > 0) {
			text = text.toLowerCase();
			textBlock = null;
			if (text.length() == 1) {
				keyCode = text.charAt(0);
				character = (char)keyCode;
			}
		}
		else {
			character = Character.toLowerCase(character);
			keyCode = character;
		}
	}

    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
	
	/** A KeyboardButtonFactory object used by ScriptClasses to create interface elements from within a script */
	public static final class KeyboardButtonFactory implements Function {
		/**
		 * Takes exactly one argument; any other count throws. A one-character name uses the char
		 * constructor, so keyCode is set; longer names use the String constructor.
		 */
		public final int call(FunctionContext context, int count) {
			if(count == 1) {
				String name = (String)context.getValue(0);

				if (name.length() == 1) {
					char character = name.charAt(0);
					context.push(new KeyboardButton(character));
				}
				else {
					context.push(new KeyboardButton(name));
				}
				return 1;
			}
			
			throw new RuntimeException("Incorrect number of arguments");
		}
	}
}
