/*
 * Image that can be stretched to a given size and reports its padding and minimum size.
 */
package unnamed;

public interface StretchableBitmap {
  double getPaddingLeft();

  double getPaddingRight();

  double getPaddingTop();

  double getPaddingBottom();

  double getMinimumWidth();

  double getMinimumHeight();

  Picture getStretchedInstance(double width, double height);
}
