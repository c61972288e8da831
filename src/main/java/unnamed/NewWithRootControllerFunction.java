/*
 * Script function taking one Form. It creates a NavigationController with that Form pushed as its
 * first page and returns the controller as its one result; any other argument count throws.
 */
package unnamed;

final class NewWithRootControllerFunction implements Function {
    public final int call(final FunctionContext functionContext, final int argCount) {
        if (argCount == 1) {
            final Form rootController = (Form)functionContext.getValue(0);
            final NavigationController navigationController = new NavigationController();
            navigationController.pushPage(rootController);
            functionContext.push(navigationController);
            return 1;
        }
        throw new RuntimeException("Incorrect number of arguments, expecting <controllerview>");
    }
}
