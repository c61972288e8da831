package unnamed;

import java.util.Vector;

/**
 * KeyboardManager:addKeyboardView(view, constraint, ...): registers a KeyboardView for the
 * given input constraints (0 any, 1 e-mail, 2 numeric, 3 phone number).
 */
final class AddKeyboardViewFunction implements Function {
	public final int call(FunctionContext context, int argCount) {
		int index = context.getValue(0) instanceof KeyboardManager ? 1 : 0;
		if (argCount <= index) {
			throw new RuntimeException("Incorrect number of arguments, expecting a KeyboardView and its input constraints");
		}
		KeyboardLayout layout = (KeyboardLayout)context.getValue(index);
		Vector constraints = new Vector();
		for (int i = index + 1; i < argCount; i++) {
			constraints.addElement(new Integer(((Double)context.getValue(i)).intValue()));
		}
		KeyboardManager.getInstance().addLayout(new LayoutEntry(layout, constraints));
		return 0;
	}
}
