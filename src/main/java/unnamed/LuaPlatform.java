/*
 * Registers a script class "Platform" with one function, openUrl, and finishes it with a single
 * LuaPlatform instance kept in a static field. Every property setter ignores its input, so the
 * class exposes no settable properties.
 */
package unnamed;

public class LuaPlatform extends ScriptClass {
    private static volatile LuaPlatform instance;
    private static Class platformClass;
    
    public static final void register() {
        ScriptClass.registerClass("Platform", platformClass == null ? (platformClass = LuaPlatform.class) : platformClass);
        ScriptClass.addFunction("openUrl", new OpenUrlFunction());
        // The static instance is assigned within the call, so it is already set when finishClass
        // receives it.
        ScriptClass.finishClass(instance = new LuaPlatform());
    }
    
    protected LuaPlatform() {
        super("Platform");
    }
    
    protected final void setBooleanProperty(final String s, final boolean b) {
    }
    
    protected final void setNumericProperty(final String s, final double n) {
    }
    
    protected final void setStringProperty(final String s, final String s2) {
    }
    
    protected final void applyExtraProperty(final String s, final Callback callback) {
    }
    
    protected final void setObjectProperty(final String s, final Object o) {
    }
    
    private static Class loadClass(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
