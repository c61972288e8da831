package unnamed;

/**
 * This class tests for the availability of class files matching custom
 * component names.
 */
public final class CustomControlChecker implements Function {

    /**
     * Tests for the availability of the requested custom control
     */
    public final int call(final FunctionContext locals, final int argCount) {
        
        // The result starts as FALSE, so a missing class pushes false instead of failing the call.
        Boolean result = Boolean.FALSE;
        
        if (argCount == 1) {
            
            final String className = (String)locals.getValue(0);
            
            try {
                // Only whether the lookup succeeds matters; the loaded class object is discarded.
                Class.forName(CUSTOM_PACKAGE + "." + className);
                result = Boolean.TRUE;
            }
            catch (ClassNotFoundException cnfe) {
                System.out.println("Class not found: " + CUSTOM_PACKAGE + "." + className);
                cnfe.printStackTrace();
            }
            
            locals.push(result);
            // One value was pushed onto locals, and that count is returned.
            return 1;
        }
        else {
        
            // Any argument count other than one throws.
            throw new RuntimeException(
                    "Incorrect number of arguments, expecting name of custom control");
        }
    }
    
    /**
     * Package to find a valid class for custom controls.
     */
    private static String CUSTOM_PACKAGE = "com.jallador.m2active.client.custom";
}
