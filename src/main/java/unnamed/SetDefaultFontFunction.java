/*
 * Script function that sets FontManager's default font from a name, style, size and cache flag. A
 * fifth numeric argument optionally recolours that font. Fewer than four arguments throw.
 */
package unnamed;

final class SetDefaultFontFunction implements Function
{
    public int call (FunctionContext ctx, int numArgs)
    {
        if (numArgs < 4) {
            throw new RuntimeException ("Incorrect number of arguments, expecting 3 or 4 arguments: fontname, size, cache, optional color");
        } else {
            final String fontName,fontStyle;
            final double fontSize;
            final Boolean cached;
            int color = 0;

            fontName = (String)ctx.getValue(0);
            fontStyle = (String)ctx.getValue(1);
            fontSize = ((Double) ctx.getValue(2)).doubleValue();
            cached = (Boolean) ctx.getValue(3);

            // The colour arrives as a Double and is truncated to an int. A value of 0 counts as no
            // colour, so the plain font is kept.
            if(numArgs >= 5)
                color = ((Double) ctx.getValue(4)).intValue();

            final FontManager fm = FontManager.instance;
            fm.defaultFont = fm.getFont(fontName, fontStyle, fontSize, cached);
            if(color != 0)
            {
                fm.defaultFont = fm.defaultFont.deriveColoredInstance(color);
            }
        }

        return 0;
    }
}
