/*
 * Lays out a view's subviews in a row, each at its preferred size snapped to the screen grid. A
 * preference of -1 means the container's own size. The gap between neighbours is the larger of the
 * two adjoining margins, and a resizeToContent container takes the row's total width as its
 * preferred width.
 */
package unnamed;

import java.util.Vector;

/**
 * Places the items side by side from left to right at their preferred widths. Items higher than
 * ourselves are limited, the others are centered vertically.
 */
public final class HorizontalBoxLayout implements ContainerLayout {
  public final void layout(final View object) {
    final Vector objects = object.getSubViews();

    if (objects != null) {
      double _x = 0.0, reservedRight = 0.0;
      for (int i = 0; i < objects.size(); i++) {
        final View _object = (View) objects.elementAt(i);
        final double orgWidth = _object.width, orgHeight = _object.height;

        double subWidth = -1.0 == _object.preferredWidth ? object.width : _object.preferredWidth;
        subWidth = Screen.snapToGrid(subWidth);
        double subHeight = -1.0 == _object.preferredHeight ? object.height : _object.preferredHeight;
        subHeight = Screen.snapToGrid(subHeight);

        // Adjacent margins collapse: a right margin of 4 on the previous item and a left margin of
        // 6 leave a gap of 6, not 10.
        double reservedLeft = Screen.snapToGrid(_object.getMarginLeft());
        if (reservedRight < reservedLeft) {
          reservedRight = reservedLeft;
        }
        _x += reservedRight;
        reservedRight = Screen.snapToGrid(_object.getMarginRight());

        double reservedTop = Screen.snapToGrid(_object.getMarginTop());
        double reservedBottom = Screen.snapToGrid(_object.getMarginBottom());
        double _y = reservedTop;
        // Take height 100 with margins of 5 above and below. A 100-high item needs 110, so it
        // becomes 90 high at y 5. A 40-high item is centered at y 30, and its margins are ignored.
        if (subHeight + reservedTop + reservedBottom > object.height) {
          subHeight = object.height - reservedTop - reservedBottom;
        }
        else {
          _y = (object.height - subHeight) / 2;
        }

        // With a time offset, the new geometry is passed through setValue by property name instead
        // of being written to the fields.
        if (Animator.hasTimeOffset()) {
          _object.setValue("x", new Double(_x));
          _object.setValue("y", new Double(_y));
          _object.setValue("width", new Double(subWidth));
          _object.setValue("height", new Double(subHeight));
        }
        else {
          _object.x = _x;
          _object.y = _y;
          _object.width = subWidth;
          _object.height = subHeight;
        }
        _x += subWidth;

        // A child is laid out again only when it is flagged or its size changed.
        if (_object.layoutNeeded || _object.width != orgWidth || _object.height != orgHeight) {
          _object.performLayout();
        }
      }

      // The total includes the last item's right margin.
      if (object.resizeToContent && _x + reservedRight != object.preferredWidth) {
        object.preferredWidth = _x + reservedRight;
        object.invalidateLayout();
      }
    }
  }

  public final View chooseChild(final View object, final View subobject, final int direction) {
    return SiblingFinder.instance.chooseChild(object, subobject, direction);
  }
}
