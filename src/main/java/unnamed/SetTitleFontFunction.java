/*
 * Script function that takes a navigation controller, font name, style, numeric size and Boolean,
 * applies that font to the controller's title label and returns no values.
 */
package unnamed;

final class SetTitleFontFunction implements Function 
{
    public final int call(FunctionContext fc, int argc)
    {
		NavigationController view = (NavigationController)fc.getValue(0);

        if(argc == 5) 
        {
			java.lang.String fontname = (java.lang.String)fc.getValue(1);
			java.lang.String style = (java.lang.String)fc.getValue(2);
			// The size argument must be a Double; it is unboxed here.
			double size = ((Double)fc.getValue(3)).doubleValue();
			java.lang.Boolean cached = (java.lang.Boolean)fc.getValue(4);
            view.titleLabel.setFontSpec(fontname, style, size, cached);
            return 0;
        }
        else
            throw new RuntimeException("Incorrect number of arguments, expecting 3 arguments: dest, fontname, size"); 
    }
}
