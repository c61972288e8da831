package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The on-screen keyboard of /keyboard typing into a TextField, and the key-code rules of
 * KeyboardManager (shift, double space, backspace, layout switch, close); what Lua does to the
 * focused field (text, hideKeyboard, setFont) reaches the caret and the screen.
 */
public class KeyboardTest {
	static TextFieldComponent field;
	static KeyboardManager manager;

	/** Runs what the event loop would: Runnables, and events through the layers until one takes them. */
	static void deliver() throws Exception {
		// The queue is read by reflection and taken one element at a time under its lock. Events
		// posted while one is handled are run in the same call, and the loop stops only once the
		// queue is empty.
		Field queueField = EventQueue.class.getDeclaredField("queue");
		queueField.setAccessible(true);
		Vector queue = (Vector)queueField.get(EventQueue.getInstance());
		while (true) {
			Object event;
			synchronized (queue) {
				if (queue.isEmpty()) {
					return;
				}
				event = queue.elementAt(0);
				queue.removeElementAt(0);
			}
			if (event instanceof Runnable) {
				((Runnable)event).run();
			} else if (event instanceof KeyPress || event instanceof KeyEvent || event instanceof Point) {
				ReusableObject e = (ReusableObject)event;
				// The softkey layer, which holds the keyboard, gets each event first. The main
				// layer sees only events the softkey layer leaves unconsumed.
				Screen.getSoftkeyLayer().dispatchEvent(e);
				if (!e.isConsumed()) {
					Screen.getMainLayer().dispatchEvent(e);
				}
				// Events come from EventPool, so each is disposed of after dispatch.
				e.dispose();
			}
		}
	}

	/**
	 * Kind 0 followed by kind 1 at the same point makes a tap. The point goes back through dispose
	 * once dispatched.
	 */
	static void touch(View view, int kind, double x, double y) {
		Point point = EventPool.obtainTouchEvent();
		point.set(kind, x, y);
		view.dispatchEvent(point);
		point.dispose();
	}

	/** Taps the key with this label in the current layout. */
	static void tap(String label) throws Exception {
		// Lays out first so that key positions are current before the hit point is computed.
		UiTestSupport.layout();
		KeyboardLayout layout = KeyboardManager.currentLayout;
		for (int i = 0; i < layout.subViews.size(); i++) {
			KeyboardButton key = (KeyboardButton)layout.subViews.elementAt(i);
			if (label.equals(key.getText())) {
				// Key coordinates are relative to the layout, so the layout's origin is added to
				// hit the key's centre on the softkey layer.
				double x = layout.x + key.x + key.width / 2, y = layout.y + key.y + key.height / 2;
				touch(Screen.getSoftkeyLayer(), 0, x, y);
				touch(Screen.getSoftkeyLayer(), 1, x, y);
				deliver();
				return;
			}
		}
		// When no key matches, the failure lists every label, showing which layout was up.
		StringBuffer labels = new StringBuffer();
		for (int i = 0; i < layout.subViews.size(); i++) {
			labels.append('[').append(((KeyboardButton)layout.subViews.elementAt(i)).getText()).append(']');
		}
		fail("no key " + label + " in " + labels);
	}

	@Before
	public void openKeyboard() throws Exception {
		LuaVm vm = UiTestSupport.start();
		manager = KeyboardManager.getInstance();
		// /keyboard is loaded only once, because the layouts stay in the KeyboardManager instance
		// between tests.
		if (manager.layouts.isEmpty()) {
			vm.invoke(LuaVm.load("/keyboard", vm.getEnv()), null);
		}
		Object[] r = UiTestSupport.run(String.join("\n",
				"View.rootView():removeAllSubViews()",
				"field = TextField.new()",
				"field.preferredHeight = 20",
				"View.rootView():addSubView(field)",
				"return field"));
		field = (TextFieldComponent)r[0];
		// A 240x320 resize gives the keyboard the screen size it lays out against.
		ResizeEvent resize = EventPool.obtainResizeEvent();
		resize.set(240, 320);
		Screen.getSoftkeyLayer().dispatchEvent(resize);
		UiTestSupport.layout();
		// Closes any layout left by an earlier test, so that the tap on the field below opens a
		// fresh one.
		KeyboardManager.closeLayout();
		touch(Screen.getMainLayer(), 0, field.x + 5, field.y + 5);
		touch(Screen.getMainLayer(), 1, field.x + 5, field.y + 5);
		UiTestSupport.layout();
		deliver();
		LayoutEntry entry = manager.findLayoutEntry(KeyboardManager.currentLayout);
		KeyboardManager.deactivateLayout(entry);
		entry.setLocked(false);
	}

	@Test
	public void tapOpensKeyboardTypesAndCloses() throws Exception {
		assertSame(Screen.getSoftkeyLayer(), KeyboardManager.currentLayout.parent);
		assertTrue(KeyboardManager.currentLayout.subViews.firstElement() instanceof FullKeyboardButton);
		tap("h");
		tap("i");
		// "del" removes the "i", so "hi" becomes "h" and then "ho".
		tap("del");
		tap("o");
		assertEquals("ho", field.getProperty("text"));
		tap("hide");
		assertNull(KeyboardManager.currentLayout.parent);
		assertEquals("ho", field.getProperty("text"));
	}

	@Test
	public void shiftUppercasesOneLetter() throws Exception {
		tap("shift");
		// After shift the key reads "A". One letter later the labels are lower case again.
		tap("A");
		tap("a");
		assertEquals("Aa", field.getProperty("text"));
	}

	@Test
	public void doubleSpaceEndsTheSentence() throws Exception {
		tap("o");
		tap("space");
		tap("space");
		tap("N");
		// Two spaces after a letter become ". ", and the next key shows a capital.
		assertEquals("o. N", field.getProperty("text"));
	}

	@Test
	public void nextLayoutKeySwitchesLayout() throws Exception {
		KeyboardLayout letters = KeyboardManager.currentLayout;
		tap("123");
		assertNotSame(letters, KeyboardManager.currentLayout);
		tap("1");
		assertEquals("1", field.getProperty("text"));
		tap("abc");
		// Finding "q" proves the letters layout is showing again after "abc".
		tap("q");
		assertSame(letters, KeyboardManager.currentLayout);
	}

	@Test
	public void sentenceEndUppercasesTheNextLetter() throws Exception {
		tap("o");
		tap(".");
		tap("N");
		tap("o");
		assertEquals("o. No", field.getProperty("text"));
	}

	/** Shows the multitap keypad, as the keyboard does where full-keyboard keys would be too narrow. */
	static void keypad() throws Exception {
		// A minimum key size of 100 leaves no room for full-keyboard keys across 240, so the
		// release on the field brings up the multitap keypad. The size is then set back to 5.
		manager.minimumButtonSize = 100;
		touch(Screen.getMainLayer(), 1, field.x + 5, field.y + 5);
		UiTestSupport.layout();
		deliver();
		manager.minimumButtonSize = 5;
		assertTrue(KeyboardManager.currentLayout.subViews.firstElement() instanceof MultitapButton);
	}

	/** Waits for the multitap timeout that commits the last tap. */
	static void commitTap() throws Exception {
		// Sleeps past the multitap timeout, then runs what the timer queued to commit the tap.
		Thread.sleep(700);
		deliver();
	}

	@Test
	public void keypadCyclesThroughAKeyAndShiftEndsCapsLock() throws Exception {
		keypad();
		for (int i = 0; i < 5; i++) {
			tap("2abc");
		}
		assertEquals("a", field.getProperty("text")); // a b c 2, then a again
		commitTap();
		tap("1.,?!");
		commitTap();
		assertEquals("a. ", field.getProperty("text")); // sentence end: caps lock
		// Shift after a sentence end turns caps lock off, so the next letter is lower case.
		tap("shift");
		tap("2abc");
		commitTap();
		assertEquals("a. a", field.getProperty("text"));
	}

	@Test
	public void ownKeyboardKeepsHandleKeysAndItsPageKeyTypesNothing() throws Exception {
		keypad();
		tap("2abc");
		commitTap();
		// In this pad, as the taps below show, "^" acts as shift, "<" as backspace and "more" as a
		// page key that types nothing.
		UiTestSupport.run(String.join("\n",
				"local pad = KeyboardView.new()",
				"pad:addSubView(FullKeyboardButton.new(1, 0, 'x'))",
				"pad:addSubView(FullKeyboardButton.new(1, -1, '^'))",
				"pad:addSubView(FullKeyboardButton.new(1, -3, '<'))",
				"local more = FullKeyboardButton.new(1, -11, 'more')",
				"more:addSubView(KeyboardButton.new('y'))",
				"more:addSubView(KeyboardButton.new('z'))",
				"pad:addSubView(more)",
				"KeyboardManager:addKeyboardView(pad, 4)",
				"field.inputConstraint = 4"));
		touch(Screen.getMainLayer(), 1, field.x + 1, field.y + 5); // caret after the "a"
		tap("^");
		// After "^" the x key reads "X". The "X" it types is then removed by "<".
		tap("X");
		tap("<"); // lower case again: still backspace
		assertEquals("a", field.getProperty("text"));
		tap("more");
		assertEquals("a", field.getProperty("text")); // the keypad's tap was committed before
	}

	/** Taps the key with this label or icon on the page of a page key, which takes the pointer as capture target. */
	static void tapPage(String label) throws Exception {
		UiTestSupport.layout();
		View page = KeyboardManager.multitapKeys;
		for (int i = 0; i < page.subViews.size(); i++) {
			KeyboardButton key = (KeyboardButton)page.subViews.elementAt(i);
			if (label.equals(key.getText()) || label.equals(key.iconImage)) {
				// Key coordinates are relative to the page, so the offsets of the page and every
				// ancestor are added. The touches go to the page itself because it captures the
				// pointer.
				double x = key.x + key.width / 2, y = key.y + key.height / 2;
				for (View v = page; v != null; v = v.parent) {
					x += v.x;
					y += v.y;
				}
				touch(page, 0, x, y);
				touch(page, 1, x, y);
				deliver();
				return;
			}
		}
		fail("no key " + label + " on the page");
	}

	@Test
	public void pageKeysShowTheirSubKeysInRowsOfFiveAndTypeOne() throws Exception {
		UiTestSupport.run(String.join("\n",
				"local pad = KeyboardView.new()",
				"pad:addSubView(MultitapButton.new(1, '2abc'))",
				"local sym = MultitapButton.new(1, 'sym', -11)",
				"sym.text = 'sym'",
				"local full = KeyboardView.new()",
				"local more = FullKeyboardButton.new(1, -11, 'more')",
				"full:addSubView(more)",
				"for _, c in ipairs({'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p', 'del'}) do",
				"  full:addSubView(FullKeyboardButton.new(2, 0, c))", // more than 11 keys: the keyboard starts half way down
				"end",
				"for _, c in ipairs({'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y'}) do",
				"  sym:addSubView(KeyboardButton.new(c))",
				"  more:addSubView(KeyboardButton.new(c))",
				"end",
				"pad:addSubView(sym)",
				"KeyboardManager:addKeyboardView(pad, 7)",
				"KeyboardManager:addKeyboardView(full, 6)",
				"field.inputConstraint = 7"));
		keypad();
		// Tapping "sym" on the keypad opens its sub-keys as a page.
		tap("sym");
		tapPage("C");
		assertEquals("C", field.getProperty("text"));
		UiTestSupport.run("field.inputConstraint = 6");
		touch(Screen.getMainLayer(), 1, field.x + 1, field.y + 5); // caret after the "C"
		tap("more");
		UiTestSupport.layout();
		// The 25 sub-keys are placed in rows of five. The sixth key, F, starts the second row
		// directly under A.
		KeyboardButton a = (KeyboardButton)KeyboardManager.multitapKeys.subViews.elementAt(0);
		KeyboardButton f = (KeyboardButton)KeyboardManager.multitapKeys.subViews.elementAt(5);
		assertEquals("F", f.getText());
		assertTrue(a.width > 0 && f.x == a.x && f.y > a.y);
		// The right.png key pages on to the keys beyond the first page. Tapping Y types it and
		// closes the page.
		tapPage("right.png");
		tapPage("Y");
		assertEquals("CY", field.getProperty("text"));
		assertNull(KeyboardManager.multitapKeys.parent);
	}

	@Test
	public void textFromLuaKeepsTheCaretInside() throws Exception {
		tap("a");
		tap("b");
		tap("c");
		// Text set from Lua is shorter than the caret position, so the caret is pulled inside it
		// and "d" goes after "x".
		UiTestSupport.run("field.text = 'x'");
		tap("d");
		assertEquals("xd", field.getProperty("text"));
	}

	@Test
	public void hideKeyboardRepaints() throws Exception {
		int repaints = UiTestSupport.repaints;
		UiTestSupport.run("field:hideKeyboard()");
		assertNull(KeyboardManager.currentLayout.parent);
		assertTrue(UiTestSupport.repaints > repaints);
	}

	@Test
	public void setFontLaysTheTextOutAgainAndRepaints() throws Exception {
		tap("a");
		Font[] current = new Font[1];
		Vector<Object> drawn = new Vector<>();
		// Tracks the last font set and returns it from layoutText. Each drawn text block then
		// shows the font it was laid out with.
		GraphicsContext g = (GraphicsContext)java.lang.reflect.Proxy.newProxyInstance(GraphicsContext.class.getClassLoader(),
				new Class[] {GraphicsContext.class}, (proxy, method, args) -> {
					switch (method.getName()) {
					case "setFont": current[0] = (Font)args[0]; return null;
					case "layoutText": return current[0]; // the layout remembers its font
					case "drawTextBlock": drawn.add(args[0]); return null;
					default: return method.invoke(UiTestSupport.NO_DRAWING, args);
					}
				});
		field.render(g);
		int repaints = UiTestSupport.repaints;
		UiTestSupport.run("field:setFont('dinm', 'dinmb', 7.0, true)");
		assertTrue(UiTestSupport.repaints > repaints);
		field.render(g);
		// The first render used the old font and the last used the new one, so setFont made the
		// text be laid out again.
		assertNotSame(drawn.firstElement(), current[0]);
		assertSame(current[0], drawn.lastElement());
	}
}
