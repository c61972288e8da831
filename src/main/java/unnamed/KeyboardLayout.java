/*
 * Script-visible view class "KeyboardView" whose only script function, new, builds an instance
 * from no arguments. The constructor touches KeyboardManager's shared instance and turns off
 * clipping. After normal View handling, dispatchEvent captures or releases input for Point events
 * by their kind, then consumes every Point still unconsumed.
 */
package unnamed;

public class KeyboardLayout extends View {
    private static Class keyboardClass;
    
    public KeyboardLayout() {
        super("KeyboardView");
        KeyboardManager.getInstance();
        this.clipView = false;
    }
    
    /**
     * A Point of kind 0 makes this view the capture target and kind 1 releases it. For these and
     * any other kind, a Point that is still unconsumed is consumed afterwards.
     */
    public final void dispatchEvent(final ReusableObject reusableObject) {
        super.dispatchEvent(reusableObject);
        if (reusableObject instanceof Point && !reusableObject.isConsumed()) {
            final Point point = (Point)reusableObject;
            if (point.kind == 0) {
                EventLoop.setCaptureTarget(this);
            }
            else if (point.kind == 1) {
                EventLoop.releaseCaptureTarget(this);
            }
        }
        if (reusableObject instanceof Point && !reusableObject.isConsumed()) {
            reusableObject.consume();
        }
    }
    
    public static void register() {
        ScriptClass.registerClass("KeyboardView", keyboardClass == null ? (keyboardClass = KeyboardLayout.class) : keyboardClass);
        ScriptClass.extendClass("View");
        final NewKeyboardViewFunction f = new NewKeyboardViewFunction();
        ScriptClass.addFunction("new", f);
        ScriptClass.commitClass();
    }
    
    private static Class loadClass(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    public static final class NewKeyboardViewFunction implements Function {
        public final int call(final FunctionContext functionContext, final int n) {
            // Returns 1 because it pushes one value, the new view, onto the script stack.
            if (n == 0) {
                final KeyboardLayout keyboardComponent = new KeyboardLayout();
                functionContext.push(keyboardComponent);
                return 1;
            }
            else {
                throw new RuntimeException("Incorrect number of arguments");
            }
        }
    }
}
