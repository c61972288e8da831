package unnamed;

final class NewWithRootControllerFunction implements Command2 {
    public final int call(final FunctionContext functionContext, final int n) {
        if (n == 1) {
            final Form owner = (Form)functionContext.getValue(0);
            final NavigationController navigationController = new NavigationController();
            navigationController.pushPage(owner);
            functionContext.push(navigationController);
            return 1;
        }
        throw new RuntimeException("Incorrect number of arguments, expecting <controllerview>");
    }
}
