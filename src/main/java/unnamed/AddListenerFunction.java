/*
 * Script function taking exactly two arguments, a model controller and a listener handle, and
 * appending the handle to the controller's listener list; it returns 0.
 */
package unnamed;

import java.util.Vector;

final class AddListenerFunction implements Function {

    public final int call(FunctionContext context, int numArgs) {
        int index = 0;
        if (numArgs == 2) {

            ModelController me = (ModelController) context.getValue(index++);
            Handle listener = (Handle) context.getValue(index++);
            // The list is created on first use, and a handle added twice is kept twice.
            if (me.listeners == null) {
                me.listeners = new Vector();
            }
            me.listeners.addElement(listener);

            return 0;
        }

        throw new RuntimeException("Incorrect number of arguments, expecting <" +
            "listener>");
    }
}
