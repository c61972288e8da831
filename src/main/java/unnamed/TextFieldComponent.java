/*
 * Editable single-line text control exposed to scripts as TextField. It keeps the real text
 * alongside a masked copy of the same length. Key presses and key events edit both at
 * caretPosition, and moveCaret then recomputes the caret's pixel offset and the horizontal scroll.
 * drawBackground lays text out lazily into layoutResult, which every text, secure, alignment or
 * layout change clears, and draws the caret while focused. In secure mode maskedText is drawn and
 * measured instead of text.
 */
package unnamed;

public class TextFieldComponent extends ControlBase {
	private String text = null;
	/**
	 * Kept the same length as text. Each confirmed character is '*', while a tentative key shows
	 * its real character until it is replaced.
	 */
	private String maskedText = null;

	// 'l' - Left
	// 'r' - Right
	// 'c' - hCenter
	// 't' - Top
	// 'b' - Bottom
	private char alignChar = 'l';
	/**
	 * The default 'l' matches none of the vertical cases in drawBackground, so no vertical anchor
	 * flag is set for it.
	 */
	private char valignChar = 'l';
	Font font;
	private int caretPosition = 0;
	private double caretOffset = 0;
	private double scrollOffset = 0;
	/**
	 * True when the previous key press was tentative. The next key press then removes the
	 * character before the caret before inserting its own, so the tentative character is replaced.
	 */
	private boolean lastKeyTentative = false;
	private int inputConstraint = 0;

	/**
	 * Cached result of g.layoutText. It is null whenever the text or its formatting has changed
	 * and is rebuilt on the next draw.
	 */
	Object layoutResult;

	/**
	 * Boolean flag indicating password mode
	 */
	private boolean secure;

	/**
	 * Registers the class under the script name TextField extending Control. The functions and
	 * property names are added in between, before commitClass.
	 */
	public static final void registerProperties() {
		ScriptClass.registerClass("TextField", TextFieldComponent.class);
		ScriptClass.extendClass("Control");

		ScriptClass.addFunction("setFont", new SetTextFieldFontFunction());

		ScriptClass.addFunction("hideKeyboard", new HideKeyboardFunction());

		ScriptClass.addPropertyName("secure");
		ScriptClass.addPropertyName("inputConstraint");

		ScriptClass.addPropertyName("text");
		ScriptClass.addPropertyName("align");
		ScriptClass.addPropertyName("valign");

		ScriptClass.commitClass();
	}

	public TextFieldComponent() {
		super("TextField");
		font = FontManager.instance.defaultFont;
		focusable = true;
	}

	protected final void drawBackground(GraphicsContext g) {
		super.drawBackground(g);
		if (font == null) {
			font = FontManager.instance.defaultFont;
		}

		// In secure mode nothing is drawn until maskedText exists.
		if (text != null && (font != null) && (secure ? maskedText != null : true)) {
			String t = text;
			double off = 0;
			// anchor flags: 1 hcenter, 2 vcenter, 4 left, 8 right, 0x10 top, 0x20 bottom
			int m = 1;

			if (secure) {
				t = maskedText;
			}

			g.setFont(font);

			double h = height - (paddingTop + paddingBottom);

			// Alignment 'c' keeps m = 1 (hcenter). For example, align 'r' with valign 'b' gives m
			// = 8 | 0x20 = 0x28.
			if ('r' == this.alignChar) {
				m = 8;
			} else if ('l' == this.alignChar) {
				m = 4;
			}

			// When sizing to content, the height is unbounded and the text is top-anchored, so the
			// layout reports the full text height.
			if (resizeToContent) {
				h = Double.MAX_VALUE;
				m |= 0x10;
			} else
			if ('c' == this.valignChar) {
				m |= 2;
			} else
			if ('t' == this.valignChar) {
				m |= 0x10;
			} else
			if ('b' == this.valignChar) {
				m |= 0x20;

				// If the baseline sits below the font height, the difference is taken off the
				// available height so bottom-aligned glyphs are not clipped.
				if (font.getFontHeight() < font.getBaseline()) {
					off = font.getBaseline() - font.getFontHeight();
				}
			}

			if (layoutResult == null) {
				layoutResult = g.layoutText(t, width - (paddingLeft + paddingRight), h - off, m);
			}

			if (layoutResult != null) {
				g.drawTextBlock(layoutResult, paddingLeft, paddingTop);
			}

			if (resizeToContent && layoutResult != null) {
				double dh = g.getLayedoutTextHeight(layoutResult);
				dh += paddingTop + paddingBottom;

				// preferredHeight only grows here, and layout is invalidated only when it does. A
				// zero measured height is ignored.
				if (0d != dh && dh > preferredHeight) {
					preferredHeight = dh;
                    invalidateLayout();
				}
			}
		}

		if (focused && font != null) {
			g.setForegroundColor(0xff000000);

			// The caret is one font-height tall, centred in the padded content area.
			double y = paddingTop + ((height - (paddingTop + paddingBottom)) / 2d);
			double y0 = y - (font.getFontHeight() / 2d);
			double y1 = y + (font.getFontHeight() / 2d);

			double x = scrollOffset + paddingLeft + caretOffset;

			x = Screen.snapToGrid(x);

			// A caret snapped to x = 0 is moved one pixel right so it is not drawn on the edge.
			if (0 == x) {
				x += Screen.pixelSize;
			}

			g.drawLine(x, y0, x, y1);
		}
	}

	private void setText(String text) {
		this.text = text;
		this.layoutResult = null;
		repaintIfAttached();
	}

	public final void performLayout() {
		super.performLayout();
		// A size change can change wrapping, so the cached layout is dropped.
		this.layoutResult = null;
	}

	protected final void onFocusLost(int direction) {
		super.onFocusLost(direction);
		repaintIfAttached();
	}

	// direction 4 moves the caret left, 8 moves it right
	private void moveCaret(int direction) {
		// Width of the content area, used as the right limit for caret scrolling.
		double maxWidth = width - (paddingLeft + paddingRight);

		// No bounds check is done here. Callers keep caretPosition within 0 to text.length()
		// before moving.
		if (text != null) {
			if (4 == direction) {
				caretPosition--;
				if(secure){
					caretOffset = font.stringWidth(maskedText.substring(0, caretPosition));
				}else{
					caretOffset = font.stringWidth(text.substring(0, caretPosition));
				}
				caretOffset = Screen.snapToGrid(caretOffset);

				// The caret's on-screen position is scrollOffset + caretOffset. If that would fall
				// left of 0, the view scrolls so the caret lands exactly at 0.
				double x = 0d + (scrollOffset + caretOffset);
				if (x < 0) {
					scrollOffset = -caretOffset;
				}
			} else if (8 == direction) {
				caretPosition++;
				if(secure){
					caretOffset = font.stringWidth(maskedText.substring(0, caretPosition));
				}else{
					caretOffset = font.stringWidth(text.substring(0, caretPosition));
				}
				caretOffset = Screen.snapToGrid(caretOffset);

				// For example, with maxWidth 100, caretOffset 120 and scrollOffset 0, x is 120, so
				// scrollOffset becomes -20 and the caret sits at the right edge.
				double x = 0d + (scrollOffset + caretOffset);
				if (x > maxWidth) {
					scrollOffset = maxWidth - caretOffset;
				}
			}
		}
	}

	public final void handleEvent(ReusableObject event) {
		if (event instanceof KeyPress) {
			KeyPress evt = (KeyPress) event;
			char c = evt.character;

			// Replaces the previous tentative character. Its deletion and the caret step left
			// happen before the new character is inserted.
			if (lastKeyTentative) {
				if (text != null && text.length() > 0 && caretPosition > 0) {
					setText(text.substring(0, caretPosition - 1)
							+ text.substring(caretPosition));
					maskedText = maskedText.substring(0, caretPosition - 1)
							+ maskedText.substring(caretPosition);
					moveCaret(4);
				}
			}

			if (text != null) {
				String oldText = text;
				// The new character goes in at the caret. The masked copy gets the real character
				// if the key is tentative, otherwise '*'.
				String newText = oldText.substring(0, caretPosition) + c + oldText.substring(caretPosition);

				if(evt.tentative){
					maskedText = maskedText.substring(0,caretPosition) + c + maskedText.substring(caretPosition);
				}else{
					maskedText = maskedText.substring(0,caretPosition) + '*' + maskedText.substring(caretPosition);
				}
				
				setText(newText);
				moveCaret(8);
			} else {
				if(evt.tentative){
					maskedText = "" + c;
				}else{
					maskedText = "*";
				}
				
				setText("" + c);
				moveCaret(8);
			}
			lastKeyTentative = evt.tentative;
			evt.consume();

		} else if (event instanceof KeyEvent) {
			KeyEvent evt = (KeyEvent) event;
			// Backspace is recognised either by modifier bit 0x80 or by isBack.
			boolean backspace = ((evt.modifiers & 0x80) != 0) || evt.isBack();

			if (backspace) {
				if (text != null && text.length() > 0 && caretPosition > 0) {
					setText(text.substring(0, caretPosition - 1)
							+ text.substring(caretPosition));
					maskedText = maskedText.substring(0, caretPosition - 1)
							+ maskedText.substring(caretPosition);
					moveCaret(4);
				}
				
				evt.consume();
			}
			if (evt.isLeft()) {
				if (caretPosition > 0) {
					moveCaret(4);
					repaintIfAttached();
				}

				evt.consume();
			} else if (evt.isRight()) {
				if (text != null && caretPosition < text.length()) {
					moveCaret(8);
					repaintIfAttached();
				}

				evt.consume();
			}

			// After any key event, the caret offset is recomputed from the current position,
			// measuring the masked text in secure mode.
			if(text != null){
				if(secure){
					caretOffset = font.stringWidth(maskedText.substring(0, caretPosition));
				}else{
					caretOffset = font.stringWidth(text.substring(0, caretPosition));
				}
				
				caretOffset = Screen.snapToGrid(caretOffset);
			}
		} else if (event instanceof Point) {
			Point evt = (Point) event;

			if (focused && (text != null || (secure && maskedText != null))) {
				if (secure) {
					// The tap's x is converted to text coordinates by removing scroll, left
					// padding and the control's x. The nearest character index becomes the caret.
					caretPosition = font.coordinateToCharacterPosition(maskedText, (evt.x - (scrollOffset + paddingLeft)) - x);
					caretOffset = font.stringWidth(maskedText.substring(0, caretPosition));
				} else {
					caretPosition = font.coordinateToCharacterPosition(text, evt.x - (scrollOffset + paddingLeft) - x);
					caretOffset = font.stringWidth(text.substring(0, caretPosition));
				}
			}

			// Kind 1 asks the parent to focus this control and passes the stored inputConstraint
			// to the keyboard manager.
			if (evt.kind == 1) {
				if (parent != null) {
					parent.setFocusedChild(this, 256);
				}

				// preferred keypad setting
				KeyboardManager.getInstance().setInputConstraint(new Integer(inputConstraint));
			}
		}
		// Every event is also passed to the superclass, including those consumed above.
		super.handleEvent(event);
	}

	protected final void setBooleanProperty(String name, boolean value) {
		if ("secure".equals(name)) {
			this.secure = value;

			// Secure mode changes which string is laid out, so the cached layout is dropped.
			this.layoutResult = null;
			repaintIfAttached();
		} else {
			super.setBooleanProperty(name, value);
		}
	}
	
	protected final void setNumericProperty(String name, double value) {
		if ("inputConstraint".equals(name)) {
			inputConstraint = (int) value;
		} else {
			super.setNumericProperty(name, value);
		}
	}

	protected final void setStringProperty(String name, String value) {		
		if ("text".equals(name)) {
			setText(value);
		
			// Builds a masked copy of the same length, all '*'. The caret is clamped to the new
			// length and its pixel offset recomputed, with null text resetting it to 0.
			if (value != null) {
				StringBuffer sbf = new StringBuffer(value.length());
				for (int i = 0; i < value.length(); i++) {
					sbf.append('*');
				}
				maskedText = sbf.toString();
			}
			caretPosition = value == null ? 0 : Math.min(caretPosition, value.length());
			caretOffset = caretPosition == 0 ? 0 : Screen.snapToGrid(font.stringWidth((secure ? maskedText : value).substring(0, caretPosition)));

		} else if ("align".equals(name)) {
			// Only the first character is kept, so the value must be non-empty.
			this.alignChar = value.charAt(0);

			this.layoutResult = null;
			repaintIfAttached();
		} else if ("valign".equals(name)) {
			this.valignChar = value.charAt(0);

			this.layoutResult = null;
			repaintIfAttached();
		}

		if ("width".equals(name)) {
			repaintIfAttached();
		}

		// Every string property, handled above or not, also goes to the superclass.
		super.setStringProperty(name, value);
	}

	protected final Object getProperty(String name) {
		if ("text".equals(name)) {
			// Returns the real text even in secure mode.
			return this.text;
		} else {
			return super.getProperty(name);
		}
	}
}
