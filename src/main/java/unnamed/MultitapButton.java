package unnamed;

/** A MultitapButton is a Button subclass that contains KeyboardButtons and is used for multitap presses.
 * It keeps a tap index that cycles through its child keys.
 */
public class MultitapButton extends KeyboardButton {
	private KeyboardManager manager;
	private int tapIndex = 0;
	protected boolean active = false;
		
	/** Create a MultitapButton for the given keyset */
	public MultitapButton (int id, String keys) {
		super(keys);
		manager = KeyboardManager.getInstance();
		row = id;
		//Add subview keyboardbuttons to self for every character in key set.
		String currentCharacter = keys;
		View self = this;
		for(int i = 1; i < keys.length(); ++i) {
			char character = keys.charAt(i);
			KeyboardButton characterButton = new KeyboardButton(character);
			self.addSubView(characterButton);
		}
		if (currentCharacter.length() > 0) {
			// Add the current char at the end so it is on top when presssed
			self.addSubView(new KeyboardButton(currentCharacter.charAt(0)));
		}
	}

	/** Create a MultitapButton for the given keyset */
	public MultitapButton (int id, int keyCode) {
		super("");
		manager = KeyboardManager.getInstance();
		row = id;
		this.keyCode = keyCode;		
	}
	

    /**
     * Every event goes to the manager with mode 1; none of KeyboardButton's press or release
     * handling runs.
     */
    public final void handleEvent(ReusableObject event) {
    	manager.handleEvent(event, 1);
    }


    public static void register() {
    	ScriptClass.registerClass("MultitapButton", multitapButtonClass == null ? (multitapButtonClass = MultitapButton.class) : multitapButtonClass);
    	ScriptClass.extendClass("KeyboardButton");
    	ScriptClass.addFunction("new", new MultitapButtonFactory());
    	ScriptClass.addPropertyName("type");
    	ScriptClass.commitClass();
    }
    

	/** Advances the tap index, going back to zero once it has passed the last child. */ 
	public final void cycleTap(int keyCode){
		if (subViews != null && subViews.size() > 0) {
			if (tapIndex < subViews.size()) {
				tapIndex++;
			}
			else {
				tapIndex = 0;
			}
		}
	}
	
	public final void reset(){
		active = false;		
		tapIndex = 0;	
	}
	
	public final int getTapIndex(){
		return tapIndex;
	}
		
	/**
	 * For keys "abc", indexes 0,1,2,3 give b, c, a, b. A negative index makes Vector.elementAt
	 * throw.
	 */
	public final char getCharAt(int index){
		KeyboardButton childButton = null;
		if (index >= subViews.size()) // a tap past the last child starts the cycle again
			childButton = (KeyboardButton)subViews.elementAt(0);
		else
			childButton = (KeyboardButton)subViews.elementAt(index);
		return childButton.getCharacter();
	}
	
	/**
	 * Clipping is skipped only when pressed with children, so they can draw outside this button's
	 * bounds.
	 */
	public final void paint(GraphicsContext canvas) {

		// Clip to our bounds unless pressed with children (extra keys) to show
		if (!pressed) {
			canvas.reduceClip(0, 0, width, height);
		}
		else if (subViews == null) {
			canvas.reduceClip(0, 0, width, height);
		}
		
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
					if (height < hintedBitmap.getMinimumHeight() && preferredHeight < hintedBitmap.getMinimumHeight()) {
						preferredHeight = hintedBitmap.getMinimumHeight();
						sizeChanged = true;
					}
					if (width < hintedBitmap.getMinimumWidth() && preferredWidth < hintedBitmap.getMinimumWidth()) {
						preferredWidth = hintedBitmap.getMinimumWidth();
						sizeChanged = true;
					}

					// Unlike KeyboardButton, the background is not inset by spacing.
					normalBitmap = hintedBitmap.getStretchedInstance(width, height);
	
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
			canvas.drawBitmap(normalBitmap, width/2.0 - normalBitmap.getWidth()/2.0, height/2.0 - normalBitmap.getHeight()/2.0);
		}
		
		if (overlayImage != null) {
			canvas.drawBitmap( overlayImage, width/2.0 - overlayImage.getWidth()/2.0, height/2.0 - overlayImage.getHeight()/2.0);
		}
			
		if (text != null && font != null && overlayImage == null) {
			canvas.setFont(font);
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
				// Text starts at paddingLeft here, not at the fixed .1 offset KeyboardButton uses.
				canvas.drawTextBlock(textBlock, paddingLeft , paddingTop);
			}
		}
	}
     
     private static Class multitapButtonClass;
     private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
	/** A MultitapButtonFactory object used by ScriptClasses to create interface elements from within a script */
	public static final class MultitapButtonFactory implements Function {
		public final int call(FunctionContext context, int count) {
			if(count == 2) {
				// Numbers are read through toString and parsed as double, then truncated, e.g. 2.7
				// becomes 2. In the three-argument form the second argument is not read.
				int id = (int)Double.parseDouble(context.getValue(0).toString());
				String characters = (String)context.getValue(1);
				context.push(new MultitapButton(id, characters));
				return 1;
			}
			else if(count == 3){
				int id = (int)Double.parseDouble(context.getValue(0).toString());
				int code = (int)Double.parseDouble(context.getValue(2).toString());
				context.push(new MultitapButton(id, code));
				return 1;
			}
			throw new RuntimeException("Incorrect number of arguments");
		}
	}
}
