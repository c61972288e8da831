/*
 * Script function that moves a scroll view's content back to the origin and repaints; it accepts
 * only the view itself as its argument.
 */
package unnamed;

final class ScrollToTopFunction implements Function {
  public final int call(final FunctionContext context, final int argCount) {
    final ScrollView self = (ScrollView) context.getValue(0);
    if (argCount == 1) {
      // UPDATE PROPERTIES HERE!
      if (self.content != null) {
        self.content.y = 0;
        self.content.x = 0;
      }

      // Update!
      self.repaintIfAttached();
    }
    else {
      throw new RuntimeException("Incorrect number of arguments, expecting only 'self'");
    }

    return 0;
  }
}
