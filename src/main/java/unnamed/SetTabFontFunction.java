/*
 * Script function that reads a TabControllerView and four further arguments, two strings, a number
 * and a Boolean, and passes them to setTabFont.
 */
package unnamed;

final class SetTabFontFunction implements Function {
    public final int call(final FunctionContext functionContext, final int argCount) {
        final TabControllerView tabControllerView = (TabControllerView)functionContext.getValue(0);
        // Five or more arguments pass; any past the fifth are not read.
        if (argCount >= 5) {
            tabControllerView.setTabFont((String)functionContext.getValue(1), (String)functionContext.getValue(2), ((Double)functionContext.getValue(3)).doubleValue(), (Boolean)functionContext.getValue(4));
            return 0;
        }
        throw new RuntimeException("Incorrect number of arguments, expecting 4 arguments: destination, fontname, size, cache");
    }
}
