package unnamed;

import static org.junit.Assert.*;

import com.jallador.m2active.client.j2me.hal.J2MEMultitapInputManager;

import org.junit.Test;

/** Keypad text entry: letters by repeated presses, '#' cycling abc/Abc/ABC/123, into a TextField; the mode indicator on screen. */
public class MultitapInputTest {
	/**
	 * The field must be focused by a touch, its keyboard layout closed and pending events
	 * delivered before keypad presses are sent, or the presses have no field to go to.
	 */
	@Test
	public void lettersAndModeSwitch() throws Exception {
		UiTestSupport.start();
		Object[] r = UiTestSupport.run(String.join("\n",
				"View.rootView():removeAllSubViews()",
				"local field = TextField.new()",
				"field.preferredHeight = 20",
				"View.rootView():addSubView(field)",
				"return field"));
		TextFieldComponent field = (TextFieldComponent)r[0];
		UiTestSupport.layout();
		KeyboardTest.touch(Screen.getMainLayer(), 1, field.x + 5, field.y + 5);
		KeyboardManager.closeLayout();
		KeyboardTest.deliver();

		J2MEMultitapInputManager keypad = new J2MEMultitapInputManager();
		keypad.keyPressed('4');
		keypad.keyPressed('4');
		// Presses reach the field only through delivered events, so every text assertion comes
		// after deliver().
		KeyboardTest.deliver();
		assertEquals("H", field.getProperty("text")); // Abc: first letter upper case, shown while cycling
		keypad.keyPressed('2');
		keypad.keyPressed('2');
		keypad.keyPressed('2');
		keypad.keyPressed('2');
		keypad.keyPressed('#'); // commits, abc -> Abc
		KeyboardTest.deliver();
		// The fourth press on '2' moves past the letters to the digit itself, so '2' is what gets
		// committed.
		assertEquals("H2", field.getProperty("text"));
		keypad.keyPressed('#');
		keypad.keyPressed('#');
		KeyboardTest.deliver();
		// Two more '#' presses reach the digit mode. Its indicator label reads "123" and sits on
		// the soft-key layer.
		assertEquals("123", J2MEMultitapInputManager.getIndicatorLabel(keypad).getProperty("text"));
		assertSame(Screen.getSoftkeyLayer(), J2MEMultitapInputManager.getIndicator(keypad).parent);
		keypad.keyPressed('7');
		keypad.keyPressed('7');
		keypad.keyPressed('*');
		KeyboardTest.deliver();
		// In digit mode each press commits its own digit at once, and '*' goes in unchanged,
		// giving "77*".
		assertEquals("H277*", field.getProperty("text"));
		J2MEMultitapInputManager.getHideTask(keypad).run(); // the 2 s hide task
		assertNull(J2MEMultitapInputManager.getIndicator(keypad).parent);
	}

	@Test
	public void modeIndicatorShowsAndHidesOnScreen() throws Exception {
		UiTestSupport.start();
		J2MEMultitapInputManager keypad = new J2MEMultitapInputManager();
		// Showing the indicator and hiding it must each request a repaint, so the counter has to
		// grow after both.
		int repaints = UiTestSupport.repaints;
		keypad.keyPressed('#');
		KeyboardTest.deliver();
		assertTrue(UiTestSupport.repaints > repaints);
		repaints = UiTestSupport.repaints;
		J2MEMultitapInputManager.getHideTask(keypad).run(); // the 2 s hide task
		assertTrue(UiTestSupport.repaints > repaints);
	}
}
