package unnamed;

import java.io.IOException;

/**
 * Opens socket connections to the server.
 */
public interface SocketFactory {
	public DataConnection open(String host, int port) throws IOException;
}
