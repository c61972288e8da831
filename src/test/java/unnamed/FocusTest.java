package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Focus moves: arrow keys through the layout's neighbour choice, and a pointer release focusing the view under it. */
public class FocusTest {
	/**
	 * Builds a container with this layout and that many focusable children. The tests show that
	 * requestFocus on the container passes focus to its first focusable child.
	 */
	static View container(ContainerLayout layout, int children) {
		View container = new View();
		container.setValue("layoutManager", layout);
		for (int i = 0; i < children; i++) {
			View child = new View();
			child.focusable = true;
			container.addSubView(child);
		}
		return container;
	}

	static View child(View container, int index) {
		return (View)container.getSubViews().elementAt(index);
	}

	/**
	 * The modifiers field carries the direction. In these tests 8 moves to the next child in a row
	 * and 4 to the previous one. 2 moves down and 1 moves up.
	 */
	static void key(View target, int modifiers) {
		KeyEvent key = EventPool.obtainKeyEvent();
		key.modifiers = modifiers;
		target.dispatchEvent(key);
	}

	@Test
	public void rightAndLeftKeysMoveToNextAndPreviousInARow() {
		UiTestSupport.start();
		View row = container(LayoutManagers.getGridLayout(3, 1), 3);
		row.requestFocus();
		assertSame(child(row, 0), row.focusedChild);
		key(row, 8);
		assertSame(child(row, 1), row.focusedChild);
		assertTrue(child(row, 1).focused);
		assertFalse(child(row, 0).focused);
		key(row, 8);
		key(row, 8);
		assertSame(child(row, 2), row.focusedChild);
		key(row, 4);
		assertSame(child(row, 1), row.focusedChild);
	}

	@Test
	public void downAndUpKeysMoveInAColumnAndSkipUnfocusable() {
		UiTestSupport.start();
		View column = container(LayoutManagers.verticalBoxLayout, 3);
		// Child 1 cannot take focus, so moving down from child 0 lands on child 2.
		child(column, 1).focusable = false;
		column.requestFocus();
		assertSame(child(column, 0), column.focusedChild);
		key(column, 2);
		assertSame(child(column, 2), column.focusedChild);
		key(column, 1);
		assertSame(child(column, 0), column.focusedChild);
	}

	@Test
	public void downAndUpKeysMoveBetweenNorthAndSouthOnlyAndAnEmptyColumnTakesFocus() {
		UiTestSupport.start();
		View border = container(LayoutManagers.borderLayout, 2);
		// In a border layout, hint 1 places a child at the top and hint 2 at the bottom.
		child(border, 0).layoutHint = 1;
		child(border, 1).layoutHint = 2;
		border.requestFocus();
		assertSame(child(border, 0), border.focusedChild);
		key(border, 2);
		assertSame(child(border, 1), border.focusedChild);
		key(border, 1);
		assertSame(child(border, 0), border.focusedChild);

		// A focusable container with no children takes focus itself and has no focused child.
		View empty = container(LayoutManagers.verticalBoxLayout, 0);
		empty.focusable = true;
		empty.requestFocus();
		assertNull(empty.focusedChild);
	}

	@Test
	public void pointerReleaseFocusesTheChildUnderItInAMovedContainer() {
		UiTestSupport.start();
		View outer = new View();
		View inner = container(LayoutManagers.getGridLayout(2, 1), 2);
		outer.addSubView(inner);
		outer.width = outer.height = 300;
		outer.performLayout();
		// Inner is moved after outer's layout. The release at 120,60 in outer is 70,10 in inner,
		// which falls in the second cell (x 50 to 100) of the 2x1 grid.
		inner.x = inner.y = 50;
		inner.width = inner.height = 100;
		inner.performLayout();
		Point release = EventPool.obtainTouchEvent();
		release.set(1, 120, 60);
		outer.dispatchEvent(release);
		assertSame(inner, outer.focusedChild);
		assertSame(child(inner, 1), inner.focusedChild);
	}
}
