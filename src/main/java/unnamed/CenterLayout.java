package unnamed;

import java.util.Vector;

/**
 * Positions the children of a component in the center of the
 * available area.  Respects the preferred size of its children.
 */
public final class CenterLayout implements ContainerLayout {
	/**
	 * Every child is centered on the container's midpoint, so several children overlap rather than
	 * being placed side by side.
	 */
	public final void layout(View container) {
		Vector children = container.getSubViews();
		// For a container 200 wide and a child 50 wide, the child's x is 100 - 25 = 75.
		double x = container.width  / 2;
		double y = container.height / 2;

		if (children != null) {
			int count = children.size();
			for (int n=0; n<count; n++) {
				View child = (View)children.elementAt(n);

				double width  = Screen.snapToGrid(child.preferredWidth);
				double height = Screen.snapToGrid(child.preferredHeight);

				// If the width and height are -1, the components
				// are stretched to the available area.
				if (child.preferredWidth == -1) {
					// A child with preferred width -1 fills the container width minus its left and
					// right margins, snapped to the grid.
					width  = Screen.snapToGrid(container.width   - child.marginLeft - child.marginRight);
				}
				if (child.preferredHeight == -1) {
					height = Screen.snapToGrid(container.height  - child.marginTop  - child.marginBottom);
				}

				// The location of the child is determined by the size.
				double childX = x - width  / 2;
				double childY = y - height / 2;

				// With a time offset, position goes through setValue instead of the x and y
				// fields; size below is always written directly.
				if (Animator.hasTimeOffset()) {
					child.setValue("x", new Double(childX));
					child.setValue("y", new Double(childY));
				}
				else {
					child.x = childX;
					child.y = childY;
				}

				// The width of the child is used as its preferred size.
				child.width  = width;
				child.height = height;

				// Use this width and height for layout and repainting.
				child.performLayout();
			}
		}
	}

	/**
	 * Directions 1 and 4 pick the previous child and 2 and 8 the next; returns null past either
	 * end or for any other direction. With no current view the index is -1, so "next" gives the
	 * first child and "previous" gives null.
	 */
	public final View chooseChild(View container, View current, int dir) {
		Vector children = container.getSubViews();
		int currentIndex = -1;

		if(current != null) {
			currentIndex = children.indexOf(current);
		}

		switch(dir) {
		// previous child
		case 1:
		case 4:
			if (currentIndex > 0) {
				return (View)children.elementAt(currentIndex - 1);
			}
			break;
		// next child
		case 2:
		case 8:
			if (currentIndex < children.size() - 1) {
				return (View)children.elementAt(currentIndex + 1);
			}
			break;
		default:
			break;
		}
		return null;
	}
}
