/*
 * Script function taking host, port and reconnect delay; it configures the shared
 * SocketConnectionManager and its static reconnect delay.
 */
package unnamed;

final class ConfigureConnectionFunction implements Function {
    public final int call(final FunctionContext functionContext, final int n) {
        if (n == 3) {
            final String s = (String)functionContext.getValue(0);
            // Script numbers arrive as Double, so intValue truncates; for example 8080.9 becomes
            // 8080.
            final int port = ((Double)functionContext.getValue(1)).intValue();
            final int reconnectDelay = ((Double)functionContext.getValue(2)).intValue();
            SocketConnectionManager.getInstance().configure(s, port);
            SocketConnectionManager.setReconnectDelay(reconnectDelay);
            return 0;
        }
        throw new RuntimeException("Incorrect number of arguments, expecting host and port");
    }
}
