/*
 * Script function that takes one View, calls invalidateLayout on it and returns no values.
 */
package unnamed;

/**
 * Used to invalidate a view.
 */
final class NeedsLayoutFunction implements Function 
{
    public final int call(FunctionContext fc, int argc)
    {
        if(argc == 1) 
        {
			View view = (View)fc.getValue(0);
			view.invalidateLayout();
            return 0;
        }
        else
            throw new RuntimeException("Incorrect number of arguments, expecting only 'self'"); 
    }
}
