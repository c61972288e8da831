package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Switching tabs in a TabControllerView by tapping the tab bar; shouldSelectTab, on the instance or in the module table, can refuse. */
public class TabControllerTest {
	@Test
	public void tapOnSecondTabShowsItsPage() throws Exception {
		UiTestSupport.loaded("TabsMain");
		Object[] r = UiTestSupport.run(String.join("\n",
				"TabsMain = {}",
				"local tabs = TabControllerView.newController('TabsMain')",
				"local first, second = View.new(), View.new()",
				"tabs:addTabItem('First', 'first', first)",
				"tabs:addTabItem('Second', 'second', second)",
				"tabs.shouldSelectTab = function(self, index) TabsMain.asked = index return index ~= 3 end",
				"View.rootView():removeAllSubViews()",
				"View.rootView():addSubView(tabs)",
				"return tabs, first, second"));
		TabControllerView tabs = (TabControllerView)r[0];
		View first = (View)r[1], second = (View)r[2];
		UiTestSupport.layout();
		// The tab bar is the first subview, and its tab buttons follow in the order added.
		View tabBar = (View)tabs.getSubViews().elementAt(0);
		Button firstTab = (Button)tabBar.getSubViews().elementAt(0), secondTab = (Button)tabBar.getSubViews().elementAt(1);
		// The bar sits at the bottom of the 320-high screen, and the page fills the height above
		// it.
		assertEquals(320 - tabBar.height, tabBar.y, 0);
		// Two tabs share the 240-wide screen, so the second one starts at 120.
		assertEquals(120, secondTab.x, 0);
		assertEquals(320 - tabBar.height, first.height, 0);
		assertSame(tabs, first.parent);

		UiTestSupport.tap(secondTab);
		// The index reaches Lua as a number, so it reads back as 2.0.
		assertEquals(2.0, ScriptClass.vm.lookup(ScriptClass.vm.getGlobals().getValue("TabsMain"), "asked"));
		assertSame(tabs, second.parent);
		assertNull(first.parent);
		assertTrue(secondTab.selected);
		assertFalse(firstTab.selected);
	}

	@Test
	public void tapOnAnUntitledTabShowsItsPage() throws Exception {
		UiTestSupport.loaded("TabsIcons");
		Object[] r = UiTestSupport.run(String.join("\n",
				"TabsIcons = {}",
				"local tabs = TabControllerView.newController('TabsIcons')",
				"local first, second = View.new(), View.new()",
				"tabs:addTabItem(nil, 'first', first)",
				"tabs:addTabItem(nil, 'second', second)",
				"View.rootView():removeAllSubViews()",
				"View.rootView():addSubView(tabs)",
				"return tabs, second"));
		TabControllerView tabs = (TabControllerView)r[0];
		UiTestSupport.layout();
		View tabBar = (View)tabs.getSubViews().elementAt(0);
		// A tab added without a title is still a button that can be tapped.
		UiTestSupport.tap((View)tabBar.getSubViews().elementAt(1));
		assertSame(tabs, ((View)r[1]).parent);
	}

	@Test
	public void moduleTableRefusesATabAndSetFontKeepsTheLabelsWhite() throws Exception {
		UiTestSupport.loaded("TabsModule");
		Object[] r = UiTestSupport.run(String.join("\n",
				"TabsModule = {}",
				"function TabsModule:shouldSelectTab(index) return index ~= 2 end",
				"local tabs = TabControllerView.newController('TabsModule')",
				"local first, second = View.new(), View.new()",
				"tabs:addTabItem('First', 'first', first)",
				"tabs:addTabItem('Second', 'second', second)",
				"View.rootView():removeAllSubViews()",
				"View.rootView():addSubView(tabs)",
				"tabs:setFont('formula1', 'dinm', 6.0, true)",
				"return tabs, first"));
		TabControllerView tabs = (TabControllerView)r[0];
		UiTestSupport.layout();
		View tabBar = (View)tabs.getSubViews().elementAt(0);
		Button firstTab = (Button)tabBar.getSubViews().elementAt(0), secondTab = (Button)tabBar.getSubViews().elementAt(1);
		// setFont after the tabs exist re-derives the label fonts with colour 0xFFFFFF. FixedFont
		// keeps the colour it was derived with.
		assertEquals(0xFFFFFF, ((UiTestSupport.FixedFont)secondTab.font).color);

		UiTestSupport.tap(secondTab);
		assertSame(tabs, ((View)r[1]).parent);
		assertTrue(firstTab.selected);
		assertFalse(secondTab.selected);
	}

	@Test
	public void menuKeySlidesTheTabBarInWithoutPointer() throws Exception {
		UiTestSupport.loaded("TabsMenu");
		// The flag is static, so it is restored in finally even when the test fails.
		UiTestSupport.pointer = false;
		try {
			Object[] r = UiTestSupport.run(String.join("\n",
					"TabsMenu = {}",
					"local tabs = TabControllerView.newController('TabsMenu')",
					"local page = View.new()",
					"page.focusable = true",
					"tabs:addTabItem('Only', 'only', page)",
					"View.rootView():removeAllSubViews()",
					"View.rootView():addSubView(tabs)",
					"return tabs"));
			UiTestSupport.layout();
			// The key opens an overlay screen whose tab bar starts at y 320, just below the
			// screen, and after 400 ms has slid up by its own height.
			UiTestSupport.key(0x20);
			View overlay = Screen.getActiveScreen();
			View tabBar = (View)overlay.getSubViews().elementAt(0);
			assertEquals(320, tabBar.y, 0);
			Thread.sleep(400);
			Animator.getInstance().updateAnimations();
			assertEquals(320 - tabBar.height, tabBar.y, 0);
			// The overlay is removed so later tests do not find an active screen.
			Screen.removeScreen(overlay);
		} finally {
			UiTestSupport.pointer = true;
		}
	}
}
