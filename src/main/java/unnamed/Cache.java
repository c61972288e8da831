package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Client of the server's cache service: modules, images, fonts and service
 * calls. Each destination is a SocketConnectionManager channel opened with
 * sendRequest(destination, project, ...); requests wait until it is open.
 *
 * The envelope is not fixed elsewhere in the code; it is chosen here after
 * ObjectSerializer.parseBytes, the one decoder of a generic server answer.
 * Every message, in both directions, is an int32 length (big-endian)
 * followed by a LayoutOptions:
 * <pre>
 *   request: 1 name, 3 kind (1 module, 2 image, 3 font, 4 service call),
 *            4 params (ViewList, service calls), 7 font spec (FontSpec:
 *            label style, scale size; name is the family)
 *   answer:  1 name, 3 kind, 11 module (ModuleMessage: name, bytecode),
 *            6 image (BitmapMessage), 8 font (FontData) with its spec in 7,
 *            10 error (StringField)
 * </pre>
 * Fonts carry no destination; they go to the destination of the latest
 * module or image request.
 */
public final class Cache extends ScriptClass {
	public static final int MODULE = 1, IMAGE = 2, FONT = 3, SERVICE_CALL = 4;

	private static Cache instance;
	private static Class cacheClass;

	private final Hashtable channels = new Hashtable();
	private String project = "";
	/**
	 * Used until a module or image request names a destination.
	 */
	private String fontDestination = "cache";

	public static void register() {
		registerClass("Cache", cacheClass != null ? cacheClass : (cacheClass = Cache.class));
		addFunction("openProject", new OpenProjectFunction());
		addFunction("callFunction", new CallFunctionFunction());
		finishClass(instance = new Cache());
	}

	private Cache() {
		super("Cache");
	}

	public static synchronized Cache getInstance() {
		if (instance == null) {
			instance = new Cache();
		}
		return instance;
	}

	/** Forgets the channels and the requests not yet sent. */
	public static void clear() {
		if (instance != null) {
			instance.channels.clear();
		}
	}

	/** Later channels are opened within this project. */
	public final void openProject(String project) {
		this.project = project;
	}

	public final void requestModule(String destination, String moduleName) {
		// Later font requests go to this destination too.
		fontDestination = destination;
		send(destination, new LayoutOptions().setCache(moduleName).setKind(MODULE));
	}

	public final void request(String destination, String imageName) {
		fontDestination = destination;
		send(destination, new LayoutOptions().setCache(imageName).setKind(IMAGE));
	}

	public final void requestFont(String family, String style, double size, String[] extraArgs) {
		// deliver rebuilds the font key as style + "," + size from this spec, e.g. "bold,12.0".
		FontSpec spec = new FontSpec().setLabel(style).setScale(size);
		send(fontDestination, new LayoutOptions().setCache(family).setKind(FONT).setPadding(spec));
	}

	public final void callService(String service, String action, Handle params) {
		LayoutOptions message = new LayoutOptions().setKind(SERVICE_CALL);
		if (action != null) {
			message.setCache(action);
		}
		if (params != null) {
			message.setSpacing(ObjectSerializer.toMessage(params));
		}
		send(service, message);
	}

	/** A service call with a parameter table and no action name. */
	public final void callFunction(String destination, Handle params) {
		callService(destination, null, params);
	}

	/**
	 * Creates the channel on first use under the map lock, then frames the message as a 4-byte
	 * big-endian length plus body, e.g. a 20-byte body goes out as 24 bytes.
	 */
	private void send(String destination, LayoutOptions message) {
		Channel channel;
		synchronized (channels) {
			channel = (Channel) channels.get(destination);
			if (channel == null) {
				channel = new Channel(destination);
				channels.put(destination, channel);
			}
		}
		byte[] body = message.toByteArray();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(body.length);
			out.write(body);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		channel.send(bytes.toByteArray());
	}

	/** Hands an answer to the part that asked for it. */
	static void deliver(LayoutOptions answer) {
		// An error answer is logged; for a module its name is also removed from
		// ModuleManager.loadingModules.
		if (answer.hasBorder()) {
			System.out.println("Cache: " + answer.getCache() + ": " + answer.getBorder().getValue());
			if (answer.getKind() == MODULE) {
				ModuleManager.loadingModules.remove(answer.getCache());
			}
		}
		if (answer.hasRotation()) {
			ModuleMessage module = answer.getRotation();
			// A decode failure is only logged; image and font parts of the same answer are still
			// handled.
			try {
				Callback callback = ObjectDecoder.decode(
						new ByteArrayInputStream(module.getType().toByteArray()), vm.getRuntime());
				ScriptClass.queueScriptLoad(module.getName(), callback, module.getFlag());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (answer.hasImage()) {
			final String name = answer.getCache();
			final BitmapMessage image = answer.getImage();
			// Images and fonts are applied on the event queue, not on the thread that received
			// them.
			EventQueue.getInstance().post(new Runnable() {
				public void run() {
					ImageManager.getInstance().storeBitmap(name, image);
				}
			});
		}
		if (answer.hasBackground() && answer.hasPadding()) {
			// The same style,size key that requestFont's spec produces.
			final String key = answer.getPadding().getLabel() + "," + answer.getPadding().getScale();
			final FontData data = answer.getBackground();
			EventQueue.getInstance().post(new Runnable() {
				public void run() {
					FontManager manager = FontManager.instance;
					Font font = (Font) manager.fontCache.get(key);
					if (font != null) {
						PlatformServices.getInstance().getFontFactory().fontReceived(font, data);
					}
					// The key leaves pendingFonts whether or not a font object was waiting for it.
					synchronized (manager.pendingFonts) {
						manager.pendingFonts.remove(key);
					}
					// A failed store is only logged; the repaint still happens.
					try {
						PlatformServices.getInstance().getPersistenceManager().store("fonts/" + key, data);
					} catch (PersistenceUnavailableException e) {
						e.printStackTrace();
					} catch (ValidationException e) {
						e.printStackTrace();
					}
					PlatformServices.getInstance().getScreen().requestRepaint();
				}
			});
		}
	}

	protected final void setBooleanProperty(String key, boolean value) {
	}

	protected final void setNumericProperty(String key, double value) {
	}

	protected final void setStringProperty(String key, String value) {
	}

	protected final void applyExtraProperty(String key, Callback value) {
	}

	protected final void setObjectProperty(String key, Object value) {
	}

	/** One destination: its channel state, waiting requests and receive buffer. */
	final class Channel implements ChannelListener {
		private final String destination;
		private boolean open;
		private boolean requested;
		private final Vector waiting = new Vector();
		private Buffer buffer;
		private int length = -1;

		Channel(String destination) {
			this.destination = destination;
		}

		/**
		 * Decides under the lock and sends outside it; only the first message while closed asks
		 * for a connection, later ones just queue.
		 */
		final void send(byte[] message) {
			boolean now;
			boolean request = false;
			synchronized (this) {
				now = open;
				if (!open) {
					waiting.addElement(message);
					request = !requested;
					requested = true;
				}
			}
			if (now) {
				SocketConnectionManager.getInstance().sendData(destination, message);
			} else if (request) {
				SocketConnectionManager.getInstance().sendRequest(destination, project, this);
			}
		}

		/**
		 * Copies and empties the queue under the lock, then sends the messages outside it in the
		 * order they were queued.
		 */
		public final void onOpened(String name) {
			Vector messages;
			synchronized (this) {
				open = true;
				messages = new Vector();
				for (Enumeration e = waiting.elements(); e.hasMoreElements();) {
					messages.addElement(e.nextElement());
				}
				waiting.removeAllElements();
			}
			for (Enumeration e = messages.elements(); e.hasMoreElements();) {
				SocketConnectionManager.getInstance().sendData(destination, (byte[]) e.nextElement());
			}
		}

		/**
		 * A refusal drops every waiting message; the next send asks for the connection again.
		 */
		public final synchronized void onRefused(String name) {
			System.out.println("Cache: service unavailable: " + name);
			open = false;
			requested = false;
			waiting.removeAllElements();
		}

		/**
		 * Any partly read message is dropped; onReconnected asks again only if messages are
		 * waiting.
		 */
		public final synchronized void onClosed(String name) {
			open = false;
			requested = false;
			buffer = null;
			length = -1;
		}

		public final void onReconnected() {
			boolean request;
			synchronized (this) {
				request = !requested && waiting.size() > 0;
				requested = requested || request;
			}
			if (request) {
				SocketConnectionManager.getInstance().sendRequest(destination, project, this);
			}
		}

		/**
		 * Two-stage read: first a 4-byte length header, then a buffer of exactly that many body
		 * bytes; size is not used.
		 */
		public final synchronized Buffer getReceiveBuffer(int size) {
			if (buffer == null) {
				buffer = new Buffer(length < 0 ? 4 : length);
			}
			return buffer;
		}

		public final void onDataReceived(String name) {
			byte[] data;
			synchronized (this) {
				data = buffer.data;
				buffer = null;
				if (length < 0) {
					// Big-endian int32, e.g. bytes 00 00 01 2C give 300; a positive length waits
					// for a body buffer of that size.
					length = ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
					if (length > 0) {
						return;
					}
					// A length of zero or less is parsed at once as an empty message.
					data = new byte[0];
				}
				// Back to expecting a length header.
				length = -1;
			}
			LayoutOptions answer = ObjectSerializer.parseBytes(data);
			if (answer != null) {
				deliver(answer);
			}
		}
	}
}
