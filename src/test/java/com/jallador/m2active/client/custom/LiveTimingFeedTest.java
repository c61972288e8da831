package com.jallador.m2active.client.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.LiveTimingData.Fields;
import stub.StubServer;
import unnamed.Buffer;
import unnamed.NetTestSupport;
import unnamed.ChannelListener;

public class LiveTimingFeedTest {
	private static StubServer server;
	private static LiveTimingFeed feed;

	@BeforeClass
	public static void boot() throws Exception {
		Harness.boot();
		server = new StubServer(Path.of("stubs"), "auth", Set.of(), false);
		// Port 0 lets the server take any free port, which is then handed to the client.
		server.start(0);
		NetTestSupport.start(server.port());
		// Every callback named in LiveTimingFeed.properties is replaced with one that logs its
		// name and arguments. setDrivers reads its table from index 0, and addRaceData reads from
		// 1.
		Harness.run("import('LiveTimingFeed') for _, name in ipairs(LiveTimingFeed.properties) do"
				+ " LiveTimingFeed[name] = function(...) local line = name"
				+ " for i = 1, select('#', ...) do line = line .. ' ' .. tostring((select(i, ...))) end"
				+ " log[#log + 1] = line end end"
				+ " LiveTimingFeed.setDrivers = function(d) log[#log + 1] = 'setDrivers ' .. d[0].abbr .. ' ' .. d[1].name end"
				+ " LiveTimingFeed.addRaceData = function(r) log[#log + 1] = 'addRaceData ' .. r.circuitName .. ' '"
				+ " .. r[1].name .. ' ' .. r[1].type .. ' ' .. r[1].drivers[1].abbr end");
		feed = (LiveTimingFeed) Harness.global("LiveTimingFeed");
	}

	@AfterClass
	public static void stop() throws Exception {
		NetTestSupport.stop();
		server.stop();
	}

	@Test
	public void connectToFeedGivesTheSnapshotThenLiveRecordsAndDisconnects() throws Exception {
		Harness.run("LiveTimingFeed.connectToFeed(7)");
		List<String> log = new ArrayList<>();
		// The log is read until the last expected line, 'updateClock 5340 true', arrives, or 20 s
		// pass.
		for (long end = System.currentTimeMillis() + 20000; !log.contains("updateClock 5340 true") && System.currentTimeMillis() < end;) {
			Thread.sleep(100);
			log.addAll(Harness.log());
		}
		assertEquals(List.of("feedConnected", "feedType race 7", "setDrivers HAM Max Verstappen",
				"addRaceData Silverstone Race race HAM", "driverPositionUpdated 1 2", "driverDataUpdated 1 1 65280 1",
				"updateWeather airTemp 21.5", "updateWeather windDirection 90", "trackStatusChanged greencircle",
				"updateClock 5400 true", "driverDataUpdated 2 2 16776960 VER", "updateWeather airTemp 22.25",
				"updateWeather windDirection 200", "trackStatusChanged yellowtriangle",
				"addComment Yellow flag in sector 2", "updateWeather airTemp 21", "updateClock 5340 true"), log);
		double offset = ((Double) feed.getValue("clockOffset")).doubleValue();
		// clockOffset must equal the current time in seconds less 1720360800, give or take 60.
		assertEquals(System.currentTimeMillis() / 1000 - 1720360800L, offset, 60);

		Harness.run("LiveTimingFeed.disconnectFromFeed()");
		// Exactly one more line is expected, at index 17 after the 17 above.
		for (long end = System.currentTimeMillis() + 5000; log.size() < 18 && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			log.addAll(Harness.log());
		}
		assertEquals("feedDisconnected", log.get(17));
	}

	private static List<String> handle(Fields... records) throws Exception {
		for (Fields record : records) {
			// handleMessage is called directly, without going through the network.
			LiveTimingFeed.handleMessage(feed, Harness.record(record));
		}
		return Harness.log();
	}

	private static Fields record(int field, Fields message) {
		return new Fields().message(field, message);
	}

	private static Fields driverData(int property, int colour) {
		return record(1, new Fields().int32(1, 4).int32(2, property).fixed32(3, colour).string(5, "x"));
	}

	private static Fields session(int flag) {
		return record(3, new Fields().int32(1, 8).uint32(2, flag));
	}

	@Test
	public void driverDataIsFilteredBySessionTypeAndColouredByIndex() throws Exception {
		// Under qualifying, property 10 passes. Under practice, 10 and 14 are dropped and 1
		// passes. Colour index 2 gives 16711680, index 9 gives nil, and under an unknown type
		// nothing passes.
		assertEquals(List.of("feedType qualifying 8", "driverDataUpdated 4 10 16711680 x", "feedType practice 8",
				"driverDataUpdated 4 1 nil x", "feedType unknown 8"),
				handle(session(3), driverData(10, 2), session(2), driverData(10, 2), driverData(14, 2),
						driverData(1, 9), session(5), driverData(1, 2)));
	}

	@Test
	public void weatherFlagAndStreamStatusAreNamedByIndex() throws Exception {
		// Weather index 7 is windDirection and 9 is unknown. Flag 3 is yellowscs and 6 is unknown.
		// Stream status 1 logs nothing and 3 is finalized.
		assertEquals(List.of("updateWeather windDirection 270", "updateWeather unknown 3", "trackStatusChanged yellowscs",
				"trackStatusChanged unknown", "streamStatusChanged finalized", "setValid true"),
				handle(record(7, new Fields().int32(1, 7).real(2, 270)), record(7, new Fields().int32(1, 9).real(2, 3)),
						record(8, new Fields().uint32(1, 3)), record(8, new Fields().uint32(1, 6)),
						record(9, new Fields().int32(1, 1)), record(9, new Fields().int32(1, 3)),
						record(10, new Fields().bool(1, true))));
	}

	private static void deliver(ChannelListener listener, String channel, byte[] bytes) {
		// The bytes go into the listener's own receive buffer before it is signalled, the way a
		// channel delivers them.
		Buffer buffer = listener.getReceiveBuffer(bytes.length);
		System.arraycopy(bytes, 0, buffer.data, 0, bytes.length);
		listener.onDataReceived(channel);
	}

	@Test
	public void broadcastRecordsWaitForTheSnapshot() throws Exception {
		// An empty pendingMessages list and state 1 make broadcasts queue until the snapshot is
		// done; state 2 follows it.
		java.lang.reflect.Field pending = LiveTimingFeed.class.getDeclaredField("pendingMessages");
		pending.setAccessible(true);
		pending.set(feed, new Vector<Object>());
		LiveTimingFeed.setState(feed, 1);
		LiveTimingFeed.LiveTimingSnapshotFetcher fetcher = new LiveTimingFeed.LiveTimingSnapshotFetcher(feed);
		fetcher.onOpened("ltf-snapshot");

		deliver(feed, "ltf-broadcast", record(8, new Fields().uint32(1, 4)).toByteArray());
		// The broadcast is held back while the snapshot is still open.
		assertEquals(List.of(), Harness.log());
		byte[] snapshot = new Fields().message(1, record(8, new Fields().uint32(1, 1))).toByteArray();
		// The snapshot arrives in two pieces, split at byte 3, so the fetcher must join them.
		deliver(fetcher, "ltf-snapshot", java.util.Arrays.copyOf(snapshot, 3));
		deliver(fetcher, "ltf-snapshot", java.util.Arrays.copyOfRange(snapshot, 3, snapshot.length));
		fetcher.onClosed("ltf-snapshot");
		// The snapshot's record comes first, then the held broadcast.
		assertEquals(List.of("trackStatusChanged greencircle", "trackStatusChanged yellowscd"), Harness.log());
		assertEquals(2, LiveTimingFeed.getState(feed));

		deliver(feed, "ltf-broadcast", record(8, new Fields().uint32(1, 5)).toByteArray());
		// After the snapshot, broadcasts pass straight through.
		assertEquals(List.of("trackStatusChanged redsquare"), Harness.log());
	}

	@Test
	public void broadcastRecordsGoOnAfterASnapshotThatCannotBeRead() throws Exception {
		java.lang.reflect.Field pending = LiveTimingFeed.class.getDeclaredField("pendingMessages");
		pending.setAccessible(true);
		pending.set(feed, new Vector<Object>());
		LiveTimingFeed.setState(feed, 1);
		LiveTimingFeed.LiveTimingSnapshotFetcher fetcher = new LiveTimingFeed.LiveTimingSnapshotFetcher(feed);
		fetcher.onOpened("ltf-snapshot");

		deliver(feed, "ltf-broadcast", record(8, new Fields().uint32(1, 4)).toByteArray());
		byte[] snapshot = new Fields().message(1, record(8, new Fields().uint32(1, 1))).toByteArray();
		deliver(fetcher, "ltf-snapshot", java.util.Arrays.copyOf(snapshot, 3)); // cut short
		fetcher.onClosed("ltf-snapshot");
		// The cut-short snapshot yields nothing, yet the held record is still given and the state
		// still reaches 2.
		assertEquals(List.of("trackStatusChanged yellowscd"), Harness.log());
		assertEquals(2, LiveTimingFeed.getState(feed));
	}
}
