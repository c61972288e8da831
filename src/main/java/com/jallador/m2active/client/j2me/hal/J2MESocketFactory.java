/*
 * Opens a TCP socket through the MIDP Connector for the given host and port and wraps it as a
 * DataConnection, whose streams and close pass straight to the socket.
 */
package com.jallador.m2active.client.j2me.hal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import unnamed.DataConnection;
import unnamed.SocketFactory;

/**
 * Opens the connection to the server as a MIDP socket.
 */
public class J2MESocketFactory implements SocketFactory {

	public DataConnection open(String host, int port) throws IOException {
		// The final true asks Connector for timeout exceptions on this connection.
		SocketConnection socket = (SocketConnection) Connector.open("socket://" + host + ":" + port, Connector.READ_WRITE, true);
		// DELAY 0 turns off the small-write delay, so each write goes out without waiting to be
		// combined with others; KEEPALIVE 1 turns keep-alive on.
		socket.setSocketOption(SocketConnection.DELAY, 0);
		socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
		return new J2MESocketConnection(socket);
	}

	private static final class J2MESocketConnection implements DataConnection {
		private final SocketConnection socket;

		J2MESocketConnection(SocketConnection socket) {
			this.socket = socket;
		}

		public DataOutputStream openDataOutputStream() throws IOException {
			return socket.openDataOutputStream();
		}

		public DataInputStream openDataInputStream() throws IOException {
			return socket.openDataInputStream();
		}

		public void close() throws IOException {
			socket.close();
		}
	}
}
