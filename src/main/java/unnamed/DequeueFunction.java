package unnamed;

import java.util.Vector;

/**
 * Dequeue a reusable view
 */
final class DequeueFunction implements Function {

    /**
     * Constructor
     */
    DequeueFunction() {
    }

    /**
     * Apply this function to the arguments passed in the given context
     * @param context the context containing the arguments
     * @param argCount the number of arguments on the stack
     * @return the number of return values on the stack
     */
    public final int call(FunctionContext context, int argCount) {
        if (argCount == 2) {
            TableView table = (TableView) context.getValue(0);
            String reuseID = (String) context.getValue(1);
            
            Vector cellCache = (Vector)table.reusableViews.get(reuseID);
            
            View reusableView = null;

            if (cellCache != null && cellCache.size() > 0) {
                reusableView = (View)cellCache.elementAt(0);
                cellCache.removeElementAt(0);
            }

            if (null != reusableView) {
                context.push(reusableView);
            } else {
                context.push(null);
            }
        } else {
            throw new RuntimeException(
               "Incorrect number of arguments, " +
               "expecting 'self' and dequeue id"
            );
        }
        return 1;
    }

}
