/*
 * Carries many named logical channels over one socket to a multiplexer server, and exposes the
 * connection to scripts through register. Callers submit commands (request, send data, close) to
 * writerQueue, and any submission made while neither connected nor connecting first queues a
 * reconnect. The reader thread in run parses frames of a 4-byte length, a 4-byte channel id and a
 * body. Channel 0 carries control messages that open, close or refuse channels, and other ids are
 * routed to the listener registered under that id. services (by name) and channelsById (by id)
 * share the same entries, and both are guarded by locking services. configure must run before any
 * submission so reconnects know the address.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SocketConnectionManager extends ScriptClass implements Runnable {
	String host;
	int port;
	private CommandQueue writerQueue;
	
	/**
	 * Channel entries keyed by service name; this table is also the lock used for both maps.
	 */
	private Hashtable services = new Hashtable();
	/**
	 * The same entries keyed by the Integer channel id the server assigned in an open message.
	 */
	private Hashtable channelsById = new Hashtable();
	/**
	 * Connection state: 0 unconfigured, 1 disconnected, 2 connected, 3 connecting, as getProperty
	 * reports it. submit, disconnect and handleConnectionLost change it under stateLock; run and
	 * the tasks read it directly.
	 */
	private byte state = 0;
	private Object stateLock = new Object();
	private DataConnection connection;
	private DataOutputStream output;
	private DataInputStream input;
	/**
	 * Body of the latest type-3 control message, replaced on each one and returned by
	 * getPendingData.
	 */
	private byte[] pendingData = null;
	
	/**
	 * Counters include framing: bytesSent adds the length field on top of channel id and payload,
	 * and bytesReceived adds 8 header bytes per frame.
	 */
	private volatile int bytesSent = 0;
	private volatile int bytesReceived = 0;
	
	private String connectMessage = "No internet connection. Or are you out of 3G and WIFI range?";
	private String connectMessageTitle = "Connection error";
	private String connectMessageButton = "Keep trying...";
	
	private Callback delegate = null;
	
	/**
	 * Pause in milliseconds between reconnect attempts; 0 or less selects the default of 2500.
	 */
	public static int reconnectDelay = 0;

	private static Class selfClass;

	private SocketConnectionManager() {
		super("SocketConnectionManager");
		writerQueue = new CommandQueue(9);
		state = 0;
	}

	/**
	 * Registers the class with the script layer and names the properties scripts may use. It then
	 * installs a fresh instance as the singleton, replacing any earlier one.
	 */
	public static void register() {
		ScriptClass.registerClass("SocketConnectionManager",
				(selfClass == null) ? (selfClass = SocketConnectionManager.class) : (selfClass));
		ScriptClass.addFunction("setConfig", new ConfigureConnectionFunction());
		ScriptClass.addPropertyName("delegate");
		ScriptClass.addPropertyName("connected");
		ScriptClass.addPropertyName("state");
		ScriptClass.addPropertyName("connectMessage");
		ScriptClass.addPropertyName("connectMessageTitle");
		ScriptClass.addPropertyName("connectMessageButton");
		ScriptClass.finishClass((instance = new SocketConnectionManager()));
	}

	private static SocketConnectionManager instance;

	/**
	 * Creates the singleton on first use. disconnect resets it to null, so the next call after a
	 * disconnect returns a new manager in state 0 with no host.
	 */
	public synchronized static SocketConnectionManager getInstance() {
		if (null == SocketConnectionManager.instance)
			SocketConnectionManager.instance = new SocketConnectionManager();

		return SocketConnectionManager.instance;
	}

	/**
	 * Stores the address used by every later reconnect and sets state 1, so the next submitted
	 * command triggers a connection.
	 */
	public final void configure(String host, int port) {
		this.host = host;
		this.port = port;
		state = 1;
	}
	
	public static void setReconnectDelay(int delay) {
		reconnectDelay = delay;
	}

	public final void sendRequest(String service, String project,
			ChannelListener listener) {
		submit(new SendRequestTask(this, service, project, listener));
	}

	public final void closeConnection(String socket) {
		submit(new SocketConnectionManager.CloseConnectionTask(socket));
	}

	public final void sendData(String socket, byte[] data) {
		submit(new SocketConnectionManager.SendDataTask(socket, data));
	}

	/**
	 * If neither connected nor connecting, switches to connecting under stateLock and enqueues a
	 * ReconnectTask ahead of msg, so the connection is attempted first. It also posts a
	 * ConnectionLostTask to run after 20 seconds. Setting state 3 inside the lock keeps concurrent
	 * submitters from queuing a second reconnect.
	 */
	private void submit(Command msg) {
		synchronized (stateLock) {
			if ((state != 2) && (state != 3)) {
				state = 3;
				writerQueue.enqueue(new ReconnectTask());
				EventQueue.getInstance().postDelayed(new ConnectionLostTask(this), 20000L);
			}
		}
		writerQueue.enqueue(msg);
	}

	/**
	 * Reader loop, started by openConnection after state becomes 2, and running until state leaves
	 * 2 or the stream fails. A negative length or a channel id of -1 is treated as the end of the
	 * connection.
	 */
	public void run() {
		while (state == 2) {
			int size;
			int msgType;
			int channelId;
			try {
				size = input.readInt();

				if (size < 0) {
					handleConnectionLost();
					return;
				}

				// Counts the 8 header bytes as well, so a 100-byte body adds 108.
				bytesReceived += (size + 8);

				channelId = input.readInt();

				if (channelId == -1) {
					handleConnectionLost();
					return;
				}

				// channel 0 carries control messages
				if (channelId == 0) {
					// Reads the whole control body before parsing, in chunks of at most 1024
					// bytes, since one read may return fewer bytes than asked.
					ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
					byte[] chunk = new byte[1024];
					int read = 0;

					while (read < size) {
						int bytesRead = input.read(chunk, 0, Math.min(chunk.length, size - read));

						if (bytesRead == -1) {
							// connection lost
							handleConnectionLost();
							return;
						}

						bodyStream.write(chunk, 0, bytesRead);
						read += bytesRead;
					}

					byte[] body = bodyStream.toByteArray();

					DataInputStream bdis = new DataInputStream(new ByteArrayInputStream(body));

					// The first body byte selects the control message: 0 opened, 1 closed, 2
					// refused, 3 pending data.
					switch (msgType = bdis.read()) {
					case 0:
						// Opened: reads the server's channel id and a service name. The entry
						// registered under that name gets the id and is indexed by it before its
						// listener hears onOpened.
						int order = bdis.readInt();
						String channel = bdis.readUTF();

						synchronized (services) {
							ResourceEntry entry = ((ResourceEntry) services
									.get(channel));

							if (entry != null) {
								entry.order = order;
								channelsById.put(new Integer(order), entry);
								entry.target.onOpened(channel);
							}
						}
						break;
					case 1:
						order = bdis.readInt();

						synchronized (services) {
							ResourceEntry entry = (ResourceEntry) channelsById
									.get(new Integer(order));

							if (entry != null) {
								entry.target.onClosed(entry.label);
								ResourceEntry top = (ResourceEntry) services
										.get(entry.label);

								// The name slot is cleared only if it still holds this channel id,
								// so a newer entry for the same service name keeps its place.
								if (top != null && top.order == order) {
									services.remove(entry.label);
								}

								channelsById.remove(new Integer(order));
							}
						}
						// An optional trailing int is checked, and a value of 1 is logged as an
						// overflow.
						if (bdis.available() >= 4)
							if (1 == bdis.readInt())
								System.err.println("SMUX overflow");
						break;
					case 2:
						// Refused: two strings are read and the entry is looked up by the second
						// one. If found, its listener hears onRefused and the entry's label is
						// removed from services.
						channel = bdis.readUTF();
						String remoteHost = bdis.readUTF();

						synchronized (services) {
							ResourceEntry entry = ((ResourceEntry) services
									.get(remoteHost));

							if (entry != null) {
								entry.target.onRefused(entry.label);
								services.remove(entry.label);
							}
						}
						break;
					case 3:
						// Keeps the rest of the body unparsed for getPendingData.
						byte[] avail = new byte[bdis.available()];
						bdis.read(avail);
						pendingData = avail;
						break;
					default:
						System.out.println("Unknown messages: " + msgType);
					}
				} else {
					// Data frame: the body is copied straight into buffers supplied by the
					// channel's listener.
					ResourceEntry entry = (ResourceEntry) channelsById
							.get(new Integer(channelId));

					if (entry != null) {
						int read = 0;

						while (read < size) {
							Buffer bb = null;
							byte[] data = null;
							int bytesRead = -1;

							try {
								// The listener is asked for a buffer on every pass, and each read
								// fills at most its remaining space. For size 3000 and a buffer
								// with 1024 bytes free, the first read takes up to 1024 bytes and
								// the loop asks again for the rest.
								bb = entry.target.getReceiveBuffer(size);
							} catch (Error err) {
								System.out.println("Er1: "
										+ entry.target.getClass().getName());
								err.printStackTrace();
							}

							try {
								data = bb.data;
							} catch (Error err) {
								System.out.println("Er2: " + err);
							}

							int len = size - read;

							if (bb.remaining() < len) {
								len = bb.remaining();
							}

							try {
								bytesRead = input.read(data, bb.position, len);
							} catch (Error err) {
								System.out.println("Er3: " + err);
							}

							if (bytesRead == -1) {
								handleConnectionLost();
								return;
							}

							bb.position += bytesRead;
							read += bytesRead;

							try {
								// onDataReceived fires only when a buffer is filled to its limit.
								// Listener exceptions are logged so the reader keeps running.
								if (bb.position == bb.limit) {
									entry.target.onDataReceived(entry.label);
								}
							} catch (Throwable t) {
								System.out.println("throwable in listener"
										+ t.getClass().getName());
								t.printStackTrace();
							}

							Thread.yield();
						}
					} else {
						// no listener for this channel: read and discard the payload
						int read = 0;
						int sizeToRead = size;

						// Frames for unknown channels must still be consumed to keep the stream
						// aligned with the next header. A reused buffer of at most 1024 bytes
						// means size 2500 is read as 1024, 1024 and 452.
						if (size > 1024) {
							sizeToRead = 1024;
						}

						byte[] buffer = new byte[sizeToRead];

						while (read < size) {
							if ((size - read) > buffer.length) {
								sizeToRead = buffer.length;
							} else {
								sizeToRead = size - read;
							}

							int s = input.read(buffer, 0, sizeToRead);

							if (s == -1) {
								// connection lost
								handleConnectionLost();
								return;
							}

							read += s;
						}
					}
				}
			} catch (IOException ioe) {
				// connection lost
				handleConnectionLost();
				return;
			} catch (Throwable t) {
				System.out.println("Throwable in SocketConnectionManager run "
						+ t.getClass().getName());
				t.printStackTrace();
				// connection lost
				handleConnectionLost();
				return;
			}
		}
	}

	/**
	 * Closes the connection deliberately, and only when connected: streams and socket are closed
	 * with errors ignored, and the singleton is dropped. Unlike handleConnectionLost, it neither
	 * tells listeners nor schedules a reconnect.
	 */
	public final synchronized void disconnect() {
		synchronized (stateLock) {
			if (state != 2)
				return;

			state = 1;

			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}

			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}

			try {
				connection.close();
			} catch (IOException e) {
			}

			input = null;
			output = null;
			connection = null;
			SocketConnectionManager.instance = null;
		}
	}

	/**
	 * Runs from the reader thread on end of stream or error, and acts once because a second call
	 * sees state 1 and returns. After closing everything it tells every listener in services
	 * onClosed. Because state was just set to 1, it then always moves to connecting and queues a
	 * ReconnectTask with resend set, plus a ConnectionLostTask after 10 seconds.
	 */
	private synchronized void handleConnectionLost() {
		synchronized (stateLock) {
			if (state != 2)
				return;

			state = 1;

			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}

			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}

			try {
				connection.close();
			} catch (IOException e) {
			}

			input = null;
			output = null;
			connection = null;
			System.out.println("Disconnected from multiplexer!");
			synchronized (services) {
				for (Enumeration e = services.elements(); e.hasMoreElements();) {
					ResourceEntry entry = (ResourceEntry) e.nextElement();

					if (entry != null) {
						entry.target.onClosed(entry.label);
					}
				}
			}

			if ((state != 2) && (state != 3)) {
				state = 3;
				writerQueue.enqueue(new ReconnectTask(true));
				EventQueue.getInstance().postDelayed(new ConnectionLostTask(this), 10000L);
			}
		}
	}

	public final byte[] getPendingData() {
		return pendingData;
	}

	/**
	 * Any other key, or a state outside 0 to 3, yields null.
	 */
	protected final Object getProperty(String key) {
		if ("connected".equals(key)) {
			if (state == 2) {
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		}
		if ("state".equals(key)) {
			if (state == 0) {
				return "UNCONFIGURED";
			}
			if (state == 1) {
				return "DISCONNECTED";
			}
			if (state == 2) {
				return "CONNECTED";
			}
			if (state == 3) {
				return "CONNECTING";
			}
		}
		return null;
	}

	protected final void setNumericProperty(String key, double value) {
	}

	/**
	 * Unknown keys are ignored; the three messages are exposed through the static getters below.
	 */
	protected final void setStringProperty(String key, String value) {
		if ("connectMessage".equals(key)) this.connectMessage = value;
		else if ("connectMessageTitle".equals(key)) this.connectMessageTitle = value;
		else if ("connectMessageButton".equals(key)) this.connectMessageButton = value;
	}

	protected final void setObjectProperty(String key, Object value) {
		
	}

	protected final void setBooleanProperty(String key, boolean value) {
	}

	protected final void applyExtraProperty(String key, Callback delegate) {
		if ("delegate".equals(key)) this.delegate = delegate;
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
	 * throws clause.
	 */
	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException err) {
			throw new NoClassDefFoundError(err.getMessage());
		}
	}

	/**
	 * Static accessors through which the inner command classes and other package code reach
	 * private fields.
	 */
	static byte getState(SocketConnectionManager instance2) {
		return instance2.state;
	}
	
	static Callback getDelegate(SocketConnectionManager instance) {
		return instance.delegate;
	}

	static String getConnectMessageButton(SocketConnectionManager instance) {
		return instance.connectMessageButton;
	}

	static String getConnectMessageTitle(SocketConnectionManager instance) {
		return instance.connectMessageTitle;
	}

	static String getConnectMessage(SocketConnectionManager instance) {
		return instance.connectMessage;
	}

	static Hashtable getServices(SocketConnectionManager instance2) {
		return instance2.services;
	}

	static Hashtable getChannelsById(SocketConnectionManager instance2) {
		return instance2.channelsById;
	}

	static DataConnection setConnection(SocketConnectionManager instance2,
			DataConnection conn) {
		instance2.connection = conn;
		return instance2.connection;
	}

	static DataOutputStream setOutput(SocketConnectionManager instance2,
			DataOutputStream os) {
		instance2.output = os;
		return instance2.output;
	}

	static DataConnection getConnection(SocketConnectionManager instance2) {
		return instance2.connection;
	}

	static DataInputStream setInput(SocketConnectionManager instance2,
			DataInputStream is) {
		instance2.input = is;
		return instance2.input;
	}

	static DataOutputStream getOutput(SocketConnectionManager instance2) {
		return instance2.output;
	}

	static void setState(SocketConnectionManager instance2, byte i) {
		instance2.state = i;
	}

	/**
	 * Adds s to the sent counter and returns the new total.
	 */
	static int addBytesSent(SocketConnectionManager instance2, int s) {
		return instance2.bytesSent += s;
	}

	/**
	 * Sends a close control frame for a named service and forgets its entry; it does nothing when
	 * not connected.
	 */
	final class CloseConnectionTask extends Command {
		private String socket;

		public CloseConnectionTask(String socket) {
			this.socket = socket;
		}

		public final void execute() {
			System.out.println("========================> Close connection for service "+socket);
			if (SocketConnectionManager.getState(owner) == 2)
				synchronized (SocketConnectionManager.getServices(owner)) {
					ResourceEntry entry = (ResourceEntry) SocketConnectionManager
							.getServices(owner).get(socket);

					if (entry != null) {
						// Builds the frame in memory and writes it in one call: length 9 (channel
						// id 4, type byte 1, id 4), channel 0, type 1, then the channel id.
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(bos);

						try {
							dos.writeInt(9);
							dos.writeInt(0);
							dos.write(1);
							dos.writeInt(entry.order);
							dos.flush();
							SocketConnectionManager.getOutput(owner).write(
									bos.toByteArray());

							SocketConnectionManager.getOutput(owner).flush();
						} catch (IOException ex) {
							System.out.println("Error: " + ex.getMessage());
							ex.printStackTrace();
						} finally {
							// Runs even if the write fails, so the listener hears onClosed and
							// both maps drop the channel either way.
							entry.target.onClosed(entry.label);
							SocketConnectionManager.getServices(owner).remove(
									entry.label);
							SocketConnectionManager.getChannelsById(owner)
									.remove(new Integer(entry.order));
						}
					} else {
						System.out
								.println("Closing connection that's not connected!");
					}
				}
			else
				System.out.println("Closing connection while not connected!");
		}

		private final SocketConnectionManager owner = SocketConnectionManager.this;
	}

	final class ReconnectTask extends Command {
		public ReconnectTask() {
			
		}
		
		public ReconnectTask(boolean doResend) {
			this.doResend = true;
		}

		/**
		 * Does nothing if already connected. With doResend, it saves the listeners of all channels
		 * and clears both maps, so no entry keeps an id from the old connection. It then retries
		 * openConnection, sleeping reconnectDelay or 2500 ms after each failure, and does not
		 * return until connected. Finally the saved listeners get onReconnected.
		 */
		public final void execute() {
			if (SocketConnectionManager.getState(owner) != 2) {
				
					Vector entries = null;
					
					if (doResend) synchronized (SocketConnectionManager.getServices(owner)) {
						entries = new Vector();
						for (Enumeration e = SocketConnectionManager.getServices(owner).elements(); e
								.hasMoreElements();) {
							ResourceEntry entry = (ResourceEntry) e
									.nextElement();
						
							if (entry != null) {
								entries.addElement(entry.target);
							}
						}
				
						SocketConnectionManager.getServices(owner).clear();
						SocketConnectionManager.getChannelsById(owner).clear();
					}
						
					openConnection(owner.host, owner.port);
						
					if (SocketConnectionManager.getState(owner) != 2) try {
						Thread.sleep(reconnectDelay > 0 ? reconnectDelay : 2500);
					} catch (InterruptedException ie) {
						
					}
					
					while (SocketConnectionManager.getState(owner) != 2) {
						openConnection(owner.host, owner.port);	
					
						if (SocketConnectionManager.getState(owner) != 2) try {
							Thread.sleep(reconnectDelay > 0 ? reconnectDelay : 2500);
						} catch (InterruptedException ie) {
							
						}
					}
						
					if ((SocketConnectionManager.getState(owner) == 2) && (entries!=null)) {
						for (Enumeration e = entries.elements(); e.hasMoreElements();) {
							ChannelListener listener = (ChannelListener) e.nextElement();
							listener.onReconnected();
						}
					}
				
			}
		}

		/**
		 * Opens the socket and both streams and writes the handshake frame. It sets state 2 before
		 * starting the reader thread, because run loops only while the state is 2; on failure the
		 * state is not set to 2, and a socket already opened is closed.
		 */
		private void openConnection(String host, int port) {
			SocketFactory sf;

			try {
				sf = PlatformServices.getInstance().getSocketFactory();

				SocketConnectionManager.setConnection(owner, sf.open(host, port));
				SocketConnectionManager.setOutput(owner, SocketConnectionManager
						.getConnection(owner).openDataOutputStream());
				SocketConnectionManager.setInput(owner, SocketConnectionManager
						.getConnection(owner).openDataInputStream());
				// handshake frame: length 5, control channel 0, message type 3
				SocketConnectionManager.getOutput(owner).writeInt(5);
				SocketConnectionManager.getOutput(owner).writeInt(0);
				SocketConnectionManager.getOutput(owner).write(3);
				System.out.println("Got streams, starting thread");
				SocketConnectionManager.setState(owner, (byte) 2);
				new Thread(owner).start();
				System.out.println("Connected to multiplexer");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Ex: " + e.getClass().getName() + ", "
						+ e.getMessage());
				// a socket opened before the failure is closed; the next try opens its own
				try {
					if (SocketConnectionManager.getConnection(owner) != null)
						SocketConnectionManager.getConnection(owner).close();
				} catch (IOException ce) {
				}
			}
		}

		private boolean doResend;

		private final SocketConnectionManager owner = SocketConnectionManager.this;
	}

	final class SendDataTask extends Command {
		private String socket;
		private byte[] msg;

		public SendDataTask(String socket, byte[] msg) {
			this.socket = socket;
			this.msg = msg;
		}

		/**
		 * The length field counts the 4-byte channel id plus the payload, and bytesSent also adds
		 * the length field itself. A 10-byte message writes length 14 and adds 18. The finally
		 * block wakes threads waiting on this task whether the write succeeded or failed, but only
		 * when connected.
		 */
		public final void execute() {
			if (SocketConnectionManager.getState(owner) == 2)
				try {
					ResourceEntry entry = null;

					if ((entry = (ResourceEntry) SocketConnectionManager
							.getServices(owner).get(socket)) != null) {
						int len = 4 + msg.length;
						SocketConnectionManager.getOutput(owner).writeInt(len);
						SocketConnectionManager.getOutput(owner).writeInt(
								entry.order);
						SocketConnectionManager.getOutput(owner).write(msg);
						SocketConnectionManager.getOutput(owner).flush();
						SocketConnectionManager.addBytesSent(owner, len + 4);
						msg = null;
						socket = null;
					} else {
						System.out
								.println("Sending data to connection that doesn't exist anymore!");
					}
				} catch (IOException ex) {
					System.out.println("Error: " + ex.getMessage());
					ex.printStackTrace();
				} finally {
					synchronized (this) {
						notifyAll();
					}
				}
		}

		private final SocketConnectionManager owner = SocketConnectionManager.this;
	}

}
