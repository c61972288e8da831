package unnamed;

final class ResetOriginFunction implements Command2 {
  public final int call(final FunctionContext context, final int pointer) {
    final Widget self = (Widget) context.getValue(0);
    if (pointer == 1) {
      // UPDATE PROPERTIES HERE!
      self.frame.y = 0;
      self.frame.x = 0;

      // Update!
      self.refresh();
    }
    else {
      throw new RuntimeException("Incorrect number of arguments, expecting only 'self'");
    }

    return 0;
  }
}
