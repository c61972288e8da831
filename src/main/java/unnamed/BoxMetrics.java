package unnamed;

public interface BoxMetrics {
  double getPaddingLeft();

  double getPaddingRight();

  double getPaddingTop();

  double getPaddingBottom();

  double getMinimumWidth();

  double getMinimumHeight();

  Picture getStretchedInstance(double width, double height);
}
