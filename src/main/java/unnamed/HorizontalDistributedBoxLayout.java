package unnamed;

import java.util.Vector;

/**
 * A layout that arranges the children of a view side by side, horizontally,
 * and centers each child vertically when it fits.
 */
public final class HorizontalDistributedBoxLayout implements ContainerLayout {

    /**
     * Layouts the given view, i.e. performs the function of this LayoutManager.
     *
     * @param view the view.
     */
    public final void layout(View view) {
        Vector children = view.getSubViews();
        if (children != null) {
            /* First compute the width that results from laying out the
             * children side-by-side, including their margins.
             */
            double marginRight = 0;
            double marginLeft = 0;
            double offsetX = 0;
            int size = children.size();
            for (int i = 0; i < size; i++) {
                View child = (View) children.elementAt(i);
                marginLeft = Screen.snapToGrid(child.getMarginLeft());
                if (marginRight < marginLeft) {
                    marginRight = marginLeft; // The wider one of those should apply
                }
                offsetX += marginRight + child.preferredWidth;
                marginRight = Screen.snapToGrid(child.getMarginRight());
            }

            // Also add the last 'marginRight' measure
            offsetX = offsetX + marginRight;
            marginRight = 0;

            double totalMarginWidth = view.width - offsetX; // The difference between the width of the
            double margin;                                  // parent and the width of the children.

            // Leftover width is shared equally and added to each child. For example, width 100,
            // content 70 and 3 children makes each child 10 wider. Negative leftover clamps to 0,
            // so children keep their preferred width and may overflow. With no children, the
            // double division does not throw and neither loop runs.
            if ((margin = totalMarginWidth / size) < 0) {
                margin = 0;
            }

            offsetX = 0;
            for (int i = 0; i < size; i++) {
                View child = (View) children.elementAt(i);
                double lastWidth = child.width;
                double lastHeight = child.height;
                double childHeight = Screen.snapToGrid(child.preferredHeight);
                // A preferred size of -1 means fill the view in that axis, without the extra
                // share. The test uses the unsnapped preferred value.
                if (-1 == child.preferredHeight) {
                    childHeight = Screen.snapToGrid(view.height);
                }
                double childWidth = Screen.snapToGrid(child.preferredWidth + margin);
                if (-1 == child.preferredWidth) {
                    childWidth = Screen.snapToGrid(view.width);
                }
                marginLeft = Screen.snapToGrid(child.getMarginLeft());
                if (marginRight < marginLeft) {
                    marginRight = marginLeft;
                }
                offsetX += marginRight;
                child.x = offsetX;
                child.width = childWidth;
                offsetX += childWidth;
                marginRight = Screen.snapToGrid(child.getMarginRight());
                double marginTop = Screen.snapToGrid(child.getMarginTop());
                double marginBottom = Screen.snapToGrid(child.getMarginBottom());
                double offsetY = marginTop;
                // A child too tall for its margins is shrunk to fit and placed at marginTop.
                // Otherwise it is centred and its vertical margins are ignored, e.g. height 50 and
                // child 20 give y=15.
                if (childHeight + marginTop + marginBottom > view.height) {
                    childHeight = view.height - marginTop - marginBottom; // Doesn't fit. Use remaining space.
                } else {
                    // NOTE: We are just centering the control vertically within the component. This can be changed to
                    // another placement if needed (top, bottom, etc.)
                    offsetY = (view.height - childHeight) / 2;
                }
                // A LayoutManager is allowed to change the bounds and position of the view
                child.height = childHeight;
                child.y = offsetY;
                
                if (child.layoutNeeded || child.width != lastWidth || child.height != lastHeight) {
	                /* The child needs a new layout. */
	                child.performLayout();
                }
            }
            /*
             * Update the preferred width when the view sizes to its content.
             */
            if (view.resizeToContent && offsetX + marginRight != view.preferredWidth) {
                view.preferredWidth = offsetX + marginRight;
                view.invalidateLayout();
            }
        }
    }

    /**
     * Finds the previous or next sibling of the given view.
     *
     * @param parent the parent view.
     * @param child the child for which to find the sibling.
     * @param type 4 for the previous sibling, 8 for the next one.
     * @return the sibling, or null if there is none.
     */
    public final View chooseChild(View parent, View child, int type) {
        Vector components = parent.getSubViews();
        // With a null or unknown child, index stays -1. Type 8 then returns the first child, and
        // type 4 returns null.
        int index = -1;
        if (child != null) {
            index = components.indexOf(child);
        }
        switch (type) {
        case 4:
            if (index > 0) {
                return (View) components.elementAt(index - 1);
            }
            break;
        case 8:
            if (index < components.size() - 1) {
                return (View) components.elementAt(index + 1);
            }
            break;
        }
        return null;
    }
}
