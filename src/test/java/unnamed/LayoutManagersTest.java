package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Each LayoutManagers constant and gridLayout placing children in a 200x100 container, and the layout rules. */
public class LayoutManagersTest {
	/**
	 * lay builds a 200x100 container with one child per spec table, copying the table's fields
	 * onto the child. It lays the container out and returns " x,y,w,h" for each child.
	 */
	static final String LAY = String.join("\n",
			"local function lay(layout, specs)",
			"  local c = View.new()",
			"  c.layoutManager = layout",
			"  local kids = {}",
			"  for i, s in ipairs(specs) do",
			"    local v = View.new()",
			"    for k, value in pairs(s) do v[k] = value end",
			"    c:addSubView(v)",
			"    kids[i] = v",
			"  end",
			"  c.width = 200",
			"  c.height = 100",
			"  c:layout()",
			"  local out = ''",
			"  for i, v in ipairs(kids) do out = out .. ' ' .. v.x .. ',' .. v.y .. ',' .. v.width .. ',' .. v.height end",
			"  return out",
			"end",
			"local L = LayoutManagers",
			"");

	@Test
	public void everyLayoutManagerPlacesItsChildren() throws Exception {
		Object[] r = UiTestSupport.run(LAY + String.join("\n",
				"return lay(L.verticalBoxLayout, {{preferredHeight = 30}, {preferredHeight = 30, preferredWidth = 50}}),",
				"  lay(L.horizontalBoxLayout, {{preferredWidth = 50}, {preferredWidth = 50, preferredHeight = 20}}),",
				"  lay(L.horizontalDistributedBoxLayout, {{preferredWidth = 50}, {preferredWidth = 50}}),",
				"  lay(L.limitedBoxLayout, {{preferredHeight = 60}, {preferredHeight = 60}}),",
				"  lay(L.centerLayout, {{preferredWidth = 50, preferredHeight = 20}}),",
				"  lay(L.borderLayout, {{layoutHint = 1, preferredHeight = 20}, {layoutHint = 2, preferredHeight = 10}, {layoutHint = 0}}),",
				"  lay(L.absoluteLayout, {{x = 10, y = 15, preferredWidth = 30, preferredHeight = 40}}),",
				"  lay(L.edgeLayout, {{layoutHint = 1, preferredHeight = 20}}),",
				"  lay(L.gridLayout(2, 2), {{}, {}, {}, {}})"));
		// A vertical box centres a child with a preferred width: (200 - 50) / 2 = 75. A horizontal
		// box does the same vertically: (100 - 20) / 2 = 40. The limited box cuts the second child
		// to the 40 left over. The border centre fills 100 - 20 - 10 = 70. The edge child with
		// hint 1 sits just above the top, at y = -20.
		assertArrayEquals(new Object[] {
				" 0,0,200,30 75,30,50,30",
				" 0,0,50,100 50,40,50,20",
				" 0,0,100,100 100,0,100,100",
				" 0,0,200,60 0,60,200,40",
				" 75,40,50,20",
				" 0,0,200,20 0,90,200,10 0,20,200,70",
				" 10,15,30,40",
				" 0,-20,200,20",
				" 0,0,100,50 100,0,100,50 0,50,100,50 100,50,100,50"}, r);
	}

	@Test
	public void boxLayoutsCollapseMarginsAndResizeToContent() throws Exception {
		Object[] r = UiTestSupport.run(LAY + String.join("\n",
				"return lay(L.verticalBoxLayout, {{preferredHeight = 10, marginBottom = 5}, {preferredHeight = 10, marginTop = 8}}),",
				"  lay(L.horizontalBoxLayout, {{preferredWidth = 10, marginRight = 4}, {preferredWidth = 10, marginLeft = 2}})"));
		// Adjacent margins collapse to the larger one. The vertical gap is max(5, 8) = 8, giving y
		// = 18. The horizontal gap is max(4, 2) = 4, giving x = 14.
		assertArrayEquals(new Object[] {" 0,0,200,10 0,18,200,10", " 0,0,10,100 14,0,10,100"}, r);

		View column = new View();
		column.layoutManager = LayoutManagers.verticalBoxLayout;
		column.resizeToContent = true;
		for (int i = 0; i < 3; i++) {
			View child = new View();
			child.preferredHeight = 12;
			column.addSubView(child);
		}
		column.width = 50;
		column.height = 10;
		column.performLayout();
		// resizeToContent sets preferredHeight to 3 * 12 = 36. That differs from the height of 10,
		// so another layout is still needed.
		assertEquals(36, column.preferredHeight, 0);
		assertTrue(column.isLayoutNeeded());
	}

	@Test
	public void southKeepsItsTopMarginAndAnimatedLimitedBoxStopsAtTheBottom() throws Exception {
		Object[] r = UiTestSupport.run(LAY + String.join("\n",
				"local c = View.new()",
				"c.layoutManager = L.limitedBoxLayout",
				"local first, last = View.new(), View.new()",
				"first.preferredHeight = 60",
				"last.preferredHeight = 60",
				"c:addSubView(first)",
				"c:addSubView(last)",
				"c.width = 200",
				"c.height = 100",
				"Animator.startAnimations(1)",
				"c:layout()",
				"Animator.commitAnimations()",
				"return lay(L.borderLayout, {{layoutHint = 1, preferredHeight = 20}, {layoutHint = 2, preferredHeight = 10, marginTop = 5}, {layoutHint = 0}}), last"));
		// South's top margin of 5 comes out of the centre: 90 - 20 - 5 = 65.
		assertEquals(" 0,0,200,20 0,90,200,10 0,20,200,65", r[0]);
		// The layout between startAnimations and commitAnimations is animated. After one update
		// the last child is cut at the container's bottom: y 60, height 40.
		Thread.sleep(50);
		Animator.getInstance().updateAnimations();
		View last = (View)r[1];
		assertEquals(60, last.y, 0);
		assertEquals(40, last.height, 0);
	}

	@Test
	public void gridLayoutIsCachedPerSizeAndMovesFocusByRowAndColumn() {
		UiTestSupport.start();
		GridLayout grid = LayoutManagers.getGridLayout(3, 2);
		assertSame(grid, LayoutManagers.getGridLayout(3, 2));
		assertNotSame(grid, LayoutManagers.getGridLayout(2, 3));
		View container = new View();
		View[] cells = new View[5];
		for (int i = 0; i < cells.length; i++) {
			container.addSubView(cells[i] = new View());
		}
		// With 3 columns over 5 cells, 8 and 4 never leave a row. 2 and 1 move by one column, and
		// down from cell 2 there is no cell 5. With no current child, focus starts at cell 0.
		assertSame(cells[1], grid.chooseChild(container, cells[0], 8));
		assertNull(grid.chooseChild(container, cells[2], 8));
		assertNull(grid.chooseChild(container, cells[3], 4));
		assertSame(cells[4], grid.chooseChild(container, cells[1], 2));
		assertNull(grid.chooseChild(container, cells[2], 2));
		assertSame(cells[0], grid.chooseChild(container, cells[3], 1));
		assertSame(cells[0], grid.chooseChild(container, null, 2));
	}
}
