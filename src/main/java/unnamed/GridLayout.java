package unnamed;

import java.util.Vector;

/**
 * A grid: splits the container into columns x rows equal cells and places the items row by row,
 * each inset by its margins.
 */
public final class GridLayout implements ContainerLayout {
  private final int columns;
  private final int rows;

  public GridLayout(int columns, int rows) {
    // Values below 1 are raised to 1, so the divisions and modulo below never use zero.
    this.columns = columns < 1 ? 1 : columns;
    this.rows = rows < 1 ? 1 : rows;
  }

  public final void layout(final View object) {
    final Vector objects = object.getSubViews();

    if (objects != null) {
      final double cellWidth = object.width / columns;
      final double cellHeight = object.height / rows;
      for (int i = 0; i < objects.size(); i++) {
        final View _object = (View) objects.elementAt(i);
        final double orgWidth = _object.width, orgHeight = _object.height;
        // Items fill row by row. With 3 columns, item 4 is column 1, row 1. Items past columns x
        // rows land below the container.
        final int column = i % columns, row = i / columns;

        // Each cell edge is snapped from an unsnapped multiple, so rounding does not accumulate.
        // With cellWidth 33.3, column 1 spans snap(33.3) to snap(66.6).
        final double left = Screen.snapToGrid(column * cellWidth);
        final double top = Screen.snapToGrid(row * cellHeight);
        final double _x = left + Screen.snapToGrid(_object.getMarginLeft());
        final double _y = top + Screen.snapToGrid(_object.getMarginTop());
        final double subWidth = Screen.snapToGrid((column + 1) * cellWidth) - Screen.snapToGrid(_object.getMarginRight()) - _x;
        final double subHeight = Screen.snapToGrid((row + 1) * cellHeight) - Screen.snapToGrid(_object.getMarginBottom()) - _y;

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

        // A child is laid out again only when flagged or resized.
        if (_object.layoutNeeded || _object.width != orgWidth || _object.height != orgHeight) {
          _object.performLayout();
        }
      }
    }
  }

  /** Previous/next item in the row (4/8), item above/below (1/2). */
  public final View chooseChild(final View object, final View subobject, final int direction) {
    final Vector objects = object.getSubViews();
    if (objects == null || objects.size() == 0) {
      return null;
    }
    if (subobject == null) {
      // With no current child, the choice is delegated to SiblingFinder.instance.
      return SiblingFinder.instance.chooseChild(object, null, direction);
    }
    // A subobject not in the list gives index -1, so direction 2 yields item columns-1 and
    // direction 8 yields item 0.
    final int index = objects.indexOf(subobject);
    int next = -1;
    switch (direction) {
      case 1:
        next = index - columns;
        break;
      case 2:
        next = index + columns;
        break;
      case 4:
        // Left and right stop at the row edge instead of wrapping to the neighbouring row.
        next = index % columns > 0 ? index - 1 : -1;
        break;
      case 8:
        next = index % columns < columns - 1 ? index + 1 : -1;
        break;
    }
    return next >= 0 && next < objects.size() ? (View) objects.elementAt(next) : null;
  }
}
