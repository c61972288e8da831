/*
 * Script function that sets a text field's font from a font name, style, size and cache flag, then
 * drops the field's stored layout and repaints the field.
 */
package unnamed;

final class SetTextFieldFontFunction implements unnamed.Function {
	
	public final int call(unnamed.FunctionContext ctx, int nparams) {
		
		unnamed.TextFieldComponent tf = (unnamed.TextFieldComponent)ctx.getValue(0);
		
		// Needs at least five arguments, with the field first; any arguments beyond the fifth are
		// ignored.
		if (nparams >= 5) {
			
			String fontName = (String)ctx.getValue(1);
			String style = (String)ctx.getValue(2);
			double size = ((Double)ctx.getValue(3)).doubleValue();
			Boolean cached = (Boolean)ctx.getValue(4);
			
			tf.font = unnamed.FontManager.instance.getFont(fontName, style, size, cached);
			// Discards the layout computed with the previous font.
			tf.layoutResult = null;
			tf.repaintIfAttached();
			
			return 0;
		} else {
			throw new RuntimeException("Incorrect number of arguments, expecting 4 arguments: destination, fontname, size, cache");
		}

	}

	SetTextFieldFontFunction() {
	}
}
  
/* vim:set ts=4 sw=4 nosi: */
