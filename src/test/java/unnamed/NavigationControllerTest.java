package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Push and pop controllers in a NavigationControllerView: title bar (also when a shown page's title changes), back button and the back key. */
public class NavigationControllerTest {
	@Test
	public void pushThenBackKeyPops() throws Exception {
		// Both modules are marked loaded before the chunk creates controllers from them by name.
		UiTestSupport.loaded("NavFirst");
		UiTestSupport.loaded("NavSecond");
		Object[] r = UiTestSupport.run(String.join("\n",
				"NavFirst = {}",
				"function NavFirst:loadView() self.title = 'One' end",
				"NavSecond = {}",
				"function NavSecond:loadView() self.title = 'Two' end",
				"function NavSecond:didDisappear() NavSecond.gone = true end",
				"NavFirst.page = ControllerView.newController('NavFirst')",
				"local nav = NavigationControllerView.newWithRootController(NavFirst.page)",
				"View.rootView():removeAllSubViews()",
				"View.rootView():addSubView(nav)",
				"local second = ControllerView.newController('NavSecond')",
				"NavSecond.page = second",
				"nav:pushControllerView(second)",
				"return nav, second, second.navigationController == nav, nav.backButton"));
		NavigationController nav = (NavigationController)r[0];
		// Pushing a controller sets its navigationController to the view it was pushed onto.
		assertEquals(Boolean.TRUE, r[2]);
		assertEquals("Two", nav.titleLabel.getProperty("text"));
		// With no backTitle set, the button reads "back".
		assertEquals("back", ((Button)r[3]).text);
		// a title or back title set while the page is shown reaches the bar
		UiTestSupport.run("NavSecond.page.title = 'Deux' NavFirst.page.backTitle = 'Un'");
		assertEquals("Deux", nav.titleLabel.getProperty("text"));
		assertEquals("Un", ((Button)r[3]).text);
		// The back button sits two levels below the navigation view, in its title bar.
		assertSame(nav, ((Button)r[3]).parent.parent);

		// The push transition is allowed to finish (600 ms of wall time, then one animator step)
		// before the key is sent.
		Thread.sleep(600);
		Animator.getInstance().updateAnimations();
		// Pointer support is off only while the key is dispatched, and is restored right away
		// because the flag is shared by every test.
		UiTestSupport.pointer = false;
		UiTestSupport.layout();
		UiTestSupport.key(0x40);
		UiTestSupport.pointer = true;
		assertEquals("One", nav.titleLabel.getProperty("text"));
		// Popping takes the back button out of the view tree.
		assertNull(((Button)r[3]).parent);
		// The popped page's didDisappear ran.
		assertEquals(Boolean.TRUE, ScriptClass.vm.lookup(ScriptClass.vm.getGlobals().getValue("NavSecond"), "gone"));
	}

	@Test
	public void backKeyPopsWithoutClickingTheButtonOfThePageBelow() throws Exception {
		UiTestSupport.loaded("NavBelow");
		UiTestSupport.loaded("NavAbove");
		Object[] r = UiTestSupport.run(String.join("\n",
				"NavBelow = {button = Button.new()}",
				"function NavBelow:loadView() self.title = 'Below' self:addSubView(NavBelow.button) end",
				"NavAbove = {}",
				"function NavAbove:loadView() self.title = 'Above' end",
				"local nav = NavigationControllerView.newWithRootController(ControllerView.newController('NavBelow'))",
				"View.rootView():removeAllSubViews()",
				"View.rootView():addSubView(nav)",
				"nav:pushControllerView(ControllerView.newController('NavAbove'))",
				"return nav, NavBelow.button"));
		NavigationController nav = (NavigationController)r[0];
		// A one-element array lets the listener lambda count clicks.
		int[] clicks = {0};
		((Button)r[1]).listener = button -> clicks[0]++;
		Thread.sleep(600);
		Animator.getInstance().updateAnimations();
		UiTestSupport.pointer = false;
		UiTestSupport.layout();
		UiTestSupport.key(0x40);
		UiTestSupport.pointer = true;
		assertEquals("Below", nav.titleLabel.getProperty("text"));
		// The key pops the page without clicking the button of the page that becomes visible.
		assertEquals(0, clicks[0]);
	}
}
