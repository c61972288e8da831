package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** SMUX framing of SocketConnectionManager against a server played by the test. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmuxTest {
	/**
	 * All tests share one accepted socket and a manager whose state carries over, so they run in
	 * name order. f_ comes last because it closes the server.
	 */
	static ServerSocket server;
	static Socket socket;
	static DataInputStream in;
	static DataOutputStream out;

	/** Records what the manager tells it; one buffer of the given size at a time. */
	static class Listener implements ChannelListener {
		final int size;
		final List<String> events = new ArrayList<>();
		final List<byte[]> filled = new ArrayList<>();
		Buffer buffer;

		Listener(int size) { this.size = size; }
		public synchronized void onClosed(String name) { events.add("closed " + name); }
		public synchronized void onOpened(String name) { events.add("opened " + name); }
		public synchronized void onRefused(String name) { events.add("refused " + name); }
		public synchronized void onReconnected() { events.add("reconnected"); }
		/**
		 * The filled buffer is handed over and dropped, so the next getReceiveBuffer allocates a
		 * fresh one of the same size.
		 */
		public synchronized void onDataReceived(String name) { filled.add(buffer.data); buffer = null; }
		/**
		 * Returns the same buffer until it has been filled, whatever frameLength is asked for.
		 */
		public synchronized Buffer getReceiveBuffer(int frameLength) {
			if (buffer == null) {
				buffer = new Buffer(size);
			}
			return buffer;
		}
	}

	@BeforeClass
	public static void connect() throws Exception {
		// Port 0 lets the system pick a free port.
		server = new ServerSocket(0);
		NetTestSupport.start(server.getLocalPort());
	}

	@AfterClass
	public static void disconnect() throws IOException {
		NetTestSupport.stop();
		server.close();
	}

	static void accept() throws IOException {
		// Called on the first open and after a reconnect. Each new connection must start with this
		// one-byte frame on channel 0.
		socket = server.accept();
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
		assertArrayEquals("hello", new byte[] {3}, readFrame(0));
	}

	/** A client frame: its length counts the channel id. */
	static byte[] readFrame(int channel) throws IOException {
		// The client's length includes the 4-byte channel id: a 5-byte payload arrives with length
		// 9.
		byte[] payload = new byte[in.readInt() - 4];
		assertEquals(channel, in.readInt());
		in.readFully(payload);
		return payload;
	}

	/** A server frame: its length counts the payload only. */
	static void sendFrame(int channel, byte[] payload) throws IOException {
		// The server's length excludes the channel id: a 5-byte payload goes out with length 5.
		out.writeInt(payload.length);
		out.writeInt(channel);
		out.write(payload);
		out.flush();
	}

	/**
	 * One type byte, then each Integer as 4 big-endian bytes and each String in writeUTF form
	 * (2-byte length, then modified UTF-8).
	 */
	static byte[] control(int type, Object... fields) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.write(type);
		for (Object field : fields) {
			if (field instanceof Integer) data.writeInt((Integer) field); else data.writeUTF((String) field);
		}
		return bytes.toByteArray();
	}

	/** The client asks for the service; the server reads the request and answers it. */
	static Listener open(String service, int size, int channel) throws Exception {
		Listener listener = new Listener(size);
		SocketConnectionManager.getInstance().sendRequest(service, "project", listener);
		if (socket == null) {
			accept();
		}
		DataInputStream request = new DataInputStream(new ByteArrayInputStream(readFrame(0)));
		// A request is type 0, followed by the service and the project.
		assertEquals(0, request.read());
		assertEquals(service, request.readUTF());
		assertEquals("project", request.readUTF());
		// A positive channel answers type 0 with the channel and the service. Channel 0 makes the
		// answer a refusal, type 2, with the project and the service.
		sendFrame(0, channel > 0 ? control(0, channel, service) : control(2, "project", service));
		return listener;
	}

	@Test
	public void a_frameSplitAcrossReads() throws Exception {
		Listener listener = open("split", 8, 1);
		assertTrue(NetTestSupport.await(() -> listener.events.contains("opened split")));
		// One 8-byte frame is written in two parts 200 ms apart. The manager must wait for the
		// rest instead of delivering 3 bytes.
		out.writeInt(8);
		out.writeInt(1);
		out.write(new byte[] {1, 2, 3});
		out.flush();
		Thread.sleep(200);
		out.write(new byte[] {4, 5, 6, 7, 8});
		out.flush();
		assertTrue(NetTestSupport.await(() -> listener.filled.size() == 1));
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, listener.filled.get(0));
	}

	@Test
	public void b_bufferSpanningFramesAndFrameFillingTwoBuffers() throws Exception {
		// With 6-byte buffers, frames of 4 and 8 bytes fill two buffers: 1–4 plus 5–6, then 7–12.
		Listener listener = open("span", 6, 2);
		sendFrame(2, new byte[] {1, 2, 3, 4});
		sendFrame(2, new byte[] {5, 6, 7, 8, 9, 10, 11, 12});
		assertTrue(NetTestSupport.await(() -> listener.filled.size() == 2));
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, listener.filled.get(0));
		assertArrayEquals(new byte[] {7, 8, 9, 10, 11, 12}, listener.filled.get(1));
	}

	@Test
	public void c_openRefused() throws Exception {
		Listener listener = open("refused", 4, 0);
		assertTrue(NetTestSupport.await(() -> listener.events.contains("refused refused")));
		// A refusal is reported alone, with no opened or closed event.
		assertEquals(List.of("refused refused"), listener.events);
	}

	@Test
	public void d_closedByClientAndByServer() throws Exception {
		Listener mine = open("mine", 4, 3);
		Listener theirs = open("theirs", 4, 4);
		assertTrue(NetTestSupport.await(() -> theirs.events.contains("opened theirs")));
		SocketConnectionManager.getInstance().closeConnection("mine");
		// Closing from the client sends control type 1 with the channel id.
		assertArrayEquals(control(1, 3), readFrame(0));
		assertTrue(NetTestSupport.await(() -> mine.events.contains("closed mine")));
		sendFrame(0, control(1, 4));
		assertTrue(NetTestSupport.await(() -> theirs.events.contains("closed theirs")));
	}

	@Test
	public void d2_serverClosesAChannelWhoseNameWasOpenedAgainAndRefused() throws Exception {
		Listener first = open("again", 4, 7);
		assertTrue(NetTestSupport.await(() -> first.events.contains("opened again")));
		Listener second = open("again", 4, 0);
		assertTrue(NetTestSupport.await(() -> second.events.contains("refused again")));
		// The close for channel 7 must reach the first listener, even though the same name was
		// refused for a second one.
		sendFrame(0, control(1, 7));
		assertTrue(NetTestSupport.await(() -> first.events.contains("closed again")));
		// the connection stays: the next channel opens on the same socket
		Listener after = open("after", 4, 8);
		assertTrue(NetTestSupport.await(() -> after.events.contains("opened after")));
	}

	@Test
	public void e_connectionLostThenReconnected() throws Exception {
		Listener listener = open("lost", 4, 5);
		assertTrue(NetTestSupport.await(() -> listener.events.contains("opened lost")));
		// Dropping the socket must close the open channels. The manager then reconnects, and
		// accept() takes the new connection and its first frame.
		socket.close();
		assertTrue(NetTestSupport.await(() -> listener.events.contains("closed lost")));
		accept();
		assertTrue(NetTestSupport.await(() -> listener.events.contains("reconnected")));
		assertEquals("CONNECTED", SocketConnectionManager.getInstance().getProperty("state"));
	}

	@Test
	public void f_lostConnectionToldToTheDelegate() throws Exception {
		// The manager is exposed as a global so the script can set its delegate.
		ScriptClass.vm.getGlobals().setValue("SocketConnectionManager", SocketConnectionManager.getInstance());
		UiTestSupport.run("SocketConnectionManager.delegate = function() lostState = SocketConnectionManager.state end");
		Listener listener = open("gone", 4, 6);
		assertTrue(NetTestSupport.await(() -> listener.events.contains("opened gone")));
		// With the server gone the reconnect cannot succeed, so the delegate sees the CONNECTING
		// state.
		server.close();
		socket.close();
		// The delegate runs from the event queue, so the queue is pumped until lostState is set,
		// for at most 150 × 100 ms.
		for (int i = 0; i < 150 && ScriptClass.vm.getGlobals().getValue("lostState") == null; i++) {
			UiTestSupport.runQueue(100);
		}
		assertEquals("CONNECTING", ScriptClass.vm.getGlobals().getValue("lostState"));
	}
}
