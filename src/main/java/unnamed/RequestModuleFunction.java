package unnamed;

final class RequestModuleFunction implements Function {
    public final int call(final FunctionContext functionContext, final int n) {
        // Three or four arguments. The optional fourth, a callback handle, is registered as a
        // listener for the module name before loadModule runs.
        if (3 != n && 4 != n) {
            throw new RuntimeException("Incorrect number of arguments, expecting string destination, string modulename, boolean cache, and optional callback");
        }
        final String value = (String)functionContext.getValue(0);
        final String value2 = (String)functionContext.getValue(1);
        final Boolean booleanValue = (Boolean)functionContext.getValue(2);
        if (4 == n) {
            ModuleManager.addListener(value2, (Handle)functionContext.getValue(3));
        }
        // The load result is pushed as a Boolean either way.
        if (ModuleManager.loadModule(value, value2, booleanValue)) {
            functionContext.push(Boolean.TRUE);
            return 1;
        }
        functionContext.push(Boolean.FALSE);
        return 1;
    }
}
