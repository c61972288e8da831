package unnamed;

/**
 * Appends a new tab to the end of the tab controller
 */
final class AddTabItemFunction implements Function {

    /**
     * Constructor
     */
    AddTabItemFunction() {
    }

    /**
     * Apply this function to the arguments passed in the given context
     * @param context the context containing the arguments
     * @param argCount the number of arguments on the stack
     * @return the number of return values on the stack 
     */
    public final int call(FunctionContext context, int argCount) {
        if (4 == argCount) {
            TabControllerView tabController = (TabControllerView) context.getValue(0);
            String title = (String) context.getValue(1);
            String image = (String) context.getValue(2);
            View cardView = (View) context.getValue(3);

            tabController.addTab(title, image, cardView);
        } else {
            throw new IllegalArgumentException("Wrong number of arguments, expecting self, image, title, view");
        }
        return 0;
    }
}
