/*
 * Runs when the connection is lost. Unless the manager's state is 2, it calls the manager's
 * delegate closure if one is set, and otherwise shows a one-button alert built from the manager's
 * connect message texts.
 */
package unnamed;

final class ConnectionLostTask implements Runnable {
    private final SocketConnectionManager owner;
    
    ConnectionLostTask(final SocketConnectionManager owner) {
        this.owner = owner;
    }
    
    public final void run() {
        if (SocketConnectionManager.getState(this.owner) != 2 && null != SocketConnectionManager.getDelegate(this.owner)) {
            this.owner.callClosure(SocketConnectionManager.getDelegate(this.owner));
        }
        // State and delegate are read again here rather than using an else, so this test sees any
        // change the closure above made.
        if (SocketConnectionManager.getState(this.owner) != 2 && null == SocketConnectionManager.getDelegate(this.owner)) {
            final AlertView alertView = new AlertView();
            alertView.addButton(SocketConnectionManager.getConnectMessageButton(this.owner));
            alertView.titleLabel.setText(SocketConnectionManager.getConnectMessageTitle(this.owner));
            alertView.messageLabel.setText(SocketConnectionManager.getConnectMessage(this.owner));
            alertView.show();
        }
    }
}
