package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks the multiplexer to open a channel to a service of a project.
 * The server answers on the control channel with type 0 (opened, with the
 * channel id) or type 2 (refused), see SocketConnectionManager.run.
 * The request payload is not fixed by the rest of the code; it is chosen here
 * to mirror the server's type-2 answer: byte 0, UTF service, UTF project.
 */
final class SendRequestTask extends Command {
	private final SocketConnectionManager owner;
	private final String service;
	private final String project;
	private final ChannelListener listener;

	SendRequestTask(SocketConnectionManager owner, String service, String project, ChannelListener listener) {
		this.owner = owner;
		this.service = service;
		this.project = project;
		this.listener = listener;
	}

	public final void execute() {
		// Sends only when the owner's state is 2. Otherwise the request is dropped with a log line
		// and no entry is registered.
		if (SocketConnectionManager.getState(owner) == 2) {
			synchronized (SocketConnectionManager.getServices(owner)) {
				// The entry, with id -1, is stored before the request is written, so it already
				// exists when a reply arrives.
				SocketConnectionManager.getServices(owner).put(service, new ResourceEntry(-1, listener, service));
			}
			try {
				ByteArrayOutputStream payload = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(payload);
				dos.write(0);
				dos.writeUTF(service);
				dos.writeUTF(project);
				dos.flush();
				byte[] body = payload.toByteArray();
				DataOutputStream output = SocketConnectionManager.getOutput(owner);
				// The length counts the channel int plus the body; channel 0 is the control
				// channel. For example, service "a" and project "b" give a 7-byte body, a length
				// of 11 and 15 bytes sent.
				output.writeInt(4 + body.length);
				output.writeInt(0);
				output.write(body);
				output.flush();
				SocketConnectionManager.addBytesSent(owner, 8 + body.length);
			} catch (IOException ex) {
				System.out.println("Error: " + ex.getMessage());
				ex.printStackTrace();
			}
		} else {
			System.out.println("Opening a channel while not connected!");
		}
	}
}
