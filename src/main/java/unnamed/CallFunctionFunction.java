/*
 * Script function taking exactly two arguments, a destination string and a table handle, and
 * passing them to Cache.callFunction; it returns no values, and any other count throws.
 */
package unnamed;

final class CallFunctionFunction implements Function {
    public final int call(final FunctionContext functionContext, final int n) {
        if (n == 2) {
            final String destination = (String)functionContext.getValue(0);
            final Handle handle = (Handle)functionContext.getValue(1);
            Cache.getInstance().callFunction(destination, handle);
            return 0;
        }
        throw new RuntimeException("Incorrect number of arguments, expecting <destination>,<table>");
    }
}
