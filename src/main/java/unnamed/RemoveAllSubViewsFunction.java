/*
 * Script function whose only argument is the view itself. It clears all of that view's subviews
 * and returns 0, pushing no result.
 */
package unnamed;

final class RemoveAllSubViewsFunction implements Function
{
    public int call (FunctionContext ctx, int numArgs)
    {
        if (numArgs != 1) {
            throw new RuntimeException ("Incorrect number of arguments, expecting only 'self'");
        } else {
            View self = (View) ctx.getValue(0);
            self.removeAllSubViews();
            return 0;
        }
    }
}
