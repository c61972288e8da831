package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** An Alert with two buttons; tapping the second one dismisses it and tells the listener its text. */
public class AlertTest {
	@Test
	public void secondButtonDismissesWithItsText() throws Exception {
		Object[] r = UiTestSupport.run(String.join("\n",
				"local alert = Alert.new()",
				"alert.title = 'Delete?'",
				"alert.message = 'The file goes away.'",
				"alert:addButton('OK')",
				"alert:addCancelButton('Cancel')",
				"local listener = {}",
				"function listener:alertDismissed(a, text) self.alert = a self.text = text end",
				"alert.listener = listener",
				"alert:show()",
				"return alert, listener"));
		AlertView alert = (AlertView)r[0];
		// show() puts the alert first on the active screen.
		assertSame(alert, Screen.getActiveScreen().getSubViews().elementAt(0));
		UiTestSupport.layout();
		UiTestSupport.layout();
		// The third subview is the button bar.
		View buttonBar = (View)alert.getSubViews().elementAt(2);
		Button ok = (Button)buttonBar.getSubViews().elementAt(0), cancel = (Button)buttonBar.getSubViews().elementAt(1);
		// The buttons are side by side without overlap, and their widths are equal to within a
		// pixel.
		assertTrue(cancel.x >= ok.x + ok.width);
		assertEquals(ok.width, cancel.width, 1);

		UiTestSupport.tap(cancel);
		// Dismissing leaves no active screen.
		assertNull(Screen.getActiveScreen());
		assertEquals("Cancel", ScriptClass.vm.lookup(r[1], "text"));
		assertSame(alert, ScriptClass.vm.lookup(r[1], "alert"));
	}
}
