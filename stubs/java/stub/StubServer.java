package stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import com.jallador.m2active.client.j2me.hal.crypto.J2MEBouncyCastleCrypto;

import unnamed.ByteString;
import unnamed.CodedInput;
import unnamed.CodedOutput;
import unnamed.EnumPairMessage;
import unnamed.FontData;
import unnamed.LayoutOptions;
import unnamed.MapEntry;
import unnamed.MessageAuthenticator;
import unnamed.ProtoMessage;
import unnamed.ModuleMessage;
import unnamed.StringField;
import unnamed.BitmapMessage;
import unnamed.TokenPayload;
import unnamed.ValueInfo;
import unnamed.BytesValueMessage;
import unnamed.ViewList;

/**
 * StubServer: a small replacement for the client's real server, which can't be had.
 * It speaks the client's protocol for real, with the project's own message classes:
 * <ul>
 * <li>SMUX over one TCP connection: client frames {@code int32 len (channel id included),
 * int32 channel, payload}, server frames {@code int32 len (payload only), int32 channel, payload};
 * channel 0 carries the control messages (3 hello, 0 open / opened, 2 open refused, 1 close).
 * An open request is {@code byte 0, UTF service, UTF project} (see unnamed.SendRequestTask).</li>
 * <li>the auth service (default name "auth"): issues a token (HMAC-MD5 of the user id under the
 * server's secret, so it survives restarts), challenges a login with HMAC-MD5 keyed by that
 * token, the same check as unnamed.TokenVerifier, then checks the client's derived key and
 * answers with a server token, or refuses a wrong answer with status 3.
 * {@code --tamper} sends challenges with a wrong MAC, which the client must refuse.</li>
 * <li>the cache service (any other name): {@code int32 len + LayoutOptions} envelopes as
 * unnamed.Cache writes them; modules are compiled from stubs/modules/NAME.lua with luac5.1 when
 * asked for, images are the PNG files stubs/images/NAME (or NAME.png; a NAME.9.png is sent with
 * its nine-patch ranges), fonts are rendered by stub.FontMaker; service calls (Mis.log) are
 * printed.</li>
 * <li>live timing ("ltf-snapshot", "ltf-broadcast") from stubs/livetiming/session7.ltd through
 * stub.LiveTimingData.</li>
 * </ul>
 * Usage: {@code java -cp target/test-classes:target/classes:target/lib/* stub.StubServer [port]
 * [--root stubs] [--auth auth] [--refuse service,...] [--tamper]}; the port defaults to 7700.
 */
public final class StubServer {
	static final String SECRET = "stub-server-secret";

	final Path root;
	final String authService;
	final Set<String> refused = new HashSet<>();
	public volatile boolean tamper;
	final LiveTimingData liveTiming;
	private ServerSocket serverSocket;

	public StubServer(Path root, String authService, Set<String> refused, boolean tamper) throws IOException {
		this.root = root;
		this.authService = authService;
		this.refused.addAll(refused);
		this.tamper = tamper;
		Path ltd = root.resolve("livetiming").resolve("session7.ltd");
		this.liveTiming = Files.exists(ltd) ? new LiveTimingData(ltd, 1000) : null;
	}

	public static void main(String[] args) throws IOException {
		int port = 7700;
		Path root = Path.of("stubs");
		String auth = "auth";
		Set<String> refused = new HashSet<>();
		boolean tamper = false;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "--root" -> root = Path.of(args[++i]);
			case "--auth" -> auth = args[++i];
			case "--refuse" -> refused.addAll(Arrays.asList(args[++i].split(",")));
			case "--tamper" -> tamper = true;
			default -> port = Integer.parseInt(args[i]);
			}
		}
		StubServer server = new StubServer(root, auth, refused, tamper);
		server.start(port);
		System.out.println("StubServer listening on port " + server.port() + ", serving " + root.toAbsolutePath());
	}

	/** Listens on the port (0: any free one) and serves each connection on its own thread. */
	public void start(int port) throws IOException {
		serverSocket = new ServerSocket(port);
		Thread acceptor = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					new Thread(new Connection(socket)).start();
				} catch (IOException e) {
					if (!serverSocket.isClosed()) {
						e.printStackTrace();
					}
				}
			}
		}, "StubServer");
		acceptor.start();
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	public static byte[] hmacMd5(byte[] key, byte[] data) {
		MessageAuthenticator mac = new J2MEBouncyCastleCrypto().getHMacMD5();
		mac.init(key);
		mac.update(data);
		byte[] out = new byte[mac.getMacSize()];
		mac.doFinal(out);
		return out;
	}

	/** The token the server issues to a user. */
	public static String tokenFor(String userId) {
		StringBuilder hex = new StringBuilder();
		for (byte b : hmacMd5(SECRET.getBytes(StandardCharsets.UTF_8), userId.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/** What a service does with its channel. */
	interface Service {
		void received(byte[] data) throws IOException;

		default void closed() {
		}
	}

	/** One client connection: the SMUX demultiplexer. */
	final class Connection implements Runnable {
		private final Socket socket;
		private DataOutputStream out;
		private final Map<Integer, Service> services = new HashMap<>();
		private int nextChannel = 1;

		Connection(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			System.out.println("client connected: " + socket.getRemoteSocketAddress());
			try (socket) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
				while (true) {
					int len = in.readInt();
					int channel = in.readInt();
					byte[] payload = new byte[len - 4];
					in.readFully(payload);
					if (channel == 0) {
						control(payload);
					} else {
						Service service = services.get(channel);
						if (service != null) {
							service.received(payload);
						}
					}
				}
			} catch (EOFException end) {
				System.out.println("client disconnected");
			} catch (IOException e) {
				System.out.println("connection ended: " + e);
			}
			for (Service service : services.values()) {
				service.closed();
			}
		}

		private void control(byte[] payload) throws IOException {
			DataInputStream body = new DataInputStream(new java.io.ByteArrayInputStream(payload));
			int type = body.read();
			if (type == 3) {
				System.out.println("hello");
			} else if (type == 0) {
				String service = body.readUTF();
				String project = body.readUTF();
				open(service, project);
			} else if (type == 1) {
				int id = body.readInt();
				Service service = services.remove(id);
				System.out.println("client closed channel " + id);
				if (service != null) {
					service.closed();
				}
			} else {
				System.out.println("unknown control message " + type);
			}
		}

		private void open(String name, String project) throws IOException {
			if (refused.contains(name)) {
				System.out.println("open refused: " + name + " (project " + project + ")");
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(reply);
				dos.write(2);
				dos.writeUTF(project);
				dos.writeUTF(name);
				frame(0, reply.toByteArray());
				return;
			}
			int id = nextChannel++;
			Service service;
			if (name.equals(authService)) {
				service = new AuthService(this, id);
			} else if (liveTiming != null && LiveTimingData.serves(name)) {
				service = liveTimingService(name, id);
			} else {
				service = new CacheService(this, id, name);
			}
			services.put(id, service);
			System.out.println("channel " + id + " opened: " + name + " (project " + project + ")");
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(reply);
			dos.write(0);
			dos.writeInt(id);
			dos.writeUTF(name);
			frame(0, reply.toByteArray());
		}

		private Service liveTimingService(String name, int id) {
			LiveTimingData.Channel channel = new LiveTimingData.Channel() {
				public void send(byte[] payload) throws IOException {
					frame(id, payload);
				}

				public void close() throws IOException {
					closeChannel(id);
				}
			};
			liveTiming.opened(name, channel);
			return new Service() {
				public void received(byte[] data) throws IOException {
					liveTiming.received(name, channel, data);
				}

				public void closed() {
					liveTiming.closed(name, channel);
				}
			};
		}

		/** A server frame: the length counts the payload only. */
		synchronized void frame(int channel, byte[] payload) throws IOException {
			out.writeInt(payload.length);
			out.writeInt(channel);
			out.write(payload);
			out.flush();
		}

		/** A message inside a channel: int32 length, then the message bytes. */
		void message(int channel, byte[] message) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytes);
			dos.writeInt(message.length);
			dos.write(message);
			frame(channel, bytes.toByteArray());
		}

		void closeChannel(int id) throws IOException {
			services.remove(id);
			frame(0, new byte[] { 1, (byte) (id >>> 24), (byte) (id >>> 16), (byte) (id >>> 8), (byte) id });
		}
	}

	/** Splits a channel's bytes into int32-length-prefixed messages, in any chunking. */
	abstract static class Messages implements Service {
		private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

		public final void received(byte[] data) throws IOException {
			pending.write(data);
			byte[] all = pending.toByteArray();
			int at = 0;
			while (all.length - at >= 4) {
				int len = (all[at] & 0xff) << 24 | (all[at + 1] & 0xff) << 16 | (all[at + 2] & 0xff) << 8 | (all[at + 3] & 0xff);
				if (all.length - at - 4 < len) {
					break;
				}
				message(Arrays.copyOfRange(all, at + 4, at + 4 + len));
				at += 4 + len;
			}
			pending.reset();
			pending.write(all, at, all.length - at);
		}

		abstract void message(byte[] message) throws IOException;
	}

	/** The auth sub-protocol (gap map B-net 7.3). */
	final class AuthService extends Messages {
		private final Connection connection;
		private final int channel;
		private final SecureRandom random = new SecureRandom();
		private byte[] key;

		AuthService(Connection connection, int channel) {
			this.connection = connection;
			this.channel = channel;
		}

		void message(byte[] bytes) throws IOException {
			ProtoMessage request = ProtoMessage.parseFrom(CodedInput.newInstance(bytes));
			String userId = request.getName();
			String token = tokenFor(userId);
			ProtoMessage reply = null;
			if (request.hasDevice()) {
				System.out.println("auth: token issued to " + userId);
				reply = new ProtoMessage().setExtra(new ValueInfo().setToken(token)).setStatus(1);
			} else if (request.hasValue()) {
				byte[] nonce = request.getValue().getValue().toByteArray();
				byte[] data = new byte[nonce.length + 8];
				System.arraycopy(nonce, 0, data, 0, nonce.length);
				byte[] salt = new byte[8];
				random.nextBytes(salt);
				System.arraycopy(salt, 0, data, nonce.length, salt.length);
				byte[] mac = hmacMd5(token.getBytes(StandardCharsets.UTF_8), data);
				if (tamper) {
					mac[0] ^= 1;
				}
				key = new byte[16];
				random.nextBytes(key);
				EnumPairMessage challenge = new EnumPairMessage()
						.setFirstType(ByteString.copyFrom(data)).setSecondType(ByteString.copyFrom(mac));
				System.out.println("auth: challenge to " + userId + (tamper ? " (tampered)" : ""));
				reply = new ProtoMessage().setChallenge(challenge)
						.setKeyInfo(new BytesValueMessage().setValue(ByteString.copyFrom(key))).setStatus(1);
			} else if (request.hasPair()) {
				byte[] derived = request.getPair().getFirst().toByteArray();
				byte[] echoed = request.getPair().getSecond().toByteArray();
				boolean right = key != null && Arrays.equals(echoed, key)
						&& Arrays.equals(derived, hmacMd5(token.getBytes(StandardCharsets.UTF_8), key));
				System.out.println("auth: answer of " + userId + (right ? " accepted" : " refused"));
				reply = right ? new ProtoMessage().setLabel("server-" + token.substring(0, 8))
						: new ProtoMessage().setStatus(3);
			} else if (request.hasStatus()) {
				System.out.println("auth: " + userId + (request.getStatus() == 1 ? " logged in" : " refused the challenge"));
			}
			if (reply != null) {
				connection.message(channel, reply.toByteArray());
			}
		}
	}

	/** The cache service: modules, images, fonts and service calls (see unnamed.Cache). */
	final class CacheService extends Messages {
		private final Connection connection;
		private final int channel;
		private final String name;

		CacheService(Connection connection, int channel, String name) {
			this.connection = connection;
			this.channel = channel;
			this.name = name;
		}

		void message(byte[] bytes) throws IOException {
			LayoutOptions request = LayoutOptions.parseFrom(CodedInput.newInstance(bytes));
			int kind = request.getKind();
			String item = request.getCache();
			LayoutOptions answer = new LayoutOptions().setCache(item).setKind(kind);
			try {
				switch (kind) {
				case 1 -> answer.setRotation(module(item));
				case 2 -> answer.setImage(image(item));
				case 3 -> answer.setBackground(font(item, request.getPadding().getLabel(), request.getPadding().getScale()))
						.setPadding(request.getPadding());
				case 4 -> {
					System.out.println("service call " + name + "." + item + ": " + describe(request.getSpacing()));
					return;
				}
				default -> throw new IOException("unknown request kind " + kind);
				}
				System.out.println(name + ": served " + item);
			} catch (IOException e) {
				System.out.println(name + ": cannot serve " + item + ": " + e.getMessage());
				answer.setBorder(new StringField().setValue(e.getMessage()));
			}
			connection.message(channel, answer.toByteArray());
		}

		private ModuleMessage module(String module) throws IOException {
			Path source = root.resolve("modules").resolve(module + ".lua");
			if (!Files.exists(source)) {
				throw new IOException("no module " + source);
			}
			File compiled = File.createTempFile(module, ".lbc");
			try {
				Process luac = new ProcessBuilder("luac5.1", "-o", compiled.getPath(), source.toString())
						.inheritIO().start();
				if (luac.waitFor() != 0) {
					throw new IOException("luac5.1 failed on " + source);
				}
				return new ModuleMessage().setName(module)
						.setType(ByteString.copyFrom(Files.readAllBytes(compiled.toPath())));
			} catch (InterruptedException e) {
				throw new IOException(e);
			} finally {
				compiled.delete();
			}
		}

		private BitmapMessage image(String image) throws IOException {
			Path png = root.resolve("images").resolve(image);
			if (!Files.exists(png)) {
				png = root.resolve("images").resolve(image + ".png");
			}
			if (!Files.exists(png)) {
				throw new IOException("no image " + image);
			}
			byte[] bytes = Files.readAllBytes(png);
			if (!png.getFileName().toString().endsWith(".9.png")) {
				return new BitmapMessage().setTitle(image).setState(ByteString.copyFrom(bytes));
			}
			return ninePatch(image, bytes);
		}

		/** A font rendered by stub.FontMaker. */
		private FontData font(String family, String style, double size) throws IOException {
			return FontMaker.make(family, style, size);
		}
	}

	/**
	 * A nine-patch as the client reads it (unnamed.ImageManager.storeBitmap): the black marks on the
	 * 1-pixel border give the stretchable ranges, top for x (field 4) and left for y (field 3), as
	 * start/end pairs, and the content box, bottom for x and right for y (x, y, width, height in
	 * fields 7, 8, 5, 6; where unmarked, the first stretchable range, as Android takes it); the
	 * picture is sent without its border.
	 */
	static BitmapMessage ninePatch(String image, byte[] png) throws IOException {
		BufferedImage full = ImageIO.read(new ByteArrayInputStream(png));
		int w = full.getWidth() - 2, h = full.getHeight() - 2;
		int[] xs = marks(full, 1, 0, 1, 0, w), ys = marks(full, 0, 1, 0, 1, h);
		int[] cx = marks(full, 1, h + 1, 1, 0, w), cy = marks(full, w + 1, 1, 0, 1, h);
		cx = cx.length > 0 ? cx : xs.length > 0 ? xs : new int[] { 0, w };
		cy = cy.length > 0 ? cy : ys.length > 0 ? ys : new int[] { 0, h };
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		ImageIO.write(full.getSubimage(1, 1, w, h), "png", picture);
		byte[] buffer = new byte[picture.size() + image.length() * 3 + 8 * (xs.length + ys.length) + 64];
		CodedOutput out = new CodedOutput(buffer, 0, buffer.length);
		out.writeString(1, image);
		out.writeBytes(2, ByteString.copyFrom(picture.toByteArray()));
		for (int y : ys) {
			out.writeInt32(3, y);
		}
		for (int x : xs) {
			out.writeInt32(4, x);
		}
		out.writeInt32(5, cx[cx.length - 1] - cx[0]);
		out.writeInt32(6, cy[cy.length - 1] - cy[0]);
		out.writeInt32(7, cx[0]);
		out.writeInt32(8, cy[0]);
		return BitmapMessage.parseFrom(CodedInput.newInstance(Arrays.copyOf(buffer, out.position)));
	}

	/** The start/end pairs of the runs of opaque black along one border line, in picture pixels. */
	static int[] marks(BufferedImage image, int x, int y, int dx, int dy, int length) {
		List<Integer> runs = new ArrayList<>();
		for (int i = 0; i <= length; i++) {
			boolean black = i < length && image.getRGB(x + i * dx, y + i * dy) == 0xFF000000;
			if (black != (runs.size() % 2 == 1)) {
				runs.add(i);
			}
		}
		return runs.stream().mapToInt(Integer::intValue).toArray();
	}

	/** A Lua table sent as a ViewList, printed as {key=value, ...}. */
	static String describe(ViewList table) {
		StringBuilder text = new StringBuilder("{");
		for (int i = 0; i < table.getItemCount(); i++) {
			MapEntry entry = table.getItem(i);
			text.append(i > 0 ? ", " : "").append(describe(entry.getKey())).append('=').append(describe(entry.getValue()));
		}
		return text.append('}').toString();
	}

	static String describe(TokenPayload value) {
		if (value.getTextSet()) {
			return value.getText();
		} else if (value.getNumberSet()) {
			return String.valueOf(value.getNumber());
		} else if (value.getCaseSensitiveSet()) {
			return String.valueOf(value.getCaseSensitive());
		} else if (value.getLocationSet()) {
			return describe(value.getLocation());
		}
		return "?";
	}
}
