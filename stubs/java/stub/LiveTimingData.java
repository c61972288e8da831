package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import unnamed.ByteString;
import unnamed.CodedInput;
import unnamed.CodedOutput;
import unnamed.Message;
import unnamed.ProtoRecord;

/**
 * The live-timing part of the stub server: serves the channels "ltf-snapshot" and
 * "ltf-broadcast" (service "formula1") from a data file of records.
 * <p>
 * Data file: entries of {@code byte kind ('S' snapshot, 'B' broadcast), int32 sessionId,
 * int32 length, length bytes = one ProtoRecord}, big-endian, until EOF. The sample file
 * stubs/livetiming/session7.ltd is written by
 * {@code mvn -B -q test-compile && java -cp target/test-classes:target/classes stub.LiveTimingData stubs/livetiming/session7.ltd}.
 * <p>
 * Protocol (see the gap map B-net 7.4): the client opens both channels; on "ltf-snapshot" it
 * sends the session id (4 bytes); the server answers with the SnapshotMessage of that session
 * (repeated ProtoRecord record = 1) and closes the channel, then sends the session's broadcast
 * records on "ltf-broadcast", one ProtoRecord per frame.
 */
public final class LiveTimingData {

	/** One side of an open channel, as the stub server gives it to a handler. */
	public interface Channel {
		void send(byte[] payload) throws IOException;

		void close() throws IOException;
	}

	public static final String SNAPSHOT = "ltf-snapshot";
	public static final String BROADCAST = "ltf-broadcast";

	private final List<int[]> keys = new ArrayList<>(); // {kind, sessionId}
	private final List<byte[]> records = new ArrayList<>();
	private final long intervalMillis;
	private final List<Channel> broadcastChannels = new ArrayList<>();
	private final ByteArrayOutputStream sessionRequest = new ByteArrayOutputStream();

	public LiveTimingData(Path file, long intervalMillis) throws IOException {
		this.intervalMillis = intervalMillis;
		try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
			while (true) {
				int kind;
				try {
					kind = in.readByte();
				} catch (EOFException end) {
					break;
				}
				int session = in.readInt();
				byte[] record = new byte[in.readInt()];
				in.readFully(record);
				ProtoRecord.parseFrom(CodedInput.newInstance(record)); // the file must hold ProtoRecords
				keys.add(new int[] { kind, session });
				records.add(record);
			}
		}
	}

	public static boolean serves(String service) {
		return SNAPSHOT.equals(service) || BROADCAST.equals(service);
	}

	/** The SnapshotMessage bytes for a session: its snapshot records as field 1. */
	public byte[] snapshot(int sessionId) {
		Fields snapshot = new Fields();
		for (byte[] record : select('S', sessionId)) {
			snapshot.bytes(1, record);
		}
		return snapshot.toByteArray();
	}

	/** The broadcast records of a session, one ProtoRecord each. */
	public List<byte[]> broadcast(int sessionId) {
		return select('B', sessionId);
	}

	private List<byte[]> select(int kind, int sessionId) {
		List<byte[]> found = new ArrayList<>();
		for (int i = 0; i < keys.size(); i++) {
			if (keys.get(i)[0] == kind && keys.get(i)[1] == sessionId) {
				found.add(records.get(i));
			}
		}
		return found;
	}

	public synchronized void opened(String service, Channel channel) {
		if (BROADCAST.equals(service)) {
			broadcastChannels.add(channel);
		} else if (SNAPSHOT.equals(service)) {
			sessionRequest.reset();
		}
	}

	public synchronized void closed(String service, Channel channel) {
		broadcastChannels.remove(channel);
	}

	/** Data from the client: on "ltf-snapshot", the session id (4 bytes, in any chunking). */
	public void received(String service, Channel channel, byte[] data) throws IOException {
		if (!SNAPSHOT.equals(service)) {
			return;
		}
		int sessionId;
		List<Channel> listeners;
		synchronized (this) {
			sessionRequest.write(data, 0, data.length);
			if (sessionRequest.size() < 4) {
				return;
			}
			byte[] id = sessionRequest.toByteArray();
			sessionRequest.reset();
			sessionId = (id[0] & 0xFF) << 24 | (id[1] & 0xFF) << 16 | (id[2] & 0xFF) << 8 | (id[3] & 0xFF);
			listeners = new ArrayList<>(broadcastChannels);
		}
		byte[] snapshot = snapshot(sessionId);
		int half = snapshot.length / 2; // two chunks: the client must join them
		channel.send(java.util.Arrays.copyOfRange(snapshot, 0, half));
		channel.send(java.util.Arrays.copyOfRange(snapshot, half, snapshot.length));
		channel.close();

		List<byte[]> live = broadcast(sessionId);
		Thread sender = new Thread(() -> {
			try {
				for (byte[] record : live) {
					Thread.sleep(intervalMillis);
					for (Channel listener : listeners) {
						if (isOpen(listener)) {
							listener.send(record);
						}
					}
				}
			} catch (IOException | InterruptedException e) {
				System.err.println("live timing: " + e);
			}
		}, "ltf-broadcast");
		sender.setDaemon(true);
		sender.start();
	}

	private synchronized boolean isOpen(Channel channel) {
		return broadcastChannels.contains(channel);
	}

	/** A protobuf message built field by field and written with the project's CodedOutput. */
	public static final class Fields extends Message {
		private final List<Object[]> fields = new ArrayList<>(); // {field, kind, value}

		private Fields add(int field, char kind, Object value) {
			fields.add(new Object[] { field, kind, value });
			return this;
		}

		public Fields int32(int field, int value) { return add(field, 'i', value); }

		public Fields uint32(int field, int value) { return add(field, 'u', value); }

		public Fields int64(int field, long value) { return add(field, 'l', value); }

		public Fields fixed32(int field, int value) { return add(field, 'f', value); }

		public Fields bool(int field, boolean value) { return add(field, 'b', value); }

		public Fields real(int field, double value) { return add(field, 'd', value); }

		public Fields string(int field, String value) { return add(field, 's', value); }

		public Fields message(int field, Fields value) { return add(field, 'm', value); }

		public Fields bytes(int field, byte[] value) { return add(field, 'y', ByteString.copyFrom(value)); }

		@Override
		public void writeTo(CodedOutput out) throws java.io.UnsupportedEncodingException, CodedOutput.WriteException {
			for (Object[] f : fields) {
				int n = (Integer) f[0];
				switch ((Character) f[1]) {
					case 'i': out.writeInt32(n, (Integer) f[2]); break;
					case 'u': out.writeUInt32(n, (Integer) f[2]); break;
					case 'l': out.writeInt64(n, (Long) f[2]); break;
					case 'f': out.writeFixed32(n, (Integer) f[2]); break;
					case 'b': out.writeBool(n, (Boolean) f[2]); break;
					case 'd': out.writeDouble(n, (Double) f[2]); break;
					case 's': out.writeString(n, (String) f[2]); break;
					case 'm': out.writeMessage(n, (Message) f[2]); break;
					default: out.writeBytes(n, (ByteString) f[2]);
				}
			}
		}

		@Override
		public int getSerializedSize() {
			int size = 0;
			for (Object[] f : fields) {
				int n = (Integer) f[0];
				switch ((Character) f[1]) {
					case 'i': size += CodedOutput.computeInt32Size(n, (Integer) f[2]); break;
					case 'u': size += CodedOutput.computeUInt32Size(n, (Integer) f[2]); break;
					case 'l': size += CodedOutput.computeInt64Size(n, (Long) f[2]); break;
					case 'f': size += CodedOutput.computeFixed32Size(n, (Integer) f[2]); break;
					case 'b': size += CodedOutput.computeBoolSize(n) + 1; break;
					case 'd': size += CodedOutput.computeTagSize(n) + 8; break;
					case 's': size += CodedOutput.computeStringSize(n, (String) f[2]); break;
					case 'm': size += CodedOutput.computeMessageSize(n, (Message) f[2]); break;
					default: size += CodedOutput.computeBytesSize(n, (ByteString) f[2]);
				}
			}
			return size;
		}

		@Override
		public void mergeFrom(CodedInput input) {
			throw new UnsupportedOperationException("write only");
		}
	}

	private static Fields driver(String name, String abbr, int points, String time, int key, int car) {
		return new Fields().string(1, name).string(2, abbr).int32(3, points).string(4, time).int32(5, key).int32(6, car);
	}

	/** The sample session 7, a race: what a snapshot and a few live updates look like. */
	static void writeSample(Path file) throws IOException {
		Fields drivers = new Fields()
				.message(1, driver("Lewis Hamilton", "HAM", 25, "1:32.101", 1, 44))
				.message(1, driver("Max Verstappen", "VER", 18, "1:32.456", 2, 1));
		Fields raceData = new Fields().string(1, "Silverstone").string(2, "Great Britain").string(3, "5-7 July")
				.int32(4, 10).int32(6, 52)
				.message(5, new Fields().bool(1, true).string(2, "Race").string(3, "7 July").int32(4, 7).uint32(5, 1)
						.message(6, driver("Lewis Hamilton", "HAM", 25, "1:32.101", 1, 44))
						.int64(7, 1720360800000L).string(8, "15:00"));
		try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
			int s = 'S', b = 'B';
			entry(out, s, 7, new Fields().message(3, new Fields().int32(1, 7).uint32(2, 1)));        // race
			entry(out, s, 7, new Fields().message(20, drivers));                                      // driver list
			entry(out, s, 7, new Fields().message(23, raceData));                                     // race data
			entry(out, s, 7, new Fields().message(2, new Fields().int32(1, 1).int32(2, 2)));         // positions
			entry(out, s, 7, new Fields().message(1, new Fields().int32(1, 1).int32(2, 1).fixed32(3, 3).string(5, "1")));
			entry(out, s, 7, new Fields().message(7, new Fields().int32(1, 2).real(2, 21.5)));       // airTemp
			entry(out, s, 7, new Fields().message(7, new Fields().int32(1, 7).real(2, 90)));         // windDirection
			entry(out, s, 7, new Fields().message(8, new Fields().uint32(1, 1)));                     // green
			entry(out, s, 7, new Fields().message(4, new Fields().int32(1, 5400).bool(2, true)));    // clock
			entry(out, s, 7, new Fields().message(22, new Fields().int64(1, 1720360800000L)));       // server time
			entry(out, b, 7, new Fields().message(1, new Fields().int32(1, 2).int32(2, 2).fixed32(3, 6).string(5, "VER")));
			entry(out, b, 7, new Fields().message(7, new Fields().int32(1, 2).real(2, 22.25)));      // airTemp
			entry(out, b, 7, new Fields().message(7, new Fields().int32(1, 7).real(2, 200)));        // windDirection
			entry(out, b, 7, new Fields().message(8, new Fields().uint32(1, 2)));                     // yellow
			entry(out, b, 7, new Fields().message(6, new Fields().string(1, "Yellow flag in sector 2")));
			entry(out, b, 7, new Fields().message(7, new Fields().int32(1, 2).real(2, 21)));         // airTemp
			entry(out, b, 7, new Fields().message(4, new Fields().int32(1, 5340).bool(2, true)));    // clock
		}
	}

	private static void entry(DataOutputStream out, int kind, int session, Fields record) throws IOException {
		byte[] bytes = record.toByteArray();
		out.writeByte(kind);
		out.writeInt(session);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	public static void main(String[] args) throws IOException {
		writeSample(Path.of(args[0]));
		System.out.println("wrote " + args[0] + ", snapshot of session 7: "
				+ new LiveTimingData(Path.of(args[0]), 0).snapshot(7).length + " bytes");
	}
}
