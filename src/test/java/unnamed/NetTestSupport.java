package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Hashtable;

/**
 * The script classes registered as the program's start does (UiTestSupport), with a platform
 * whose sockets are java.net sockets, whose storage is a table in memory, and whose crypto is
 * the project's Bouncy Castle one; and a fresh SocketConnectionManager pointed at a port.
 */
public class NetTestSupport {
	/**
	 * Static, so every Storage the platform creates sees the same entries. Entries are never
	 * cleared between tests.
	 */
	static final Hashtable<String, Object> stored = new Hashtable<>();

	/**
	 * Any IOException from opening a socket stream is rethrown unchecked.
	 */
	public static class Sockets implements SocketFactory {
		public DataConnection open(String host, int port) throws IOException {
			Socket socket = new Socket(host, port);
			return new DataConnection() {
				public DataOutputStream openDataOutputStream() {
					try {
						return new DataOutputStream(socket.getOutputStream());
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}

				public DataInputStream openDataInputStream() {
					try {
						return new DataInputStream(socket.getInputStream());
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}

				public void close() throws IOException {
					socket.close();
				}
			};
		}
	}

	/**
	 * Every URL the device is asked to open is recorded. openUrl always reports success, because
	 * ArrayList.add returns true.
	 */
	static final java.util.List<String> urls = new java.util.ArrayList<>();

	public static class UrlDevice extends UiTestSupport.J2MEDevice {
		public boolean openUrl(String url) { return urls.add(url); }
	}

	public static class Storage implements PersistentStorage {
		public void store(String key, Handle data) { stored.put(key, data); }
		public void store(String key, FontData value) { stored.put(key, value); }
		public void store(String key, BitmapMessage value) { stored.put(key, value); }
		public void store(String key, Callback value) { stored.put(key, value); }
		public Handle retrieve(String key) { return (Handle) stored.get(key); }
		public FontData retrieveFont(String key) { return (FontData) stored.get(key); }
		public BitmapMessage retrieveBitmap(String key) { return (BitmapMessage) stored.get(key); }
		/**
		 * Returns null for a missing key and for an entry that is not a Callback. The function is
		 * serialized again on every call.
		 */
		public byte[] retrieveBytecode(String key) throws PersistenceUnavailableException {
			if (!(stored.get(key) instanceof Callback)) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				((Callback) stored.get(key)).function.writeTo(bytes);
			} catch (IOException e) {
				throw new PersistenceUnavailableException(e.toString());
			}
			return bytes.toByteArray();
		}
		public boolean fileExists(String name) { return stored.containsKey(name); }
		public void deleteFile(String name) { stored.remove(name); }
	}

	/** Starts the VM once, switches to this platform and connects a new manager to the port. */
	public static void start(int port) throws Exception {
		UiTestSupport.start();
		LuaTable config = new LuaTable();
		// Names containing '$' are nested classes of the test support classes, written as full
		// class names.
		config.set("screen", "unnamed.UiTestSupport$J2MEScreen");
		config.set("screenDPI", 160.0);
		config.set("device", "unnamed.NetTestSupport$UrlDevice");
		config.set("crypto", "com.jallador.m2active.client.j2me.hal.crypto.J2MEBouncyCastleCrypto");
		config.set("socketFactory", "unnamed.NetTestSupport$Sockets");
		config.set("persistenceManager", "unnamed.NetTestSupport$Storage");
		// The configuration is read as a serialized table, in the same form as the shipped
		// /configuration.table.
		byte[] table = ObjectSerializer.toMessage(config).toByteArray();
		// An empty prefix, because the configuration above holds full class names.
		PlatformServices.classPrefix = "";
		PlatformServices.setPlatform(path -> "/configuration.table".equals(path)
				? new ByteArrayInputStream(table) : NetTestSupport.class.getResourceAsStream(path));
		PlatformServices.reset();
		if (ScriptClass.vm.getGlobals().getValue("SocketConnectionManager") == null) {
			// another test set up a VM of its own, without these classes
			SocketConnectionManager.register();
			Cache.register();
			AuthManager.register();
			ModuleManager.register();
			Persistence.register();
			LuaPlatform.register();
		}
		// Clearing the singleton makes getInstance build a fresh manager for this port instead of
		// reusing one from an earlier test.
		setStatic(SocketConnectionManager.class, "instance", null);
		SocketConnectionManager.getInstance().configure("127.0.0.1", port);
	}

	/** Drops the connection and gives the UI tests their platform back. */
	public static void stop() {
		SocketConnectionManager.getInstance().disconnect();
		// Restores the prefix and resources that UiTestSupport.start installs.
		PlatformServices.classPrefix = "unnamed.UiTestSupport$";
		PlatformServices.setPlatform(path -> UiTestSupport.class.getResourceAsStream(path));
		PlatformServices.reset();
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Waits up to 10 s for a condition. */
	static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// At most 200 checks 50 ms apart (10 s). The condition is checked once more after the
		// loop, so a last-moment success still counts.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}
}
