/*
 * Script function that takes exactly one argument, a URL string, and asks the platform device to
 * open it. It pushes Boolean.TRUE or FALSE for the outcome and returns 1 for that single pushed
 * value.
 */
package unnamed;

final class OpenUrlFunction implements Function
{
    public int call (FunctionContext ctx, int numArgs)
    {
        if (1 != numArgs) {
            throw new RuntimeException ("Incorrect number of arguments, expecting URL");
        } else {
            final String url = (String) ctx.getValue(0);
    
            if (PlatformServices.getInstance().getDevice().openUrl(url)) {
                ctx.push(Boolean.TRUE);
            } else {
                ctx.push(Boolean.FALSE);
            }
    
            return 1;
        }
    }
}
