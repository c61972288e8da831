package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stub.StubServer;

/** The auth branches: AuthManager on the client side, the stub server on the other. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AuthTest {
	static StubServer stub;

	@BeforeClass
	public static void connect() throws Exception {
		stub = new StubServer(Path.of("stubs"), "auth", Set.of("closed"), false);
		// Port 0 takes any free port, which is read back with stub.port().
		stub.start(0);
		NetTestSupport.start(stub.port());
		// Nothing is stored, so a_ starts with no token.
		NetTestSupport.stored.clear();
		// The callbacks set the global authResult that result() polls.
		UiTestSupport.run("AuthenticationManager.authenticationSuccessful = function() authResult = 'success' end\n"
				+ "AuthenticationManager.authenticationFailed = function() authResult = 'failed' end");
	}

	@AfterClass
	public static void disconnect() throws IOException {
		NetTestSupport.stop();
		stub.stop();
	}

	/** A new start: a new AuthManager that reads the stored token, configured as /bootstrap does. */
	static AuthManager start() throws Exception {
		// Resetting the singleton makes getInstance build a manager that reads the stored token
		// again.
		NetTestSupport.setStatic(AuthManager.class, "instance", null);
		// This stops a result from an earlier test being taken as this one's.
		ScriptClass.vm.getGlobals().setValue("authResult", null);
		AuthManager manager = AuthManager.getInstance();
		manager.startAuth("formula1", "auth", "tester");
		return manager;
	}

	/** Runs the queued callbacks until one has set authResult. */
	static Object result() {
		// Up to 50 rounds of runQueue(100).
		for (int i = 0; i < 50 && ScriptClass.vm.getGlobals().getValue("authResult") == null; i++) {
			UiTestSupport.runQueue(100);
		}
		return ScriptClass.vm.getGlobals().getValue("authResult");
	}

	@Test
	public void a_firstStartGetsAndStoresToken() throws Exception {
		AuthManager manager = start();
		assertTrue(NetTestSupport.await(() -> NetTestSupport.stored.containsKey("config/acit")));
		String token = StubServer.tokenFor("tester");
		assertEquals(token, ((Handle) NetTestSupport.stored.get("config/acit")).get("acit"));
		assertEquals(token, manager.getAccessToken());
	}

	@Test
	public void b_secondStartLogsInWithStoredToken() throws Exception {
		AuthManager manager = start();
		assertEquals(StubServer.tokenFor("tester"), manager.getAccessToken());
		manager.login();
		assertEquals("success", result());
		assertTrue(manager.getServerToken().startsWith("server-"));
	}

	@Test
	public void c_tamperedChallengeRefused() throws Exception {
		// Restored in finally so later tests get an untampered challenge.
		stub.tamper = true;
		try {
			AuthManager manager = start();
			manager.login();
			assertEquals("failed", result());
			assertEquals(null, manager.getServerToken());
		} finally {
			stub.tamper = false;
		}
	}

	@Test
	public void d_serverChecksTheAnswer() throws Exception {
		byte[] token = StubServer.tokenFor("tester").getBytes(StandardCharsets.UTF_8);
		// Wrong answer first, then right, each on its own connection.
		for (boolean right : new boolean[] {false, true}) {
			try (Socket socket = new Socket("127.0.0.1", stub.port())) {
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] open = SmuxTest.control(0, "auth", "formula1");
				// Frames sent to the server count the channel int in their length; frames from it
				// do not (see readFrame).
				out.writeInt(4 + open.length);
				out.writeInt(0);
				out.write(open);
				assertEquals(0, readFrame(in)[0]);
				send(out, new ProtoMessage().setUserId("tester")
						.setNonce(new BytesValueMessage().setValue(ByteString.copyFrom(new byte[8]))));
				ProtoMessage challenge = ProtoMessage.parseFrom(CodedInput.newInstance(readMessage(in)));
				byte[] data = challenge.getChallenge().getFirst().toByteArray();
				// The second half of the challenge is HMAC-MD5 of the first under the token, which
				// shows the server knows it.
				assertArrayEquals(StubServer.hmacMd5(token, data), challenge.getChallenge().getSecond().toByteArray());
				byte[] key = challenge.getKeyInfo().getKey().getValue();
				// The answer is HMAC-MD5 of the offered key; a one-byte wrong key must be refused.
				byte[] derived = StubServer.hmacMd5(right ? token : new byte[] {1}, key);
				send(out, new ProtoMessage().setStatus(1).setUserId("tester").setPair(new EnumPairMessage()
						.setFirstType(ByteString.copyFrom(derived)).setSecondType(ByteString.copyFrom(key))));
				ProtoMessage answer = ProtoMessage.parseFrom(CodedInput.newInstance(readMessage(in)));
				assertEquals(right, answer.hasServerToken());
				// Status 1 with a server token when accepted, 3 without one when refused; no new
				// challenge either way.
				assertEquals(right ? 1 : 3, answer.getStatus());
				assertFalse(answer.hasChallenge());
			}
		}
	}

	@Test
	public void e_loginBeforeOrWhileTheTokenIsOnItsWay() throws Exception {
		// With no stored token, the login has to wait for the token to arrive.
		NetTestSupport.stored.clear();
		start().login();
		assertEquals("success", result());
		NetTestSupport.stored.clear();
		CountDownLatch opened = new CountDownLatch(1), release = new CountDownLatch(1);
		AuthManager manager = start();
		// a channel opened after the auth channel holds the reader until the login is asked for
		SocketConnectionManager.getInstance().sendRequest("hold", "formula1", new SmuxTest.Listener(4) {
			public void onOpened(String name) {
				opened.countDown();
				try {
					// While this blocks, the reader cannot deliver the token reply.
					release.await();
				} catch (InterruptedException e) {
				}
			}
		});
		assertTrue(opened.await(10, TimeUnit.SECONDS));
		// The login is asked for while the token reply is still unread.
		manager.login();
		release.countDown();
		assertEquals("success", result());
	}

	@Test
	public void f_loginAfterRefusedTokenRequestFails() throws Exception {
		NetTestSupport.stored.clear();
		NetTestSupport.setStatic(AuthManager.class, "instance", null);
		AuthManager manager = AuthManager.getInstance();
		manager.startAuth("formula1", "closed", "tester");
		// the first login may go before the token request is refused, the second goes after it
		for (int i = 0; i < 2; i++) {
			ScriptClass.vm.getGlobals().setValue("authResult", null);
			manager.login();
			assertEquals("failed", result());
		}
	}

	@Test
	public void g_unreadableChallengeFailsTheLogin() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			NetTestSupport.start(server.getLocalPort());
			LuaTable token = new LuaTable(1);
			token.set("acit", StubServer.tokenFor("tester"));
			// With a token stored, the client goes straight from opening auth to the login.
			NetTestSupport.stored.put("config/acit", token);
			start().login();
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				in.readFully(new byte[in.readInt()]); // hello
				in.readFully(new byte[in.readInt()]); // open auth
				byte[] opened = SmuxTest.control(0, 1, "auth");
				out.writeInt(opened.length);
				out.writeInt(0);
				out.write(opened);
				in.readFully(new byte[in.readInt()]); // user id and nonce
				// a message whose string field runs past its end
				out.writeInt(6);
				out.writeInt(1);
				out.writeInt(2);
				out.write(new byte[] {0x0A, 0x05});
				assertEquals("failed", result());
				byte[] answer = new byte[in.readInt()]; // channel, length, message
				in.readFully(answer);
				// The client refuses with status 3, as the server does in d_.
				assertEquals(3, ProtoMessage.parseFrom(CodedInput.newInstance(java.util.Arrays.copyOfRange(answer, 8, answer.length))).getStatus());
			}
		}
	}

	/**
	 * The length covers the channel int, the message length int and the message: 8 + bytes.length.
	 */
	static void send(DataOutputStream out, ProtoMessage message) throws IOException {
		byte[] bytes = message.toByteArray();
		out.writeInt(8 + bytes.length);
		out.writeInt(1);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	/**
	 * The length read first counts only what follows the channel int, which is read and dropped.
	 */
	static byte[] readFrame(DataInputStream in) throws IOException {
		byte[] payload = new byte[in.readInt()];
		in.readInt();
		in.readFully(payload);
		return payload;
	}

	/**
	 * The first 4 payload bytes are the message length.
	 */
	static byte[] readMessage(DataInputStream in) throws IOException {
		byte[] frame = readFrame(in);
		return java.util.Arrays.copyOfRange(frame, 4, frame.length);
	}
}
