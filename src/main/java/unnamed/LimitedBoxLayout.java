/*
 * Lays out a view's subviews top to bottom inside the view's own height, and picks the
 * neighbouring child when focus moves. layout places children with collapsed vertical margins and
 * clips the last child it places to the remaining height. It clamps or centres each width, lays
 * out again any child whose size changed, and, when resizeToContent is set, stores the content
 * height as the preferred height. chooseChild steps one place back or forward in the subview list.
 */
package unnamed;

import java.util.Vector;

/**
 * Stacks the items on top of each other until our own height is used up; the
 * last item is limited to the remaining height. If the width of an item is
 * greater than our own width then it will be limited, else it is centered.
 */
public final class LimitedBoxLayout implements ContainerLayout {
  public final void layout(final View object) {
    final double height = object.height;
    final Vector objects = object.getSubViews();

    if (objects != null) {
      final int len = objects.size();
      double _y = 0.0, reservedBottom = 0.0;
      // The loop stops once _y reaches the height, so the children after that keep their old
      // frames.
      for (int i = 0; i < len && _y < height; i++) {
        final View _object = (View) objects.elementAt(i);
        final double orgWidth = _object.width, orgHeight = _object.height;

        double subSize = _object.preferredHeight;
        // A preferred size of -1 means no preference, and the child then takes the full container
        // height; the width below works the same way.
        if (-1.0 == subSize) {
          subSize = Screen.snapToGrid(object.height);
        }
        else {
          subSize = Screen.snapToGrid(subSize);
        }

        double subWidth = _object.preferredWidth;
        if (-1.0 == subWidth) {
          subWidth = Screen.snapToGrid(object.width);
        }
        else {
          subWidth = Screen.snapToGrid(subWidth);
        }

        final double reservedTop = Screen.snapToGrid(_object.getMarginTop());
        // Adjacent margins collapse: the gap is the larger of the previous bottom margin and this
        // top margin. For example, bottom 8 and top 12 give 12, not 20.
        if (reservedBottom < reservedTop) {
          reservedBottom = reservedTop;
        }
        _y += reservedBottom;

        // While Animator has a time offset pending, frame values go through setValue instead of
        // being written directly.
        if (Animator.hasTimeOffset()) {
          _object.setValue("y", new Double(_y));
          // Clips to the remaining height: with height 100, _y 80 and subSize 40, the child gets
          // 20.
          _object.setValue("height", new Double(_y + subSize > height ? height - _y : subSize));
        }
        else {
          _object.y = _y;

          if (_y + subSize > height) {
            _object.height = height - _y;
          }
          else {
            _object.height = subSize;
          }
        }

        // _y advances by the unclipped size, which can pass the height and so ends the loop.
        _y += subSize;

        // Again, calculate margins and center.
        reservedBottom = Screen.snapToGrid(_object.getMarginBottom());
        subSize = subWidth;

        double reservedLeft = Screen.snapToGrid(_object.getMarginLeft());
        double reservedRight = Screen.snapToGrid(_object.getMarginRight());
        double _x = reservedLeft;

        // If the child plus its margins is too wide, it shrinks to fit between the margins and x
        // stays at the left margin. Otherwise it is centred and the margins are ignored, e.g.
        // width 200 and child 100 give x 50.
        if (subSize + reservedRight + reservedLeft > object.width) {
          subSize = object.width - reservedRight - reservedLeft;
        }
        else {
          _x = (object.width - subSize) / 2;
        }

        if (Animator.hasTimeOffset()) {
          _object.setValue("x", new Double(_x));
          _object.setValue("width", new Double(subSize));
        }
        else {
          _object.width = subSize;
          _object.x = _x;
        }

        // Update the object!
        if (_object.layoutNeeded || _object.width != orgWidth || _object.height != orgHeight) {
          // Update!
          _object.performLayout();
        }
      }

      // The preferred height includes the last bottom margin; it and invalidateLayout are touched
      // only when the value actually changes.
      if (object.resizeToContent && _y + reservedBottom != object.preferredHeight) {
        object.preferredHeight = _y + reservedBottom;
        object.invalidateLayout();
      }
    }
  }

  /**
   * Direction 1 picks the previous child and 2 the next; any other value returns null.
   */
  public final View chooseChild(final View object, final View subobject, final int direction) {
    final Vector objects = object.getSubViews();

    int startIndex = -1;

    if (subobject != null) {
      // indexOf gives -1 when subobject is not a child.
      startIndex = objects.indexOf(subobject);
    }

    switch (direction) {
      // previous
      case 1:
        if (startIndex > 0) {
          return (View) objects.elementAt(startIndex - 1);
        }
        break;

      // next
      case 2:
        // With startIndex -1 this returns the first subview if there is one; at the last child it
        // returns null.
        if (startIndex < objects.size() - 1) {
          return (View) objects.elementAt(startIndex + 1);
        }
    }

    return null;
  }
}
