/*
 * A singleton keyboard controller, registered as a script class, keeps a list of layout entries,
 * picks one by the current input constraint, attaches it to the softkey layer and turns touches on
 * its keys into character and key events posted on the EventQueue. Multitap keys cycle through
 * their characters on repeated taps, and the static multitapKeys popup shows those characters.
 * Timed Runnables posted with postDelayed finish a tap, hide the popup, page long character lists
 * or repeat backspace, and they share the manager's fields through the static instance. Shift
 * state lives in each LayoutEntry's active, locked and pending flags, and sentence-ending
 * punctuation turns it on. Layouts must be added, and a current layout set, before handleEvent is
 * called.
 */
package unnamed;

import java.util.Vector;

/**
 * Controls the keyboard layouts and the handling of their keys.
 */
public class KeyboardManager extends ScriptClass {
	
	/** Singleton instance of KeyboardManger */
	static volatile KeyboardManager instance;
	
	/** Keys of the current layout */
	private Vector currentKeys;
	
	/** Current input constraint */
	int inputConstraint = 0;
	
	/** Minimum size a button can be */
	double minimumButtonSize = 1;
	
	/** Amount of space between buttons */
	double spaceBetweenButtons = 0;
	
	/** Vector with all layout entries */
	Vector layouts;
	
	/** Time of key pressed */
	private long pressTime = 0;
	
	/** Time of key released */
	private long releaseTime = 0;
	
	/** Current active layout assigned to the static field currentLayout */
	static KeyboardLayout currentLayout;
	
	/** Currently selected key */
	private KeyboardButton currentKey;
	
	/** Container holding the keys of the multitap popup */
	protected static KeyboardButton multitapKeys;
	
	/**
	 * Long-press PageTask armed by handleTouch; it is cancelled when the finger drags to another
	 * key or lifts.
	 */
	private PageTask pageTask;
	
	/**
	 * DelayTask armed 600 ms after a multitap key with more than one character is pressed; it sets
	 * this back to null when it runs, and release, drag or mode 3 cancel it.
	 */
	DelayTask delayedTask;
	
	/**
	 * Set once a multitap character has been committed by the delay or by a drag; while it is
	 * true, the following release posts nothing and does not advance the tap, and that release
	 * clears it again.
	 */
	protected boolean sticky = false;
	
	/**
	 * LayoutTask armed 600 ms after releasing a multitap key with more than two characters; the
	 * next multitap press or release cancels it.
	 */
	LayoutTask pendingLayoutTask;
	
	/**
	 * Repeat task armed 500 ms after a key with code -3 goes down; it is cancelled when a key is
	 * released.
	 */
	private BackspaceRepeatTask backspaceRepeatTask = null;
	
	/**
	 * Time of the last space release in handleTouch; starting at 0 means the first space never
	 * counts as a double space.
	 */
	private long lastSpaceTime = 0;
	
	/**
	 * Set after handleTouch posts a space; the next touch-down on a non-space key posts another
	 * space and clears it.
	 */
	private boolean spacePending = false;
	
	/**
	 * Zero-based page of a paged key's sub keys, 20 per page; it stays -1 until a -11 key opens
	 * page 0.
	 */
	int pageIndex = -1;
	
	/**
	 * Finishes a multitap tap once no further tap has come within 600 ms: it commits the shown
	 * character, hides the popup and drops a one-shot shift.
	 */
	final class LayoutTask implements Runnable {
		
		MultitapButton layoutKey;
		
		private LayoutEntry layoutEntry;
		
		/**
		 * The entry is looked up now, so the task acts on the layout that was current when the key
		 * was released, even if the layout changes before it runs.
		 */
		public LayoutTask(MultitapButton mb) {
			layoutKey = mb;
			// The active flag is what handleKeyAction's paging branch and the new-selection path
			// of handleEvent test to see whether this key still has an uncommitted character.
			layoutKey.active = true;
			layoutEntry = instance.findLayoutEntry(currentLayout);
			
		}
		
		public final void run() {
			for (int i=0; i<multitapKeys.subViews.size();i++) {
				((KeyboardButton)multitapKeys.subViews.elementAt(i)).pressed = false;
			}
			// Posts the character for the current tap; keys with one or no sub keys post nothing
			// here.
			instance.handleAutoSpace(layoutKey);
			layoutKey.selected = false;
			if (multitapKeys.parent != null) {
				multitapKeys.removeFromSuperView();
			}
			// A one-shot shift (active but neither locked nor pending) drops to lowercase after
			// this character; pending spares it once and is then cleared, so it lasts only one
			// more character.
			if (!layoutEntry.locked && layoutEntry.active && !layoutEntry.pending) {
				deactivateLayout(layoutEntry);
				layoutEntry.setActive(false);
			}
			layoutEntry.pending = false;
			currentLayout.repaintIfAttached();		
		}		
	}
	
	
	/**
	 * Fills the popup container: either a column of clones of a long-pressed key's sub keys, or
	 * one page of up to 20 copies of a paged key's sub keys in rows of five, followed by a row of
	 * left, cancel and right keys. It then adds the popup to the current layout and makes it the
	 * capture target.
	 */
	final class PageTask implements Runnable {
		
		private KeyboardButton longPressKey = null;
		private KeyboardButton pagedKey = null;
		
		/**
		 * Paging form; the cancel icon is loaded now, before the page is built.
		 */
		public PageTask(KeyboardButton kb) {
			pagedKey = kb;
			ImageManager.getInstance().loadImage((String) null, "cancel.png", Boolean.TRUE);
		}
		
		/**
		 * The byte argument only selects this long-press form and is not stored.
		 */
		public PageTask(KeyboardButton kb, byte b) {
			longPressKey = kb;
		}
		
		/**
		 * Requires the current layout to have at least one key, because its first key supplies the
		 * popup background.
		 */
		public final void run() {
			// remove existing keys
			if (multitapKeys.subViews != null) {
				multitapKeys.subViews.removeAllElements();
			}
			multitapKeys.normalImage = ((KeyboardButton)currentLayout.subViews.firstElement()).focusedImage;

			// handleTouch only arms a long press for keys with more than one sub key, so
			// cloneKeyTree adds children and firstElement below has an element.
			if (longPressKey != null) {
				longPressKey.selected = true;
				// cloneKeyTree replaces the static container, so everything from here on applies
				// to the new one.
				cloneKeyTree(longPressKey);
				((KeyboardButton)multitapKeys.subViews.firstElement()).pressed = true;
				multitapKeys.layoutManager = new GridLayout(multitapKeys.subViews.size(), 1);
			} else if (pagedKey != null) {
				pagedKey.selected = true;
				
				KeyboardButton cancel;
				KeyboardButton left;
				KeyboardButton right;
				// Code -11 sends taps on this key back into handleKeyAction's paging branch, which
				// tells previous from next by the first letter of iconImage.
				left = new KeyboardButton(-11);
				
				left.setText("");
				
				// Row 5 puts the navigation keys after the at most four rows of five page keys.
				left.row = 5;
				left.prefWidth = 40;
				
				left.normalImage = pagedKey.normalImage;
				left.pressedImage = pagedKey.pressedImage;
				
				// On the first page the left key gets no icon, so the paging branch does not treat
				// it as a previous-page key.
				if (instance.pageIndex > 0) {
					left.iconImage = "left.png";
				}
			
				cancel = new KeyboardButton();
				cancel.setText("");
				cancel.iconImage = "cancel.png";
				cancel.row = 5;
				cancel.normalImage = pagedKey.normalImage;
				cancel.pressedImage = pagedKey.pressedImage;
				right = new KeyboardButton(-11);
				
				right.setText("");
				right.row = 5;
				right.prefWidth = 40;
				
				right.normalImage = pagedKey.normalImage;
				right.pressedImage = pagedKey.pressedImage;
						
				int start = 0;				
				
				// Lists of 20 or fewer always start at 0; longer lists start at pageIndex*20, e.g.
				// page 2 of 45 keys starts at 40.
				if (pagedKey.subViews.size() > 20) {
					 start = instance.pageIndex*20;
				}
				
				int mod = pagedKey.subViews.size() % 20;
				
				// A right arrow is shown only while keys remain past this page: with 45 keys,
				// pages 0 and 1 (ending at 20 and 40) get one and page 2 does not.
				if (start + 20 < pagedKey.subViews.size()) {
					right.iconImage = "right.png";
				}
				
				int max = 20;
				
				// Full pages hold 20 keys and the last page holds size % 20 keys. With 45 keys:
				// page 0 takes the first branch, page 1 has 20+5 < 45 so takes 20, and page 2 has
				// 40+5 = 45, so it takes mod = 5, keys 40 to 44. With 7 keys neither test holds
				// and max is 7.
				if ((instance.pageIndex == 0 && pagedKey.subViews.size() >= 20) || start+mod < pagedKey.subViews.size()) {
					max = 20;
				} else {
					max = mod;
				}
				
				KeyboardButton source;
				KeyboardButton copy;
				
				int rowCount = 0;
				
				// start is a multiple of 20, so rows change at every fifth index and run 1 to 4,
				// e.g. on page 1 indexes 20, 25, 30 and 35 open rows 1 to 4.
				for (int i=start; i<start+max; i++) {
					if (i%5 == 0) {
						rowCount++;
					}
					source = (KeyboardButton)pagedKey.subViews.elementAt(i);
					copy = copyKey(source);
					copy.row = rowCount;
					multitapKeys.addSubView(copy);
				}
				
				multitapKeys.addSubView(left);
				multitapKeys.addSubView(cancel);
				multitapKeys.addSubView(right);
				multitapKeys.keyCode = pagedKey.getKeyCode(); // taps on the page are no keystroke
				pagedKey.invalidateLayout(); // the key places its page when laid out
			}
			
			// The contains check keeps the popup from being added twice when a page is rebuilt.
			if (!currentLayout.subViews.contains(multitapKeys)) {
				currentLayout.addSubView(multitapKeys);
			}
			
			EventLoop.setCaptureTarget(multitapKeys);
			
			currentLayout.repaintIfAttached();
		}
	}
	
	/**
	 * Fires when a multitap key is held for 600 ms; it hides the popup and commits one fixed
	 * character of the key instead of the tapped one.
	 */
	final class DelayTask implements Runnable {
		
		private MultitapButton multitapKey;
		
		public DelayTask(MultitapButton mb) {
			multitapKey = mb;
		}
		
		public final void run() {
			// Only un-highlights the popup entry when the tap index is inside the popup.
			if (multitapKeys.subViews != null && multitapKey.getTapIndex() < multitapKeys.subViews.size()) {
				((KeyboardButton)multitapKeys.subViews.elementAt(multitapKey.getTapIndex())).pressed = false;
			}
			multitapKey.selected = false;
			
			if (multitapKeys.parent != null) {
				multitapKeys.removeFromSuperView();
			}
			
			// The pending LayoutTask is cancelled because the character is committed here.
			EventQueue.getInstance().cancel(instance.pendingLayoutTask);
			
			if (multitapKey.subViews != null) {
				KeyPress charEvent = null;
				for (int i=0; i<multitapKey.subViews.size();i++) {
					KeyboardButton kb = (KeyboardButton)multitapKey.subViews.elementAt(i);
					// Picks the first sub key whose character lies between '*' and '9' in char
					// order, a range that takes in the digits; if none does, the first sub key is
					// used.
					if (kb.getCharacter() <= '9' && kb.getCharacter() >= '*') {
						charEvent = EventPool.obtainCharEvent();
						charEvent.set(kb.getCharacter(), false);
						break;
					}
				}
				if (charEvent == null) {
					charEvent = EventPool.obtainCharEvent();
					charEvent.set(((KeyboardButton)multitapKey.subViews.firstElement()).getCharacter(), false);
				}
				
				// Posted only once per press: sticky is set right after, so the release that
				// follows neither posts nor cycles.
				if (!instance.sticky) {
					EventQueue.getInstance().post(charEvent);
				}
				
				instance.sticky = true;
			}
			
			multitapKey.reset();
			instance.delayedTask = null;
		}
	}
	
	/**
	 * Repeats the backspace key event every 100 ms for as long as the key stays pressed; it stops
	 * by itself once pressed is false, or when it is cancelled.
	 */
	final class BackspaceRepeatTask implements Runnable {
				
		private KeyboardButton key;
		
		public BackspaceRepeatTask(KeyboardButton kb) {
			key = kb;
		}
		
		public final void run() {
			if (key.pressed) {
				KeyEvent ke = EventPool.obtainKeyEvent();
				// Same modifiers value that handleKeyAction posts for key code -3.
				ke.modifiers = 128;
				EventQueue.getInstance().post(ke);
				// Reposts itself, so cancelling this one object stops the whole chain.
				EventQueue.getInstance().postDelayed(this, 100);
			} 
		}
	}
	
	/**
	 * Private constructor for singleton pattern
	 */
	private KeyboardManager() {
		// Must come first; the named constructor runs ScriptClass setup before the fields are
		// filled.
		this("KeyboardManager");
		layouts = new Vector();
		// Each construction replaces the static popup container with an empty one.
		multitapKeys = new KeyboardButton();
		multitapKeys.subViews = new Vector();
		// A placeholder key, so handlers can read currentKey.pressed before any key has been
		// touched.
		currentKey = new KeyboardButton();
	}
	
	
	/**
	 * Initializes the KeyboardManager
	 * @param name The name of this class
	 */
	private KeyboardManager(String name) {
		// Passes the script class name up to ScriptClass.
		super(name);
	}
	
	/**
	 * Initializes the KeyboardManager class
	 */
	public static final void initialize() {
		
		// Load the Class object once and register it
		registerClass("KeyboardManager", keyboardClass == null ? (keyboardClass = KeyboardManager.class) : keyboardClass);

		// Add functions to the ScriptClass Keyboardmanager so they can be called from outside
		addFunction("addKeyboardView", new AddKeyboardViewFunction());
	
		// Add property names to the KeyboardManager so they can be set from outside
		addPropertyName("minimumButtonSize");
		// These two names are the ones setNumericProperty compares, ignoring case.
		addPropertyName("spaceBetweenButtons");
		
		// Create a singleton instance of the KeyboardManager class and finish the class setup for the KeyboardManager class
		finishClass(instance = new KeyboardManager());
	}
	
	
	/**
	 * Get a singleton instance of KeyboardManager
	 * @return the singleton KeyboardManager
	 */
	public static synchronized KeyboardManager getInstance() {
		// Creates the instance lazily when initialize has not run; initialize assigns it without
		// the lock, which is why the field is volatile.
		if (instance == null) {
			instance = new KeyboardManager();
		}
		return instance;
	}
	
	/**
	 * Checks if the given KeyboardLayout is not null, sets the KeyboardManager object 
	 * currentLayout to this KeyboardLayout and initializes a new KeyboardRowLayout as the layoutManager
	 * 
	 * @param layout The KeyboardLayout to be displayed
	 */
	public final void setLayout(KeyboardLayout layout) {
		// A null layout only logs, and the previous layout stays current.
		if (layout != null) {
			currentLayout = layout;
			if (currentLayout.subViews != null) {
				// A layout without subViews leaves currentKeys pointing at the previous layout's
				// keys.
				currentKeys = currentLayout.subViews;
			}
			// Each call installs a fresh row layout manager and invalidates, so the keys are laid
			// out again.
			currentLayout.layoutManager = new KeyboardRowLayout();            
			currentLayout.invalidateLayout();
		} else {
			System.err.println("No available layout found");
		}
	}
	
	/**
	 * Runs the automatic spacer for multitap keyboards
	 * @param mb, current multitaptbutton 
	 */
	public final void handleAutoSpace(MultitapButton mb) {
		// Commits the character shown on a multitap key and resets its tap index; keys with one or
		// no sub key are left as they are.
		int index = mb.getTapIndex();
		// Only for keys with more than one character
		if (mb.subViews != null && mb.subViews.size() > 1) {
				boolean lockLayout = false;
				//If the current key is at the end of a sentence, lock keyboard in uppercase mode, and append space
				char c = 0;
				// The release handler advances the tap index with cycleTap after each tap, so
				// index-1 is the character last shown; at index 0 the first character is used.
				if (index == 0) {
					c = mb.getCharAt(index);
				} else {
					c = mb.getCharAt(index-1);
				}
				// Constraint 1 skips auto-capitalisation; otherwise '.', '!' or '?' turn shift on
				// and lock it, and a space follows the character.
				if (inputConstraint != 1) {
					if (c == '.' || c == '!' || c == '?') {
						LayoutEntry entry = findLayoutEntry(currentLayout);
						activateLayout(entry);
						entry.setLocked(true);
						lockLayout = true;
					}
				}
				KeyPress event = KeyboardButton.createKeyPress(c);
				EventQueue.getInstance().post(event);
				
				if (lockLayout) {
					event = EventPool.obtainCharEvent();
					event.set(' ', false);
					EventQueue.getInstance().post(event);
				}
				// The next press on this key starts again from its first character.
				mb.reset();
		}
	}
	
	/**
	 * Returns the LayoutEntry containing the given KeyboardLayout
	 * @param kbLayout
	 * @return LayoutEntry
	 */
	public final LayoutEntry findLayoutEntry(KeyboardLayout kbLayout) {		
		// Returns the entry whose layout is the same object; if none matches it returns the last
		// entry examined, and null only for a null argument or an empty list.
		LayoutEntry layoutEntry = null;
		if (kbLayout != null) {
			for (int i=0; i<layouts.size();i++) {
				layoutEntry = (LayoutEntry)layouts.elementAt(i);
				if (layoutEntry.getLayout() == kbLayout) {
					return layoutEntry;
				}
			}
		}
		return layoutEntry;
	}
	
	/**
	 * Returns the first layout whose first key is a MultitapButton, or else, after logging, the
	 * last layout examined (null with no layouts). Every layout needs at least one key, because
	 * firstElement throws on an empty Vector.
	 */
	private KeyboardLayout findMultitapLayout() {
		
		KeyboardLayout kbLayout = null;
		boolean found = false;
		
		for(int i=0; i < layouts.size(); i++) {
			kbLayout = ((LayoutEntry)layouts.elementAt(i)).getLayout();
			if (kbLayout.subViews.firstElement() instanceof MultitapButton) {
				found = true;
				break;
			}
		}
		
		if (!found) {
			System.err.println("Couldn't find multitap keyboard!");
		}
		
		return kbLayout;
		
	}
	
	/**
	 * Returns the layout for the current inputconstraint
	 * @return KeyboardLayout
	 */
	public final KeyboardLayout findLayoutForConstraint() {
		
		// First looks for a full-keyboard layout listing the constraint; for constraints 2 and 3
		// it then accepts any layout listing the constraint; otherwise it logs and falls back to
		// the first layout. The fallback needs at least one layout.
		KeyboardLayout kbLayout = null;
		LayoutEntry layoutEntry = null;
		boolean found = false;
		
		for(int i=0; i < layouts.size(); i++) {
			layoutEntry = (LayoutEntry)layouts.elementAt(i);
			if (layoutEntry.getConstraints().contains(new Integer(inputConstraint))) {
				kbLayout = layoutEntry.getLayout();
				if (kbLayout.subViews.firstElement() instanceof FullKeyboardButton) {
					found = true;
					break;
				}
			}
		}
		
		// Reached after the first pass fails, so layoutEntry is reset here by the second search.
		if (!found && (inputConstraint == 2 || (inputConstraint == 3))) {
			for(int i=0; i < layouts.size(); i++) {
				layoutEntry = (LayoutEntry)layouts.elementAt(i);
				if (layoutEntry.getConstraints().contains(new Integer(inputConstraint))) {
					found = true;
					break;
				}	
			}
		}
		if (!found) {
			System.err.println("Didn't find layout for this constraint!");
			return ((LayoutEntry)layouts.firstElement()).getLayout();
		}
		
		return layoutEntry.getLayout();
	}
	
	/**
	 * Returns the multitap layout for this inputconstraint, if none found it returns MT layout
	 * @return KeyboardLayout
	 */
	public final KeyboardLayout findMultitapLayoutForConstraint() {
		// Prefers a multitap layout listing the constraint, otherwise any multitap layout, through
		// findMultitapLayout.
		KeyboardLayout kbLayout = null;
		LayoutEntry layoutEntry = null;
		boolean found = false;
		
		for(int i=0; i < layouts.size(); i++) {
			kbLayout = ((LayoutEntry)layouts.elementAt(i)).getLayout();
			layoutEntry = (LayoutEntry)layouts.elementAt(i);
			if (kbLayout.subViews.firstElement() instanceof MultitapButton && layoutEntry.getConstraints().contains(new Integer(inputConstraint))) {
				found = true;
				break;
			}
		}
		
		if (!found) {
			kbLayout = findMultitapLayout();
		}
		return kbLayout;
	}
	
	/**
	 * Sets the next layout using the current InputConstraint
	 * @param forceMT, true to post a layout switch event instead of searching the next layout
	 */
	public final void nextLayout(boolean forceMT) {
		
		// The layout is detached even when forceMT returns early, so the LayoutSwitchTask is left
		// to show the next one.
		if (currentLayout.parent != null) {
			currentLayout.removeFromSuperView();
		}
		
		if (forceMT) {
			LayoutSwitchTask switchEvent = new LayoutSwitchTask();
			EventQueue.getInstance().post(switchEvent);
			return;
		}
		
		KeyboardLayout kbLayout = null;
		LayoutEntry layoutEntry = null;
		boolean found = false;
		boolean activeLayoutFound = false;
		
		System.out.println("Searching for layout with constraint: " + inputConstraint);
		// For full keyboards, activeLayoutFound is only set after an entry is tested, so only
		// entries after the current one can match. With entries A (full), B (multitap) and C
		// (full), all listing the constraint: from A this picks C, and from C nothing is found, so
		// findLayoutForConstraint wraps back to A. For multitap layouts, any other multitap entry
		// listing the constraint matches, counting from the start.
		for (int i=0; i< layouts.size(); i++) {
			layoutEntry = (LayoutEntry)layouts.elementAt(i);
			
			// Needs the current keys to be non-empty.
			if (currentKeys.firstElement() instanceof FullKeyboardButton) {
				if (layoutEntry.getKeys().firstElement() instanceof FullKeyboardButton 
					&& (layoutEntry.getConstraints().contains(new Integer(inputConstraint))) && activeLayoutFound) {							
						found = true;
						break;
				}
			} else {					
				if (layoutEntry.getKeys().firstElement() instanceof MultitapButton 
					&& (layoutEntry.getConstraints().contains(new Integer(inputConstraint))) && currentLayout != layoutEntry.getLayout()) {
						found = true;
						break;
				}
			}
			if (currentLayout.equals(layoutEntry.getLayout())) {
				activeLayoutFound = true;
			}
		}
		
		if (!found) {
			System.err.println("Couln't find next layout for this constraint, starting from beginning...");
			kbLayout = findLayoutForConstraint();
		} else {
			kbLayout = layoutEntry.getLayout();
		}
		
		setLayout(kbLayout);
		// setLayout does not attach, so the layout is put back on the softkey layer here.
		if (currentLayout.parent == null) {
			Screen.getSoftkeyLayer().addSubView(currentLayout);
		}
		currentLayout.repaintIfAttached();
					
	}
	
	/**
	 * Adds a layoutEntry object to the layouts vector
	 */
	public final void addLayout(LayoutEntry le) {
		// Null is ignored and an entry already in the list is logged and skipped; the order of
		// adding sets the search order, the first-layout fallbacks and which layouts key code -8
		// switches between.
		if (le != null) {
			if (!layouts.contains(le)) {
				layouts.addElement(le);
			} else {
				System.err.println("This keyboardlayout already exists");
			}
		}
	}
	
	/**
	 * Sets the InputConstraint to the given Integer
	 * @param constraint The new input constraint
	 */
	public final void setInputConstraint(Integer constraint) {
		// With no layouts nothing changes beyond a log line; the constraint must not be null.
		if (layouts.size() > 0) {
			if (currentLayout != null && currentLayout.parent != null) {
				currentLayout.removeFromSuperView();
			}
			// Constraint 0, or having no layout yet, selects the first layout; any other
			// constraint then overrides it through findLayoutForConstraint.
			if (currentLayout == null || constraint.intValue() == 0) {
				setLayout(((LayoutEntry)layouts.firstElement()).getLayout());
			}
			inputConstraint = constraint.intValue();
				if (inputConstraint != 0) {
					System.out.println("Getting layout for inputconstraint: " + constraint);
					setLayout(findLayoutForConstraint());
				}
				if (currentLayout != null) {
					if (currentLayout.parent == null) {
						Screen.getSoftkeyLayer().addSubView(currentLayout);
					}
					currentLayout.repaintIfAttached();
				} else {
					System.err.println("Couldn't find layout for this input constraint!");
			}
 		} else {
			System.err.println("No keyboard layouts loaded...");
		}
	}
	
	public static void closeLayout() {
		// Capture is released before the layout is detached; the former parent is repainted so the
		// area the keyboard covered is redrawn.
		EventLoop.releaseCaptureTarget(currentLayout);
		if (currentLayout != null && currentLayout.parent != null) {
			View parent = currentLayout.parent;
			currentLayout.removeFromSuperView();
			parent.repaintIfAttached();
		}
	}
	
	/**
	 * Rebuilds the static multitapKeys container from the given key and its sub keys
	 */
	public static KeyboardButton cloneKeyTree(KeyboardButton key) {
		
		KeyboardButton child;
		KeyboardButton clone;
		
		// Builds a new container on every call and stores it in the static field, so callers
		// remove the old popup from its parent first.
		multitapKeys = new KeyboardButton("");
		
		multitapKeys.keyCode = key.getKeyCode();
		
		if (key instanceof FullKeyboardButton) {
			multitapKeys.normalImage = key.focusedImage;
		} 
		
		// With one or no sub keys the container stays empty.
		if (key.subViews != null && key.subViews.size() > 1) {
			for (int i=0; i<key.subViews.size(); i++) {
				child = (KeyboardButton)key.subViews.elementAt(i);
				clone = new KeyboardButton("");
				
				// Clones take the parent key's images but each child's key code and text.
				clone.pressedImage = key.pressedImage;
				clone.normalImage = key.normalImage;
				clone.focusedImage = key.focusedImage;
				clone.keyCode = child.getKeyCode();
				clone.setText(child.getText());					
				
				multitapKeys.addSubView(clone);
			}
			
		}

		return multitapKeys;		
	}

	/**
	 * Copies images, key code and text only; no sub keys are copied, and the caller sets the row.
	 */
	public static KeyboardButton copyKey(KeyboardButton key) {
		KeyboardButton clone;
		
		clone = new KeyboardButton("");
		clone.pressedImage = key.pressedImage;
		clone.normalImage = key.normalImage;
		clone.focusedImage = key.focusedImage;
		clone.keyCode = key.getKeyCode();
		clone.setText(key.getText());					

		return clone;		
	}
	
	/**
	 * Turns shift on: each key with non-empty text is uppercased, only when the entry is not
	 * active yet, so repeated calls do not uppercase again. It repaints the current layout, which
	 * need not be the entry's own layout.
	 */
	private static void activateLayout(LayoutEntry entry) {
		Vector keys = entry.getLayout().subViews;
		KeyboardButton kb = null;
		if (!entry.active) {
			// Uppercase all keys that have a text
			for (int j=0; j<keys.size(); j++) {
				kb = (KeyboardButton)keys.elementAt(j);
				if (kb.getText() != null) {
					if (!kb.getText().equalsIgnoreCase("")) {
						kb.toUpperCase();
					}
				}
			}
			entry.setActive(true);
			currentLayout.repaintIfAttached();
		}		
	}
	
	/**
	 * Turns shift off only for an active, unlocked entry, lowercasing the layout's keys and
	 * clearing all three flags; callers that want to force it off must unlock first.
	 */
	public static void deactivateLayout(LayoutEntry entry) {
		Vector keys = entry.getLayout().subViews;
		KeyboardButton kb;
		
		if (entry.active && !entry.locked) {
			for (int j=0; j<keys.size(); j++) {
				kb = (KeyboardButton)keys.elementAt(j);
				if (kb.getText() != null) {
					if (!kb.getText().equalsIgnoreCase("")) {
						kb.toLowerCase();
					}
				}
			}
			// The popup is lowercased too when it holds more than two keys, the size at which
			// handleEvent builds a multitap popup.
			if (multitapKeys.subViews != null && multitapKeys.subViews.size() > 2) {
				for (int j=0; j<multitapKeys.subViews.size(); j++) {
					kb = (KeyboardButton)multitapKeys.subViews.elementAt(j);
					if (kb.getText() != null) {
						if (!kb.getText().equalsIgnoreCase("")) {
							kb.toLowerCase();
						}
					}
				}
			}
			entry.setActive(false);
			entry.setLocked(false);
			entry.setPending(false);
			currentLayout.repaintIfAttached();
		}
	}
	
	/**
	 * Handles touch and character events.
	 * Touch kinds: 0 down, 1 up, 2 dragged.
	 */
	public final void handleEvent(ReusableObject obj, int mode) {
		
		if (obj instanceof Point) {
			
			Point touch = (Point)obj;
			KeyboardButton key = null;
			MultitapButton multitapKey = null;
			// Before a new non-space key is handled, a space left pending by handleTouch is
			// posted.
			if (touch.kind == 0) {
				key = (KeyboardButton)currentLayout.findSubViewAt(touch.x, touch.y);
				if (key != null && key.getKeyCode() != 32) {
					if (spacePending) {
						KeyPress nextEvent = EventPool.obtainCharEvent();
						nextEvent.set(' ', false);
						EventQueue.getInstance().post(nextEvent);
						spacePending = false;
					}
				}
			}
			// Touches that hit no key are ignored.
			if ((key = (KeyboardButton)currentLayout.findSubViewAt(touch.x, touch.y)) != null) {		
				// Character keys (code 0 or more) and string keys (-10) go to the mode handlers,
				// and in mode 3 every key does; other negative codes are function keys handled in
				// the else branch.
				if (key.getKeyCode() >= 0 || key.getKeyCode() == -10 || mode == 3) {
					if (mode == 1) {
						// In mode 1 the layout's keys must be MultitapButtons, or this cast
						// throws.
						multitapKey = (MultitapButton)currentLayout.findSubViewAt(touch.x, touch.y);
						if (touch.kind == 0) {
							// A new press stops the earlier tap's timer; the earlier character is
							// instead committed by the new-selection path or by further cycling.
							EventQueue.getInstance().cancel(pendingLayoutTask);
							multitapKey.pressed = true;
							// Keys with more than one character arm the hold-to-commit timer, and
							// keys with more than two also highlight and post a preview of the
							// current character.
							if (multitapKey.subViews != null && multitapKey.subViews.size() > 1) {             
								if (multitapKey.subViews.size() > 2) {
									multitapKey.selected = true;	
								}
								if (multitapKey.subViews.size() > 2) {
									KeyPress event = EventPool.obtainCharEvent();
									event.set(multitapKey.getCharAt(multitapKey.getTapIndex()), true);
									EventQueue.getInstance().post(event);
								}
								delayedTask = new DelayTask(multitapKey);
								EventQueue.getInstance().postDelayed(delayedTask, 600);
							}
							
							// A repeated press on the same key moves the popup highlight to the
							// tap index; once the index has reached the popup size, the tap resets
							// and the highlight returns to the first entry.
							if (currentKey == multitapKey && multitapKey.subViews != null && multitapKey.subViews.size() > 2) {
								if (multitapKey.getTapIndex() >= multitapKeys.subViews.size()) { // if there is too many taps, cycle back to key 0
									((KeyboardButton)multitapKeys.subViews.lastElement()).pressed = false;
									multitapKey.reset();
									((KeyboardButton)multitapKeys.subViews.elementAt(multitapKey.getTapIndex())).pressed = true;
								} else { // if it's not the first tap, reset pressed for the last pressed key
									if (multitapKey.getTapIndex() != 0) {
										((KeyboardButton)multitapKeys.subViews.elementAt(multitapKey.getTapIndex()-1)).pressed = false;
									}
									((KeyboardButton)multitapKeys.subViews.elementAt(multitapKey.getTapIndex())).pressed = true;
								}
							} else { // new selection
								// Pressing a different key first commits the previous key's
								// character if its LayoutTask marked it active, then clears its
								// selection, popup and taps.
								if (currentKey instanceof MultitapButton) {
									MultitapButton mb = (MultitapButton)currentKey;
									if (mb.active) {
										handleAutoSpace(mb);
										deactivateLayout(findLayoutEntry(currentLayout));
									}
								}
								currentKey.selected = false;
								// Remove the previously active multitapKeys
								if (multitapKeys.parent != null) {
									multitapKeys.removeFromSuperView();
								}
								if (currentKey instanceof MultitapButton) {
									((MultitapButton)currentKey).reset();
								}
								// Only keys with more than two characters get a popup, one entry
								// per character, with the first highlighted.
								if (multitapKey.subViews != null && multitapKey.subViews.size() > 2) {
									multitapKeys = cloneKeyTree(multitapKey);
									multitapKeys.layoutManager = new GridLayout(multitapKeys.subViews.size(), 1);
									((KeyboardButton)multitapKeys.subViews.firstElement()).pressed = true;	
									multitapKey.invalidateLayout(); // the key places its popup when laid out
								}
							}
							if (!currentLayout.subViews.contains(multitapKeys)) {
								if (multitapKey.subViews != null && multitapKey.subViews.size() > 2) {
									currentLayout.addSubView(multitapKeys);
								}
							}
							// Remembered so the next press can tell a repeat tap from a new key.
							currentKey = multitapKey;	
							currentLayout.repaintIfAttached();
						}	
						
						// Dragging off a pressed multitap key commits its current character:
						// cycleTap first, so handleAutoSpace's index-1 lands on the shown
						// character, and sticky stops the release from posting it again.
						if (touch.kind == 2 && multitapKey != currentKey) {
							if (currentKey instanceof MultitapButton) {
								MultitapButton mb = (MultitapButton)currentKey;
								if (currentKey.pressed) {
									mb.cycleTap(1);
									if (multitapKeys != null && multitapKeys.subViews != null) {
										int i = mb.getTapIndex() -1;
										if (i >= 0 && i < multitapKeys.subViews.size()) {
											((KeyboardButton)multitapKeys.subViews.elementAt(i)).pressed = false;
										}
									}
									if (!sticky) {
										handleAutoSpace(mb);
									}
									sticky = true;
									currentKey.pressed = false;	
									EventQueue.getInstance().cancel(delayedTask);
									if (multitapKeys.parent != null) {
										multitapKeys.removeFromSuperView();
									} 
									currentLayout.repaintIfAttached();
								}
								mb.reset();
							}
							
						}
						
						// Release cancels both timers. For the same key with at most two
						// characters the character is sent at once, using sub key 1 when there are
						// two; keys with more characters arm a LayoutTask to commit after 600 ms.
						if (touch.kind == 1) {
							KeyPress event = null;
							EventQueue.getInstance().cancel(delayedTask);
							EventQueue.getInstance().cancel(pendingLayoutTask);
							if (currentKey == multitapKey) {
								if (!(multitapKey.subViews != null && multitapKey.subViews.size() > 2)) {
									if (multitapKeys.parent != null) {
										multitapKeys.removeFromSuperView();
									}
									if (multitapKey.subViews != null && multitapKey.subViews.size() > 1) {
										event = KeyboardButton.createKeyPress(((KeyboardButton)multitapKey.subViews.elementAt(1)).getCharacter());
									} else {
										event = KeyboardButton.createKeyPress(multitapKey.getCharacter());
									}	
								} else if (!sticky) {
									pendingLayoutTask = new LayoutTask(multitapKey);
									EventQueue.getInstance().postDelayed(pendingLayoutTask, 600);
								}
								if (!sticky && currentKey == multitapKey) {
									EventQueue.getInstance().post(event);
								}
							}
							// Advances to the next character for the next tap, unless the delay or
							// a drag already committed this press.
							if (!sticky && currentKey == multitapKey) {
								multitapKey.cycleTap(1);
							}
							sticky = false;
							multitapKey.pressed = false;
							currentKey.pressed = false;
							currentLayout.repaintIfAttached();
							
						}
					} else if (mode == 2) {
						handleTouch(touch);						
					} else if (mode == 3) {
						if (currentKey.pressed) {
							currentLayout.repaintIfAttached();
						}
						currentKey.pressed = false;
						if (multitapKeys.parent != null) {
							multitapKeys.removeFromSuperView();
						}
						if (delayedTask != null) {
							EventQueue.getInstance().cancel(delayedTask);
						}
						
					} else {
						// Shouldn't get here
						System.err.println("Can't run event for this mode");
					}
				} else { // Hit a valid key and mode is not pressed nor released or pressed is false
					if (key != null && touch.kind == 0) {
						// A shift key (-1) stays drawn pressed while its entry is locked; any
						// other current key is released.
						if (currentKey.getKeyCode() != -1 || !findLayoutEntry(currentLayout).locked) {
							currentKey.pressed = false;
						}
						// Backspace repeat starts 500 ms after the press.
						if (key.getKeyCode() == -3) {
							backspaceRepeatTask = new BackspaceRepeatTask(key);
							EventQueue.getInstance().postDelayed(backspaceRepeatTask, 500);
						}
						currentKey = key;
						currentKey.pressed = true;	
						currentLayout.repaintIfAttached();
						touch.consume(); // mark the event as handled
					} else if (touch.kind == 2) {
						// Dragging onto another key moves the press to it, hides the popup and
						// stops a pending long press.
						if (key != null && key != currentKey) {
							if (key.getKeyCode() == -3) {
								backspaceRepeatTask = new BackspaceRepeatTask(key);
								EventQueue.getInstance().postDelayed(backspaceRepeatTask, 500);
							}
							if (multitapKeys.parent != null) {
								multitapKeys.removeFromSuperView();
							}
							if (pageTask != null) {
								EventQueue.getInstance().cancel(pageTask);
							}
							if (currentKey.getKeyCode() != -1 || !findLayoutEntry(currentLayout).locked) {
								currentKey.pressed = false;
							}
							currentKey = key;
							currentKey.pressed = true;
							currentLayout.repaintIfAttached();	
							touch.consume();
						}
					} else if (touch.kind == 1) {
						if (key != null) {
							if (backspaceRepeatTask != null) {
								EventQueue.getInstance().cancel(backspaceRepeatTask);
							}
							currentKey.pressed = false;
							currentKey = key;
							// The action runs for the key under the finger at release, after the
							// repeat task is stopped.
							handleKeyAction(key, key.getKeyCode());
							currentLayout.repaintIfAttached();
							touch.consume();
						}
					}
				}
			}
		} else if (obj instanceof KeyPress && mode == 0) {
			
			KeyPress cpe = (KeyPress)obj;
			KeyPress nextEvent = EventPool.obtainCharEvent();
			boolean activate = false;
			
			
			// Each of '.', '!' and '?' turns shift on, and a space is posted after the character
			// itself.
			if (cpe.character == '.') {
				activateLayout(findLayoutEntry(currentLayout));
				activate = true;
			} else if (cpe.character == '!') {
				activateLayout(findLayoutEntry(currentLayout));
				activate = true;
			} else if (cpe.character == '?') {
				activateLayout(findLayoutEntry(currentLayout));
				activate = true;
			}
			
			EventQueue.getInstance().post(cpe);
			if (activate) {
				nextEvent.set(' ', false);
				EventQueue.getInstance().post(nextEvent);
			}
		}
		
	}
	
	public final void handleKeyAction(KeyboardButton key, int keyCode) {
		
		// Shift: a locked shift is unlocked and turned off. A second tap within 500 ms sets
		// pending, e.g. on at 1000 ms and tapped again at 1300 ms gives 300 < 500, so shift stays
		// on and is drawn pressed; at 2000 ms it would turn off.
		if (keyCode == -1) {
			LayoutEntry entry = findLayoutEntry(currentLayout);
			if (entry.locked) {
				entry.setPending(false);
				// Unlocking comes before deactivateLayout, which does nothing to a locked entry.
				entry.setLocked(false);
				deactivateLayout(entry);
				entry.setActive(false);
				key.pressed = false;
			} else {
				if (entry.active) {
					releaseTime = System.currentTimeMillis();
					if (releaseTime - pressTime < 500) {
						entry.setPending(true);
						key.pressed = true;
					} else {
						deactivateLayout(entry);
						entry.setActive(false);
					}
				} else {
					if (!entry.active) {
						pressTime = System.currentTimeMillis();
						if (pressTime - releaseTime < 500) {
							entry.setPending(true);
							key.pressed = true;
						}
						activateLayout(entry);
						entry.setActive(true);
					}
				}
			}
			if (entry.locked) {
				activateLayout(entry);
			}
			currentLayout.repaintIfAttached();
		} else if (keyCode == -2) {
			// Constraints 2 and 3 do not switch layouts with this key.
			if (!(inputConstraint == 3 || inputConstraint == 2)) {
				nextLayout(false);
			}
		} else if (keyCode == -3) {
			KeyEvent backspace = EventPool.obtainKeyEvent();
			backspace.modifiers = 128;
			EventQueue.getInstance().post(backspace);
		} else if (keyCode == -4) {
			KeyEvent enter = EventPool.obtainKeyEvent();
			enter.modifiers = 16;
			EventQueue.getInstance().post(enter);					
		} else if (keyCode == -5) {
			closeLayout();
		} else if (keyCode == -6) {
			KeyEvent left = EventPool.obtainKeyEvent();
			left.modifiers = 4;
			if (findLayoutEntry(currentLayout).active) {
				deactivateLayout(findLayoutEntry(currentLayout));
			}
			EventQueue.getInstance().post(left);
		} else if (keyCode == -7) {
			KeyEvent right = EventPool.obtainKeyEvent();
			right.modifiers = 8;
			if (findLayoutEntry(currentLayout).active) {
				deactivateLayout(findLayoutEntry(currentLayout));
			}
			EventQueue.getInstance().post(right);
		} else if (keyCode == -8) {
			if (currentLayout.parent != null) {
			currentLayout.removeFromSuperView();
			}
			// Switches to the last layout, or to the one before it when the last is already
			// showing, so repeated taps flip between the two; with a single layout it reselects
			// that one.
			LayoutEntry entry = (LayoutEntry) layouts.lastElement();
			
			if (currentLayout == entry.getLayout() && layouts.size() > 1) {
				entry = (LayoutEntry)layouts.elementAt(layouts.size() -2);
			}
			
			setLayout(entry.getLayout());
			
			if (currentLayout.parent == null) {
				Screen.getSoftkeyLayer().addSubView(currentLayout);
			}
			
		} else if (keyCode == -9) {
			if (currentLayout.parent != null) {
				currentLayout.removeFromSuperView();
			}
			// Returns to the layout chosen by the input constraint.
			setLayout(findLayoutForConstraint());
			if (currentLayout.parent == null) {
				Screen.getSoftkeyLayer().addSubView(currentLayout);
			}
		} else if (keyCode == -11) {
			
			PageTask task = null;
			
			// A multitap character still waiting on its LayoutTask is committed before paging, and
			// the timer is cancelled.
			if (!sticky && pendingLayoutTask != null && pendingLayoutTask.layoutKey.active) {
				LayoutTask lt = pendingLayoutTask; 
				handleAutoSpace(lt.layoutKey);
				EventQueue.getInstance().cancel(pendingLayoutTask);
			}
			
			// The first letter of the icon name selects the direction: previous only from page 1
			// or later, and next always; both rebuild from currentKey.
			if (key.iconImage != null && key.iconImage.charAt(0) == 'l') { // previous page
				if (pageIndex > 0) {
					pageIndex--;
					task = new PageTask(currentKey);
				}
			} else if (key.iconImage != null && key.iconImage.charAt(0) == 'r') {
				pageIndex++;
				task = new PageTask(currentKey);
			} else {
				// Any other -11 key with sub keys opens page 0 of them.
				if (key.subViews != null) {
					pageIndex = 0;
					task = new PageTask(key);
				}
			}

			if (task != null) {
				EventQueue.getInstance().post(task);
			}

		}
		currentLayout.repaintIfAttached();
	}
	
	/**
	 * Full-keyboard touches: a press highlights the key and arms a long-press popup; a drag moves
	 * the highlight and rearms it; a release posts the character, string or space and settles the
	 * shift state.
	 */
	private void handleTouch(Point touch) {
		KeyboardButton key = null;
		
		// All keys
		key = (KeyboardButton)currentLayout.findSubViewAt(touch.x, touch.y);
		if (key == null) {
			return;
		}
		if (touch.kind == 0) {
			key.pressed = true;
			currentKey = key;
			// Keys with more than one sub key get a long-press popup after 600 ms on a press, or
			// after 500 ms when reached by dragging.
			if (key.subViews != null && key.subViews.size() > 1) {
				pageTask = new PageTask(key, (byte) 0);
				EventQueue.getInstance().postDelayed(pageTask, 600);
			}
			currentLayout.repaintIfAttached();
			touch.consume(); // mark the event as handled
		}
		if (touch.kind == 2) {
			key.pressed = true;
			if (key != currentKey && currentKey != null) {
				currentKey.pressed = false;
				currentKey.selected = false;
				if (pageTask != null) {
					EventQueue.getInstance().cancel(pageTask);
					pageTask = null;
				}
				if (key.subViews != null && key.subViews.size() > 1) {
					pageTask = new PageTask(key, (byte)0);
					EventQueue.getInstance().postDelayed(pageTask, 500);
				}
				currentLayout.repaintIfAttached();
			}
			currentKey = key;
			touch.consume();
		}
		if (touch.kind == 1) {
			LayoutEntry entry = findLayoutEntry(currentLayout);
			if (key.getKeyCode() == 32) { // A space was hit, either append or prepend to a char depending on last event
				// Two spaces within 500 ms post '.' and a space instead and turn shift on for the
				// next sentence.
				if (System.currentTimeMillis() - 500 < lastSpaceTime) {
					KeyPress dot = EventPool.obtainCharEvent();
					dot.set('.', false);
					KeyPress nextEvent = EventPool.obtainCharEvent();
					EventQueue.getInstance().post(dot);
					nextEvent.set(' ', false);
					EventQueue.getInstance().post(nextEvent);
					activateLayout(findLayoutEntry(currentLayout));
					entry.setLocked(true);
					spacePending = false;
					currentLayout.repaintIfAttached();
				} else {
					KeyPress event = EventPool.obtainCharEvent();
					// The first space of a run and later ones are posted with different flag
					// values, and spacePending tells them apart.
					if (spacePending) {
						event.set(' ', false);
					} else {
						event.set(' ', true);
					}
					EventQueue.getInstance().post(event);			
					spacePending = true;
				}
				lastSpaceTime = System.currentTimeMillis();
			} else if (key.getKeyCode() == -10) { // If it's a string, post all characters
				// The key's text must not be null; each of its characters is posted in order.
				for (int i=0; i<key.getText().length();i++) {
					char c = key.getText().charAt(i);
					KeyPress nextEvent = EventPool.obtainCharEvent();
					nextEvent.set(c, false);
					EventQueue.getInstance().post(nextEvent);
				}
			} else { // else post the char
				KeyPress e = KeyboardButton.createKeyPress(key.getCharacter());
				EventQueue.getInstance().post(e);
				// After '.', '!' or '?' a space follows, and shift is turned on in the layout
				// chosen for the constraint.
				if (key.getCharacter() == '.' || key.getCharacter() == '!' || key.getCharacter() == '?') { 
					KeyPress nextEvent = EventPool.obtainCharEvent();
					nextEvent.set(' ', false);
					EventQueue.getInstance().post(nextEvent);
					LayoutEntry constraintEntry = findLayoutEntry(findLayoutForConstraint());
					activateLayout(constraintEntry);
					constraintEntry.setActive(true); // Enable uppercase mode for first word
					entry.setLocked(true); // kept past this release, as after a double space
				}
				spacePending = false;
			}
			
			if (multitapKeys.parent != null) {
				multitapKeys.removeFromSuperView();
			}
			// A one-shot shift turns off after this character unless it is locked or pending.
			if (entry.active && !entry.locked && !entry.pending) {
				deactivateLayout(entry);
			}
			// The lock only shields shift from the check just above on this release; clearing it
			// leaves shift on but unlocked, so the next character release turns it off.
			entry.setLocked(false);
			currentKey.pressed = false;
			currentKey.selected = false;
			key.pressed = false;
			key.selected = false;
			if (pageTask != null) {
				EventQueue.getInstance().cancel(pageTask);
			}
			currentLayout.repaintIfAttached();
			touch.consume();
		}
	}
	
   /**
    * Sets a double property for this class
    * @param propName The name of the property
    * @param value The value to be set
    */
   protected final void setNumericProperty(String propName, double value) {
      // Names are compared ignoring case; any other name is ignored.
      if (propName.equalsIgnoreCase("minimumButtonSize")) {
         minimumButtonSize = (double)value;
      } else if (propName.equalsIgnoreCase("spaceBetweenButtons")) {
         spaceBetweenButtons = (double)value;
      }
   }
   
   /**
    * Sets a boolean property for this class
    * @param propName The name of the property
    * @param value The value to be set
    */
   protected final void setBooleanProperty(String propName, boolean value) {
      // does nothing
   }
   
   /**
    * Sets a String property for this class
    * @param propName The name of the property
    * @param value The value to be set
    */
   protected final void setStringProperty(String propName, String value) {
      // does nothing
   }
   
   /**
    * Sets a Object property for this class
    * @param propName The name of the property
    * @param value The value to be set
    */
   protected final void setObjectProperty(String propName, Object value) {
      // does nothing
   }
   
   /**
    * Sets a Resource property for this class
    * @param propName The name of the property
    * @param value The value to be set
    */
   protected final void applyExtraProperty(String propName, Callback value) {
      // does nothing
   }
   
   /**
    * Loads the java class with the given name
    * @param className The class of the object to load
    * @return The Class object matching the className
    */
   private static Class loadClass(String className) {
      // A missing class becomes NoClassDefFoundError carrying the same message.
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }


	   /**
	    * Cached Class object, filled on the first call to initialize and reused on later calls.
	    */
	   private static Class keyboardClass;



}
