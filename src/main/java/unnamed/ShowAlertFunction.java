/*
 * Script function behind Alert's show: its one argument is the AlertView itself, which it shows,
 * returning no values; other counts throw.
 */
package unnamed;

final class ShowAlertFunction implements Function {
    public final int call(final FunctionContext functionContext, final int argCount) {
        if (argCount == 1) {
            final AlertView alertView = (AlertView)functionContext.getValue(0);
            alertView.show();
            return 0;
        }
        else {
            throw new RuntimeException("Incorrect number of arguments, expecting none");
        }
    }
}
