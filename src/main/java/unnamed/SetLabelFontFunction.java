/*
 * Script function that sets a label's font from positional arguments: target label, font name, a
 * second string, numeric size and a Boolean flag.
 */
package unnamed;

final class SetLabelFontFunction implements Function {
    SetLabelFontFunction() {
    }

    public final int call(FunctionContext context, int arguments) {
        LabelView view = (LabelView)context.getValue(0);

        // Requires at least five values, with the label at index 0 followed by four more, which is
        // why the message counts four. A value of the wrong type throws ClassCastException.
        if(arguments >= 5) {
            view.setFontSpec((String)context.getValue(1), (String)context.getValue(2), ((Double)context.getValue(3)).doubleValue(), (Boolean)context.getValue(4));
            return 0;
        } else {
            throw new RuntimeException("Incorrect number of arguments, expecting 4 arguments: destination, fontname, size, cache");
        }
    }
}
