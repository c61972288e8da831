package unnamed;

/**
 * This class represents a button on the QWERTY virtual keyboard.  The button can be
 * an alphanumeric or special (shift, return, etc.) value.  Has the ability to register
 * two images.  One image displays by default while the second displays while the button is pressed.
 */
public class FullKeyboardButton extends KeyboardButton
{
    /**
     * Each button looks up the manager once, when it is constructed.
     */
    private KeyboardManager actionHandler = KeyboardManager.getInstance();	

    /**
     * Creates a new button instance with a row, key code and label.
     */
    public FullKeyboardButton(int row, int keyCode, String label)
    {
        super(label);
        this.keyCode = keyCode;
        // Only the low 16 bits of the key code survive the cast to char.
        this.character = (char)keyCode;
        this.row = row;
    }

    /**
     * Creates a new button instance with a row and label.  A label of
     * exactly one character also sets the key code.
     */
    public FullKeyboardButton(int row, String chars)
    {
        super("");

		// Only a one-character label sets the key code. Longer labels leave it as the superclass
		// set it.
		if (chars.length() == 1)
		{
			char c = chars.charAt(0);
			keyCode = (int)c;
			character = c;
		}
		
        this.text = chars;
        this.row = row;
    }

    /**
     * Handle any event passed to this button by forwarding it to the
     * keyboard manager.
     */
    public final void handleEvent(ReusableObject evt)
    {
        // 2: keyboard button action
        actionHandler.handleEvent(evt, 2);
    }

    /**
     * Paints the button.
     */    
    public final void paint(GraphicsContext graph)
    {
        // Pressed printable keys draw outside their bounds, so they are not clipped.
		if ( pressed )
		{
			// Pressed control codes (below 32) and 127 stay clipped. Other pressed keys may draw
			// outside the button.
			if (keyCode < 32 || keyCode == 127)
			{
				graph.reduceClip( 0, 0, width, height );
			}
		}
		else
		{
			graph.reduceClip( 0, 0, width, height );
		}
		
		// A size change drops the cached bitmaps and text layout so they are rebuilt at the new
		// size.
		if (width != lastWidth || height != lastHeight)
		{
			lastWidth = width;
			lastHeight = height;
			normalBitmap = null;		// force reload
			pressedBitmap = null;		// force reload
			textBlock = null;
		}

		if (normalImage != null || pressedImage != null)
		{
			if ( pressed && pressedBitmap == null )
			{
				StretchableBitmap metrics = ImageManager.getInstance().getBitmap( pressedImage );

				if (metrics != null)
				{
					// Ordinary characters
					if ( keyCode > 32 && keyCode != 127 )
					{
						// Draw on a two line tall bitmap
						pressedBitmap = metrics.getStretchedInstance(width, height * 2);
					}
					else
					{
						// Special characters
						pressedBitmap = metrics.getStretchedInstance(width, height);
					}
				}
                else
                {
                    pressedBitmap = ImageManager.getInstance().getImage(pressedImage);
                }
			}
			else if (normalBitmap == null)
			{
				// Load up the stretchable image requested for the button
				StretchableBitmap metrics = ImageManager.getInstance().getBitmap(normalImage);

				if (metrics != null)
				{
                    // If the preferred or actual area is smaller than the
                    // bitmap's minimum area, don't crop the image
                    boolean relayout = false;
                    // Preferred size grows to the bitmap minimum only when both the actual and the
                    // preferred size are below it. Layout is then invalidated so the parent can
                    // apply the new size.
                    if ((height < metrics.getMinimumHeight()) && (preferredHeight < metrics.getMinimumHeight()))
					{
						preferredHeight = metrics.getMinimumHeight();
						relayout = true;
					}
                    if (width < metrics.getMinimumWidth() && (preferredWidth < metrics.getMinimumWidth()))
					{
						preferredWidth = metrics.getMinimumWidth();
                        relayout = true;
                    }

					// The spacing inset is applied only when both dimensions exceed it. Otherwise
					// the bitmap fills the button.
					if (width > spacing && height > spacing)
					{
						normalBitmap = metrics.getStretchedInstance(width - spacing, height - spacing);
					}
					else
					{
						normalBitmap = metrics.getStretchedInstance(width, height);
					}

                    if (relayout)
					{
						// We resized ourselves, so layout again to adjust
						// the area for the actual image size
						invalidateLayout();
					}
				}
                else
                {
                    normalBitmap = ImageManager.getInstance().getImage(normalImage);
                }
			}
			if (iconImage != null)
			{
				// The overlay image is not cached, so it is fetched again on every paint.
				StretchableBitmap metrics2 = ImageManager.getInstance().getBitmap(iconImage);
				if (metrics2 != null)
				{
					overlayImage = metrics2.getStretchedInstance(width, height);
				}
                else
                {
                    overlayImage = ImageManager.getInstance().getImage(iconImage);
                }
            }
        }

        // Render the image set
		if ( pressed && pressedBitmap != null)
		{
			if ( keyCode > 32 && keyCode != 127 )
			{
				graph.drawBitmap( pressedBitmap, (width / 2.0) - (pressedBitmap.getWidth() / 2.0), height - pressedBitmap.getHeight() ) ;
			}
			else
			{
				graph.drawBitmap( pressedBitmap, (width / 2.0) - (pressedBitmap.getWidth() / 2.0), (height / 2.0) - (pressedBitmap.getHeight() / 2.0) );
			}
		}
		else if ( !pressed && normalBitmap != null )
		{
			graph.drawBitmap(normalBitmap, (width / 2.0) - (normalBitmap.getWidth() / 2.0), (height / 2.0) - (normalBitmap.getHeight() / 2.0) );
		}

        if (overlayImage != null)
		{
			graph.drawBitmap(overlayImage, (width / 2.0) - (overlayImage.getWidth() / 2.0), (height / 2.0) - (overlayImage.getHeight() / 2.0) );
		}
        
        // Render the label for the button
        if ( text != null && font != null )
        {
            if (overlayImage == null)
            {
                // Lay out the label text
                graph.setFont( font );
				
				if( pressed )
				{
					// While pressed, the label is laid out fresh each paint with the same flag as
					// centered text. At 675 it is discarded so the unpressed layout gets rebuilt.
					textBlock = graph.layoutText( text, width, height - ( paddingTop + paddingBottom ), 3 );	
				}	
                if (textBlock == null)
                {
                    if ('r' == alignment)
                    {
                        
                            textBlock = graph.layoutText(text, width - (paddingLeft + paddingRight), height - (paddingTop + paddingBottom), 10);
                    }
                    else if ('c' == alignment)
                    {
                        textBlock = graph.layoutText(text, width, height - (paddingTop + paddingBottom), 3);
                    } else
                    {
                        textBlock = graph.layoutText(text, width - (paddingLeft + paddingRight), height - (paddingTop + paddingBottom), 6);
                    }
                    
					lastWidth = width;
                }

                // Render the text block at (paddingLeft, paddingTop)
                if (textBlock != null)
                {
					if ( pressed )
					{
						if ( keyCode > 32 && keyCode != 127 )
						{
							// The label moves up by height / 0.9 into the enlarged bitmap. For
							// example, a height of 36 moves it 40 above paddingTop.
							graph.drawTextBlock( textBlock, paddingLeft, paddingTop - ( height / 0.9 ) );
						}
						else
						{
							graph.drawTextBlock( textBlock, 0.1, paddingTop );
						}
						
						textBlock = null;
						// Returns so the unpressed label draw below is skipped.
						return;
					}					
                    graph.drawTextBlock(textBlock, paddingLeft , paddingTop);
                }
            }
        }
    }

	/**
	 * Script function that creates a new FullKeyboardButton.
	 */
	public static final class NewButtonFunction implements Function
	{
		public final int call( FunctionContext context, int argCount )
		{
			if ( argCount == 3 )
			{
				// Arguments are row, key code and label. Numbers are read through toString, so any
				// numeric value parses. A key code of 0 takes the character from the label
				// instead.
				int row = (int)Double.parseDouble( context.getValue( 0 ).toString() );
				int keyCode = (int)Double.parseDouble( context.getValue( 1 ).toString() );
				String keyChar = (String)context.getValue( 2 );
				
				FullKeyboardButton newButton;
				if ( keyCode == 0 )
				{
					newButton  = new FullKeyboardButton( row, keyChar );
				}
				else
				{
					newButton = new FullKeyboardButton( row, keyCode, keyChar );
				}
				
				context.push( newButton );
			}
			else
			{
				throw new RuntimeException( "Incorrect number of arguments" );
			}
			
			// One value, the new button, was pushed.
			return 1;
		}
	}

	public static void register()
	{
		// The class is registered, then extended, given its function, and committed, in that
		// order.
		ScriptClass.registerClass("FullKeyboardButton", FullKeyboardButton.class);
		ScriptClass.extendClass("KeyboardButton");
		ScriptClass.addFunction("new", new FullKeyboardButton.NewButtonFunction());
		ScriptClass.commitClass();
	}
	
}
