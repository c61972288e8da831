package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** A Button made from Lua has no listener: FIRE and a tap reach its navigation handler as FIRE (16). */
public class ButtonTest {
	@Test
	public void fireAndTapReachTheNavigationHandler() throws Exception {
		Object[] r = UiTestSupport.run(String.join("\n",
				"local button = Button.new()",
				"button.text = 'Press'",
				"local got = {}",
				"button.navigationHandler = {handleNavigation = function(handler, modifiers)",
				"  got[#got + 1] = modifiers return true end}",
				"View.rootView():removeAllSubViews()",
				"View.rootView():addSubView(button)",
				"return button, got"));
		View button = (View)r[0];
		UiTestSupport.layout();
		UiTestSupport.tap(button);
		// The key goes to the main layer's focus; tap and key both arrive as 16, first and second.
		Screen.getMainLayer().requestFocus();
		UiTestSupport.key(0x10);
		assertEquals(16.0, ScriptClass.vm.lookup(r[1], 1.0));
		assertEquals(16.0, ScriptClass.vm.lookup(r[1], 2.0));
	}
}
