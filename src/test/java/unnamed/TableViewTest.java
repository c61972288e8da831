package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** A TableView of 100 rows: only the visible rows exist, scrolled-out cells are reused, a tap selects a row. */
public class TableViewTest {
	@Test
	public void scrollReusesCellsAndTapSelectsRow() throws Exception {
		Object[] r = UiTestSupport.run(String.join("\n",
				"local table = TableView.new()",
				"local source = {created = 0}",
				"source.count = 100",
				"function source:getNumberOfRows() return source.count end",
				"function source:heightForRow(row) return 20 end",
				"function source:getViewForRow(row)",
				"  local cell = table:dequeueTableView('cell')",
				"  if not cell then",
				"    cell = View.new()",
				"    cell.reuseIdentifier = 'cell'",
				"    source.created = source.created + 1",
				"  end",
				"  cell.row = row",
				"  return cell",
				"end",
				"function source:didSelectRow(row) source.selected = row end",
				"table.dataSource = source",
				"source.table = table",
				"tableSource = source",
				"View.rootView():removeAllSubViews()",
				"View.rootView():addSubView(table)",
				"return table, source"));
		TableView table = (TableView)r[0];
		UiTestSupport.layout();
		UiTestSupport.layout();
		assertEquals(320, table.height, 0);
		// The first subview of content is not a row, so rows start at index 1. 320 / 20 gives 16
		// rows, plus up to two partly visible ones.
		int rows = table.content.getSubViews().size() - 1;
		assertTrue("rows loaded: " + rows, rows >= 16 && rows <= 18);

		// 50 steps of 20 scroll by 1000, so content.y ends at -1000.
		for (int i = 0; i < 50; i++) {
			table.animateScrollBy(0, -20, false);
			UiTestSupport.layout();
		}
		double created = ((Double)ScriptClass.vm.lookup(r[1], "created")).doubleValue();
		// At most 20 cells for 100 rows means scrolled-out cells were reused.
		assertTrue("cells created: " + created, created <= 20);
		View first = (View)table.content.getSubViews().elementAt(1);
		assertEquals(-1000, table.content.y, 0);
		// The first loaded row still reaches near the top, so rows scrolled far above were
		// dropped.
		assertTrue(first.y + first.height + table.content.y >= -10);

		View row = null;
		// Picks the first row at least 100 below the table's top, where the tap lands inside the
		// table.
		for (int i = 1; row == null; i++) {
			View v = (View)table.content.getSubViews().elementAt(i);
			if (v.y + table.content.y >= 100) row = v;
		}
		UiTestSupport.tap(row);
		// The selection arrives through the event queue.
		UiTestSupport.runQueue(300);
		assertNotNull(ScriptClass.vm.lookup(row, "row"));
		assertEquals(ScriptClass.vm.lookup(row, "row"), ScriptClass.vm.lookup(r[1], "selected"));

		// reloaded with fewer rows than are loaded: the rows past the end go
		UiTestSupport.run("tableSource.count = 55 tableSource.table:reloadTable()");
		UiTestSupport.runQueue(300);
		View last = (View)table.content.getSubViews().lastElement();
		// Rows count from 1, so the last row is 55.
		assertEquals(55.0, ScriptClass.vm.lookup(last, "row"));
	}
}
