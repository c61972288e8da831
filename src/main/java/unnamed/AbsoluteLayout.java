/*
 * Lays out a view's children without moving them. Each child with a preferred width or height
 * takes it, and only children whose size changed or that are marked as needing layout lay out
 * their own contents.
 */
package unnamed;

import java.util.Vector;

/**
 * Leaves the items where the script put them; sizes them to their preferred sizes where set.
 */
public final class AbsoluteLayout implements ContainerLayout {
  public final void layout(final View object) {
    final Vector objects = object.getSubViews();

    if (objects != null) {
      for (int i = 0; i < objects.size(); i++) {
        final View _object = (View) objects.elementAt(i);
        final double orgWidth = _object.width, orgHeight = _object.height;

        // -1.0 marks a preferred size as unset, and the current size is kept.
        if (-1.0 != _object.preferredWidth) {
          _object.width = _object.preferredWidth;
        }
        if (-1.0 != _object.preferredHeight) {
          _object.height = _object.preferredHeight;
        }
        if (_object.layoutNeeded || _object.width != orgWidth || _object.height != orgHeight) {
          _object.performLayout();
        }
      }
    }
  }

  public final View chooseChild(final View object, final View subobject, final int direction) {
    return SiblingFinder.instance.chooseChild(object, subobject, direction);
  }
}
