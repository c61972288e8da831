/*
 * Bridges a two-channel live timing socket feed to script callbacks. startFeed clears a queue of
 * pending records, marks the feed CONNECTING, and requests the "ltf-broadcast" channel (served by
 * this object) and the "ltf-snapshot" channel (served by the nested fetcher). Broadcast records
 * parsed in onDataReceived are queued while the feed is not CONNECTED. When the snapshot channel
 * closes, the fetcher replays every snapshot record, drains the queue and sets CONNECTED under the
 * shared lock; after that, records go straight to handleMessage. handleMessage turns each field
 * present in a record into Doubles, strings and LuaTables for the callbacks that scripts set
 * through the property names registered at class load.
 */
package com.jallador.m2active.client.custom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.Buffer;
import unnamed.Callback;
import unnamed.CodedInput;
import unnamed.Function;
import unnamed.LuaTable;
import unnamed.FlagMessage;
import unnamed.FunctionContext;
import unnamed.Handle;
import unnamed.IntMessage;
import unnamed.IntPairMessage;
import unnamed.IntValueMessage;
import unnamed.ItemList;
import unnamed.DriverListMessage;
import unnamed.RaceDataMessage;
import unnamed.NamedIdMessage;
import unnamed.NamedValue;
import unnamed.PageRange;
import unnamed.PlatformServices;
import unnamed.ProtoRecord;
import unnamed.RecordMessage;
import unnamed.ScriptClass;
import unnamed.SessionMessage;
import unnamed.SnapshotMessage;
import unnamed.SocketConnectionManager;
import unnamed.ChannelListener;
import unnamed.StringOption;
import unnamed.TextMessage;
import unnamed.ValueMessage;
import unnamed.StandingsMessage;
import unnamed.DriverDataMessage;
import unnamed.ClockMessage;
import unnamed.WeatherMessage;
import unnamed.ValidFlagMessage;
import unnamed.CommentMessage;

/**
 * Broker for the live timing feed.
 */
public class LiveTimingFeed extends ScriptClass implements ChannelListener
{
	/* Callbacks */
	private Callback driverDataListener = null;
	/**
	 * Each listener stays null until a script assigns the matching property through
	 * applyExtraProperty. The handlers below pass the field on whether or not it has been set.
	 */
	private Callback driverPositionListener = null;
	private Callback feedTypeListener = null;
	private Callback feedUnavailableListener = null;
	private Callback feedConnectedListener = null;
	private Callback feedDisconnectedListener = null;
	private Callback addCommentListener = null;
	private Callback trackStatusListener = null;
	private Callback weatherListener = null;
	private Callback timestampListener = null;
	private Callback streamStatusListener = null;
	private Callback sectorSpeedListener = null;
	private Callback safetyMessageListener = null;
	private Callback validListener = null;
	private Callback standingsListener = null;
	private Callback raceDataListener = null;
	private Callback clockListener = null;
	private Callback fastestListener = null;
	private Callback driversListener = null;
	private Callback updateListener = null;

	/* Colours */
	private static int[] trackColors = new int[8];

	/* Names of flags sent in messages */
	private static String[] flagNames = new String[6];

	/* Names of weather entries */
	private static String[] weatherNames = new String[8];

	/* Names of stream status settings */
	private static String[] streamStatusNames = new String[3];

	/* Names of session types */
	private static String[] sessionTypeNames = new String[4];

	/* Type of session running */
	private int sessionType = 3;

	/* Connection status */
	private static final int DISCONNECTED = 0;
	/**
	 * connectionState becomes CONNECTING in startFeed and CONNECTED only after the snapshot
	 * replay. DISCONNECTED is set again only when a snapshot chunk cannot be written.
	 */
	private static final int CONNECTING = 1;
	private static final int CONNECTED = 2;
	/**
	 * Static so the fetcher can read it through getSessionId and onReconnected can restart the
	 * same session. It stays -1 until connectToFeed is first called.
	 */
	private static int sessionId = -1;
	private int connectionState = DISCONNECTED;

	/* Object used for synchronisation purposes */
	private Object lock = new Object();

	/* A listener class for the snapshot feed */
	private LiveTimingSnapshotFetcher snapshotFetcher = new LiveTimingSnapshotFetcher(this);

	/* List of messages waiting to be processed */
	private Vector pendingMessages;

	/* Class instance */
	private static LiveTimingFeed instance;
	
	/**
	 * Seconds between the device clock and the last server timestamp. Scripts read it through the
	 * clockOffset property.
	 */
	private static int clockOffset = 0;

	/**
	 * Registration runs first; then the single instance is built and handed to finishClass. The
	 * static script functions reach that instance through the instance field.
	 */
	static
	{
		/* Register the class */
		ScriptClass.registerClass("LiveTimingFeed", LiveTimingFeed.class);

		/* Define property names */
		ScriptClass.addPropertyName("driverDataUpdated");
		ScriptClass.addPropertyName("driverPositionUpdated");
		ScriptClass.addPropertyName("feedType");
		ScriptClass.addPropertyName("feedUnavailable");
		ScriptClass.addPropertyName("feedConnected");
		ScriptClass.addPropertyName("feedDisconnected");
		ScriptClass.addPropertyName("addComment");
		ScriptClass.addPropertyName("trackStatusChanged");
		ScriptClass.addPropertyName("updateWeather");
		ScriptClass.addPropertyName("updateTimestamp");
		ScriptClass.addPropertyName("streamStatusChanged");
		ScriptClass.addPropertyName("sectorSpeedChanged");
		ScriptClass.addPropertyName("setSafetyMessage");
		ScriptClass.addPropertyName("setValid");
		ScriptClass.addPropertyName("setStandings");
		ScriptClass.addPropertyName("addRaceData");
		ScriptClass.addPropertyName("updateClock");
		ScriptClass.addPropertyName("clockOffset");
		ScriptClass.addPropertyName("updateFastest");
		ScriptClass.addPropertyName("setDrivers");
		ScriptClass.addPropertyName("setUpdate");

		/* Add functions */
		ScriptClass.addFunction("connectToFeed", new ConnectToFeed());
		ScriptClass.addFunction("disconnectFromFeed", new DisconnectFromFeed());

		/* Complete construction */
		ScriptClass.finishClass(instance = new LiveTimingFeed());
	}

	/**
	 * Fills the static lookup tables that handleMessage and publishRaceData index by wire codes.
	 * Each use checks the code's range before indexing.
	 */
	protected LiveTimingFeed()
	{
		super("LiveTimingFeed");

		/* Set up colours */
		trackColors[0] = 0xFF6600;
		trackColors[1] = 0xFFFFFF;
		trackColors[2] = 0xFF0000;
		trackColors[3] = 0x00FF00;
		trackColors[4] = 0xE901E7;
		trackColors[5] = 0x00FFFF;
		trackColors[6] = 0xFFFF00;
		trackColors[7] = 0x999999;

		// Indexed by the track status code. Codes outside 0..5 fall back to "unknown".
		flagNames[0] = "unknown";
		flagNames[1] = "greencircle";
		flagNames[2] = "yellowtriangle";
		flagNames[3] = "yellowscs";
		flagNames[4] = "yellowscd";
		flagNames[5] = "redsquare";

		// Indexed by a weather reading's index. Invalid indices fall back to entry 0.
		weatherNames[0] = "unknown";
		weatherNames[1] = "trackTemp";
		weatherNames[2] = "airTemp";
		weatherNames[3] = "wetDry";
		weatherNames[4] = "windSpeed";
		weatherNames[5] = "humidity";
		weatherNames[6] = "pressure";
		weatherNames[7] = "windDirection";

		// Indexed by the stream status value. Values outside 0..2 produce no streamStatusChanged
		// call.
		streamStatusNames[0] = "normal";
		streamStatusNames[2] = "finished";
		streamStatusNames[1] = "finalized";

		// Indexed by a session's type index in publishRaceData.
		sessionTypeNames[2] = "practice";
		sessionTypeNames[3] = "qualify";
		sessionTypeNames[1] = "race";
	}

	protected final void setBooleanProperty(String propName, boolean value)
	{

	}

	protected final void setNumericProperty(String propertyName, double value)
	{

	}

	protected final void setStringProperty(String propertyName, String value)
	{

	}

	/**
	 * Stores a script function in the listener field that matches the property name. Unknown names
	 * are ignored, and assigning the same name again replaces the earlier function.
	 */
	protected final void applyExtraProperty(String propertyName, Callback value)
	{
		if ("driverDataUpdated".equals(propertyName))
			driverDataListener = value;
		else if ("driverPositionUpdated".equals(propertyName))
			driverPositionListener = value;
		else if ("feedUnavailable".equals(propertyName))
			feedUnavailableListener = value;
		else if ("feedConnected".equals(propertyName))
			feedConnectedListener = value;
		else if ("feedDisconnected".equals(propertyName))
			feedDisconnectedListener = value;
		else if ("feedType".equals(propertyName))
			feedTypeListener = value;
		else if ("addComment".equals(propertyName))
			addCommentListener = value;
		else if ("trackStatusChanged".equals(propertyName))
			trackStatusListener = value;
		else if ("updateWeather".equals(propertyName))
			weatherListener = value;
		else if ("updateTimestamp".equals(propertyName))
			timestampListener = value;
		else if ("streamStatusChanged".equals(propertyName))
			streamStatusListener = value;
		else if ("sectorSpeedChanged".equals(propertyName))
			sectorSpeedListener = value;
		else if ("setSafetyMessage".equals(propertyName))
			safetyMessageListener = value;
		else if ("setValid".equals(propertyName))
			validListener = value;
		else if ("setStandings".equals(propertyName))
			standingsListener = value;
		else if ("addRaceData".equals(propertyName))
			raceDataListener = value;
		else if ("updateClock".equals(propertyName))
			clockListener = value;
		else if ("updateFastest".equals(propertyName))
			fastestListener = value;
		else if ("setDrivers".equals(propertyName))
			driversListener = value;
		else if ("setUpdate".equals(propertyName))
			updateListener = value;
	}

	protected final void setObjectProperty(String propName, Object value)
	{

	}

	/**
	 * Answers clockOffset from the static field as a Double, matching the Double numbers scripts
	 * pass in. Every other name goes to the superclass.
	 */
	protected final Object getProperty(String propertyName)
	{
		if ("clockOffset".equals(propertyName))
			return new Double(clockOffset);
		return super.getProperty(propertyName);
	}

	/**
	 * Unlike onOpened and onRefused, this does not check the channel name before firing
	 * feedDisconnected.
	 */
	public final void onClosed(String storageName)
	{
		queueClosureNoArgs(feedDisconnectedListener);
	}

	public final void onOpened(String storageName)
	{
		System.out.println("Connected to feed");

		// Only the broadcast channel counts as the feed being connected.
		if ("ltf-broadcast".equals(storageName))
			queueClosureNoArgs(feedConnectedListener);
	}

	/**
	 * A refused broadcast channel reports feedUnavailable. The fetcher does the same for a refused
	 * snapshot, but only during startup.
	 */
	public final void onRefused(String storageName)
	{
		if ("ltf-broadcast".equals(storageName))
			queueClosureNoArgs(feedUnavailableListener);
	}

	/**
	 * Restarts from scratch with the stored session: a fresh queue, CONNECTING again, and both
	 * channels requested anew. A new snapshot is therefore replayed before live records flow
	 * again.
	 */
	public final void onReconnected()
	{
		startFeed(sessionId);
	}

	/**
	 * Each received chunk is parsed as one whole ProtoRecord. Under the lock, the CONNECTED check
	 * and the dispatch or queueing happen as one step, so a record cannot slip in while the
	 * fetcher drains the queue.
	 */
	public final void onDataReceived(String storageName)
	{
		try
		{
			CodedInput stream = CodedInput.newInstance(pendingBuffer.data);
			ProtoRecord record = ProtoRecord.parseFrom(stream);
			synchronized (lock)
			{
				if (connectionState == CONNECTED)
				{
					handleMessage(record);
				}
				else
				{
					// Held back until the fetcher has replayed the snapshot, so live records are
					// applied after the older snapshot state.
					pendingMessages.addElement(record);
				}
			}

		}
		catch (IOException e)
		{
			System.err.println("ERROR!:" + e);
			e.printStackTrace();
		}

		// Cleared even after a parse error, so the next getReceiveBuffer call allocates a buffer
		// sized for the next chunk.
		pendingBuffer = null;
	}

	/**
	 * Buffer handed to the connection manager for the chunk being received. It is non-null only
	 * between getReceiveBuffer and onDataReceived.
	 */
	private Buffer pendingBuffer = null;

	/**
	 * Construct a new entry to contain incoming data.
	 */
	public final Buffer getReceiveBuffer(int size)
	{
		// A second request before onDataReceived returns the same buffer, whatever size is asked.
		if (pendingBuffer == null)
		{
			pendingBuffer = new Buffer(size);
		}

		return pendingBuffer;
	}

	/**
	 * The queue and the CONNECTING state are set before either request goes out, so records
	 * arriving on either channel find them ready.
	 */
	private void startFeed(int session)
	{
		pendingMessages = new Vector();
		sessionId = session;
		synchronized (lock)
		{
			connectionState = CONNECTING;
		}

		SocketConnectionManager.getInstance().sendRequest("ltf-broadcast", "formula1", this);
		// The snapshot channel is served by the fetcher, which sends the session id once the
		// channel opens.
		SocketConnectionManager.getInstance().sendRequest("ltf-snapshot", "formula1", snapshotFetcher);
	}

	/**
	 * Checks each optional field of the record independently. One record can therefore trigger
	 * several callbacks, in the order of the checks below.
	 */
	private void handleMessage(ProtoRecord msg)
	{
		if (msg.hasFooter()) // Session type
		{
			IntPairMessage footer = msg.getFooter();
			int flag = footer.getSecondValue();
			int code = footer.getFirstValue();
			// The footer's second value picks the session type: 2 practice (row 0), 3 qualifying
			// (row 1), 1 race (row 2), anything else unknown (row 3). The first value is passed
			// along as a number, and the stored type later selects the row of messageSupported.
			if (2 == flag)
			{
				sessionType = 0;
				Object[] args = {"practice", new Double(code)};
				queueClosureWithArgs(feedTypeListener, args);
			}
			else if (3 == flag)
			{
				sessionType = 1;
				Object[] args = {"qualifying", new Double(code)};
				queueClosureWithArgs(feedTypeListener, args);
			}
			else if (1 == flag)
			{
				sessionType = 2;
				Object[] args = {"race", new Double(code)};
				queueClosureWithArgs(feedTypeListener, args);
			}
			else
			{
				sessionType = 3;
				Object[] args = {"unknown", new Double(code)};
				queueClosureWithArgs(feedTypeListener, args);
			}
		}

		if (msg.hasBody()) // Driver positions
		{
			PageRange order = msg.getBody();
			Double page = null;
			Double count = null;

			// A missing page or size reaches the listener as null rather than 0.
			if (order.hasPage())
				page = new Double(order.getPage());
			if (order.hasSize())
				count = new Double(order.getSize());

			Object[] args = {page, count};
			queueClosureWithArgs(driverPositionListener, args);
		}

		if (msg.hasHeader()) // Driver definition
		{
			DriverDataMessage header = msg.getHeader();
			int driver = header.getIdentifier();
			int property = header.getType();

			// Property codes index the current session type's row from 1. For example, property 10
			// passes in qualifying (row 1, index 9 true) but is dropped in practice (row 0, index
			// 9 false). With the initial type 3, every property is dropped until a footer arrives.
			if (property >= 1 && property <= messageSupported[sessionType].length
					&& messageSupported[sessionType][property - 1])
			{
				Double colour = null;
				String text = null;

				if (header.hasColor())
				{
					int colorIndex = header.getColorIndex();
					// An out-of-range colour index leaves colour null instead of failing.
					if (colorIndex >= 0 && colorIndex < trackColors.length)
						colour = new Double(trackColors[colorIndex]);
				}

				if (header.hasText())
					text = header.getText();

				Object[] args = {new Double(driver), new Double(property), colour, text};
				queueClosureWithArgs(driverDataListener, args);
			}
		}

		if (msg.hasScript())
		{
			CommentMessage comment = msg.getScript();
			scheduleClosure(addCommentListener, comment.getScriptText());
		}

		if (msg.hasStyle())
		{
			ClockMessage clockMsg = msg.getStyle();
			Boolean state = Boolean.FALSE;
			if (clockMsg.isEnabled())
				state = Boolean.TRUE;

			Object[] args = {new Double(clockMsg.getNumber()), state};
			queueClosureWithArgs(clockListener, args);
		}

		if (msg.hasLayout())
		{
			IntMessage time = msg.getLayout();
			scheduleClosure(timestampListener, new Double(time.getValue()));
		}

		if (msg.hasBorder())
		{
			WeatherMessage reading = msg.getBorder();
			int weatherIndex = reading.getIndex();
			// For example, index 2 gives "airTemp", while index 9 or -1 is reported as "unknown".
			if (weatherIndex < 0 || weatherIndex >= weatherNames.length)
				weatherIndex = 0;
			Object[] args = {weatherNames[weatherIndex], new Double(reading.getValue())};
			queueClosureWithArgs(weatherListener, args);
		}

		if (msg.hasMargin())
		{
			IntValueMessage flagMsg = msg.getMargin();
			int code = flagMsg.getValue();
			// Any code outside the table is reported as "unknown" rather than dropped.
			if (code < 0 || code >= flagNames.length)
				code = 0;

			scheduleClosure(trackStatusListener, flagNames[code]);
		}

		if (msg.hasState())
		{
			StringOption message = msg.getState();
			scheduleClosure(safetyMessageListener, message.getValue());
		}

		if (msg.hasAction())
		{
			ValidFlagMessage visStatus = msg.getAction();
			Boolean value = Boolean.FALSE;
			if (visStatus.isEnabled())
				value = Boolean.TRUE;
			scheduleClosure(validListener, value);
		}

		if (msg.hasPadding())
		{
			ValueMessage status = msg.getPadding();
			int statusIndex = status.getValue();
			// Out-of-range status values are dropped, not mapped to a default.
			if (statusIndex >= 0 && statusIndex < streamStatusNames.length)
				scheduleClosure(streamStatusListener, streamStatusNames[statusIndex]);
		}

		/* Complete driver list */
		if (msg.hasFont())
		{
			DriverListMessage driverList = msg.getFont();
			publishDriverList(driverList);
		}

		/* Championship standings */
		if (msg.hasTheme())
		{
			StandingsMessage standings = msg.getTheme();

			publishStandings(standings);
		}
		
		/* Server Timestamp */
		if (msg.hasImage())
		{
			long time = msg.getImage().getValue();
			// Server time in milliseconds is divided down to seconds before subtracting. For
			// example, a device time of 1000 s and a server time of 995000 ms give an offset of 5.
			// Integer division drops the leftover milliseconds.
			clockOffset = (int) (
					PlatformServices.getInstance().getDevice().getUnixTimestamp()
					- (time / 1000));
		}

		/* Sector speed list */
		if (msg.hasColor())
		{
			publishSectorSpeeds(msg);
		}

		if (msg.hasEvent())
		{
			NamedIdMessage fastest = msg.getEvent();

			int driver = fastest.getCode();
			String time = fastest.getMessage();
			Object[] args = {new Double(driver), time};
			
			queueClosureWithArgs(fastestListener, args);
		}

		/* Details of all races in the event */
		if (msg.hasMeta())
		{
			RaceDataMessage raceData = msg.getMeta();

			publishRaceData(raceData);
		}

		if (msg.hasFocus())
		{
			FlagMessage updateEvent = msg.getFocus();
			Boolean flagValue = Boolean.FALSE;
			if (updateEvent.getFlag())
				flagValue = Boolean.TRUE;
			
			scheduleClosure(updateListener, flagValue);
		}
	}

	/**
	 * Builds a table keyed 0, 1, 2... in message order, each entry holding one driver's record
	 * fields. These keys start at 0, unlike the 1-based tables built for sectors and race
	 * sessions.
	 */
	private void publishDriverList(DriverListMessage driverList)
	{
		int driverCount = driverList.getCount();
		Handle drivers = new LuaTable();

		for (int idx = 0 ; idx < driverCount ; ++idx)
		{
			RecordMessage msg = driverList.getItem(idx);
			Handle driver = new LuaTable();

			driver.put("abbr", msg.getSecondName());
			driver.put("name", msg.getFirstName());
			driver.put("time", msg.getThirdName());
			driver.put("car", new Double(msg.getThirdValue()));
			driver.put("points", new Double(msg.getFirstValue()));

			drivers.put(new Double(idx), driver);
		}

		queueClosure(driversListener, drivers);
	}

	/**
	 * Sector entries are keyed from 1 so the script sees them as a sequence. The list's priority
	 * value is passed as the id.
	 */
	private void publishSectorSpeeds(ProtoRecord msg)
	{
		ItemList body = msg.getColor();

		int id = body.getPriority();
		int count = body.getItemCount();
		Handle sectors = new LuaTable();

		for (int idx = 0 ; idx < count ; ++idx)
		{
			Handle sector = new LuaTable();
			NamedValue sectorData = body.getItem(idx);
			sector.put("name", sectorData.getName());
			sector.put("speed", new Double(sectorData.getValue()));
			sectors.put(new Double(idx + 1), sector);
		}

		Object[] args = {new Double(id), sectors};
		queueClosureWithArgs(sectorSpeedListener, args);
	}

	/**
	 * Drivers are keyed by each record's second value, not by position, so two records with the
	 * same value leave only the later one. Best standings are keyed by each standing's own index.
	 */
	private void publishStandings(StandingsMessage standings)
	{
		int driverCount = standings.getDriverCount();
		Handle drivers = new LuaTable();

		for (int idx = 0 ; idx < driverCount ; ++idx)
		{
			RecordMessage driver = standings.getDriver(idx);
			Handle driverData = new LuaTable();
			driverData.put("abbr", driver.getSecondName());
			driverData.put("name", driver.getFirstName());
			driverData.put("time", driver.getThirdName());
			driverData.put("car", new Double(driver.getThirdValue()));
			driverData.put("points", new Double(driver.getFirstValue()));

			drivers.put(new Double(driver.getSecondValue()), driverData);
		}

		int standingCount = standings.getStandingCount();
		Handle bestStandings = new LuaTable();

		for (int idx = 0 ; idx < standingCount ; ++idx)
		{
			TextMessage standing = standings.getStanding(idx);
			Handle standingData = new LuaTable();
			standingData.put("name", standing.getText());
			standingData.put("points", new Double(standing.getCount()));
			bestStandings.put(new Double(standing.getIndex()), standingData);
		}

		Object[] args = {drivers, bestStandings};
		queueClosureWithArgs(standingsListener, args);
	}

	/**
	 * Context fields sit under string keys and sessions under numeric keys 1..n in the same table,
	 * so a script reads both from one value.
	 */
	private void publishRaceData(RaceDataMessage raceData)
	{
		Handle stats = new LuaTable();

		/* Context */
		stats.put("circuitName", raceData.getName());
		stats.put("country", raceData.getTitle());
		stats.put("dates", raceData.getDescription());
		stats.put("id", new Double(raceData.getPriority()));
		stats.put("laps", new Double(raceData.getVersion()));

		/* Sessions */
		int sessionCount = raceData.getItemCount();

		for (int idx = 0 ; idx < sessionCount ; ++idx)
		{
			SessionMessage session = raceData.getItem(idx);
			Handle data = new LuaTable();
			if (session.isComplete())
				data.put("complete", Boolean.TRUE);
			else
				data.put("complete", Boolean.FALSE);
			data.put("startTime", session.getStartTime());
			data.put("date", session.getDate());
			data.put("name", session.getName());
			data.put("id", new Double(session.getId()));
			int typeIndex = session.getTypeIndex();
			// An index outside the table stores a null type.
			if (typeIndex >= 0 && typeIndex < sessionTypeNames.length)
				data.put("type", sessionTypeNames[typeIndex]);
			else
				data.put("type", null);
			// Milliseconds are divided as a long before conversion, so 1500 becomes 1.0 seconds.
			data.put("startTimestamp", new Double(session.getStartTimestamp() / 1000));

			/* Driver list */
			int driverCount = session.getDriverCount();
			Handle drivers = new LuaTable();

			for (int idx2 = 0 ; idx2 < driverCount ; ++idx2)
			{
				RecordMessage driver = session.getDriver(idx2);
				Handle driverData = new LuaTable();
				driverData.put("abbr", driver.getSecondName());
				driverData.put("name", driver.getFirstName());
				driverData.put("time", driver.getThirdName());
				driverData.put("car", new Double(driver.getThirdValue()));
				driverData.put("points", new Double(driver.getFirstValue()));

				// Keyed by the driver's second value, as in publishStandings.
				drivers.put(new Double(driver.getSecondValue()), driverData);
			}

			data.put("drivers", drivers);

			stats.put(new Double(idx + 1), data);
		}

		scheduleClosure(raceDataListener, stats);
	}

	/**
	 * Script function connectToFeed(sessionId). The argument arrives as a Double and is truncated
	 * to an int, so 42.0 gives session 42.
	 */
	static class ConnectToFeed implements Function
	{
		public final int call(FunctionContext ctx, int numArguments)
		{
			// Any other argument count throws rather than starting with a guessed session.
			if (1 == numArguments)
			{
				Double session = (Double) ctx.getValue(0);
				startFeed(instance, session.intValue());
				return 0;
			}
			else
				throw new RuntimeException("Incorrect number of arguments: expecting session id");
		}
	}

	/**
	 * Script function disconnectFromFeed. It ignores its arguments and closes only the broadcast
	 * channel.
	 */
	static class DisconnectFromFeed implements Function
	{
		public final int call(FunctionContext ctx, int numArguments)
		{
			disconnectFeed(instance);

			return 0;
		}
	}

	/**
	 * Shut down the live timing feed by closing the broadcast connection.
	 */
	private static void disconnectFeed(LiveTimingFeed feed)
	{
		SocketConnectionManager.getInstance().closeConnection("ltf-broadcast");
	}

/**
 * INNER CLASS 'LiveTimingSnapshotFetcher' SERVICE ROUTINES
 */
	static int getState(LiveTimingFeed feed)
	{
		return feed.connectionState;
	}

	static void handleMessage(LiveTimingFeed feed, ProtoRecord record)
	{
		feed.handleMessage(record);
	}

	static Object getLock(LiveTimingFeed feed)
	{
		return feed.lock;
	}

	static Vector getPendingMessages(LiveTimingFeed feed)
	{
		return feed.pendingMessages;
	}

	/**
	 * Returns the state just stored.
	 */
	static int setState(LiveTimingFeed feed, int newState)
	{
		return feed.connectionState = newState;
	}

	static int getSessionId()
	{
		return sessionId;
	}

	static Callback getUnavailableListener(LiveTimingFeed feed)
	{
		return feed.feedUnavailableListener;
	}

	static void fireListener(LiveTimingFeed feed, Callback func)
	{
		ScriptClass.queueClosureNoArgs(func);
	}

	static void startFeed(LiveTimingFeed feed, int session) { feed.startFeed(session); }

	/* Which driver data properties are shown, per session type */
    private static boolean messageSupported[][] =
    {
    	{true, true, true, true, true, true, true, true, true, false, false, false, false},
    	{true, true, true, true, true, true, true, true, true, true, false, false, false},
    	{true, true, true, true, true, true, true, false, true, false, true, false, true},
    	{false, false, false, false, false, false, false, false, false, false, false, false, false}
    };

/* A listener class for the snapshot feed */
static class LiveTimingSnapshotFetcher implements ChannelListener {

  /* Buffer for processing incoming live data feed */
  private Buffer pendingChunk;

  /* Stream data for processing snapshot */
  private ByteArrayOutputStream snapshotStream;
  /**
   * The broker whose state, lock and queue the fetcher drives through the static accessors above.
   */
  private final LiveTimingFeed feed;

  /**
   * Runs the snapshot handoff only while the feed is still CONNECTING. A write failure in
   * onDataReceived sets DISCONNECTED and so skips it.
   */
  public final void onClosed(String storageName) {
    if (LiveTimingFeed.getState(this.feed) == CONNECTING) {
      try {
        // The whole accumulated stream is parsed as one SnapshotMessage. Its records replay in
        // order before any queued live record.
        SnapshotMessage msg = SnapshotMessage.parseFrom(CodedInput.newInstance(this.snapshotStream.toByteArray()));

        int count = msg.getCount();

        for (int idx = 0; idx < count; idx++) {
          ProtoRecord current = msg.getRecord(idx);
          LiveTimingFeed.handleMessage(this.feed, current);
        }
      }
      catch (IOException e) {
        e.printStackTrace();
      }

      // the live records go on after a snapshot that could not be read
      synchronized (LiveTimingFeed.getLock(this.feed)) {
        // Queued records are handled oldest first, and CONNECTED is set inside the same lock. The
        // broadcast listener therefore waits until the queue is empty, then dispatches directly,
        // so no record is lost or reordered in between.
        while (LiveTimingFeed.getPendingMessages(this.feed).size() > 0) {
          LiveTimingFeed.handleMessage(this.feed, (ProtoRecord)LiveTimingFeed.getPendingMessages(this.feed).elementAt(0));

          LiveTimingFeed.getPendingMessages(this.feed).removeElementAt(0);
        }

        LiveTimingFeed.setState(this.feed, CONNECTED);
      }
    }
  }

  /**
   * Only during startup: starts a fresh byte stream and asks for the snapshot of the stored
   * session.
   */
  public final void onOpened(String storageName)
  {
    if (LiveTimingFeed.getState(this.feed) == CONNECTING) {
      this.snapshotStream = new ByteArrayOutputStream();
      byte[] sendBytes = new byte[4];
      // The id is sent big-endian. Shift binds tighter than &, so each byte is (id >> n) & 0xFF;
      // for example, session 258 sends 0, 0, 1, 2.
      sendBytes[0] = (byte)(0xFF & LiveTimingFeed.getSessionId() >> 24);
      sendBytes[1] = (byte)(0xFF & LiveTimingFeed.getSessionId() >> 16);
      sendBytes[2] = (byte)(0xFF & LiveTimingFeed.getSessionId() >> 8);
      sendBytes[3] = (byte)(0xFF & LiveTimingFeed.getSessionId());

      SocketConnectionManager.getInstance().sendData("ltf-snapshot", sendBytes);
    }
  }

  /**
   * Reports feedUnavailable only during startup; later refusals of the snapshot channel are
   * silent.
   */
  public final void onRefused(String storageName)
  {
    if (LiveTimingFeed.getState(this.feed) == CONNECTING)
      LiveTimingFeed.fireListener(this.feed, LiveTimingFeed.getUnavailableListener(this.feed));
  }

  /**
   * Restarts both channels only if startup had not finished. Once CONNECTED, reconnecting is left
   * to the broadcast listener's onReconnected.
   */
  public final void onReconnected()
  {
    if (LiveTimingFeed.getState(this.feed) == CONNECTING)
      LiveTimingFeed.startFeed(this.feed, LiveTimingFeed.getSessionId());
  }

  public final void onDataReceived(String storageName)
  {
    try {
      // Chunks are appended in arrival order; parsing waits until the channel closes.
      this.snapshotStream.write(this.pendingChunk.data);
    }
    catch (IOException e) {
      LiveTimingFeed.setState(this.feed, DISCONNECTED);
      e.printStackTrace();
    }

    // Cleared even after a failure, so the next chunk gets its own buffer.
    this.pendingChunk = null;
  }

  /**
   * Same reuse rule as the broker's getReceiveBuffer: one buffer per chunk, whatever size is asked
   * again.
   */
  public final Buffer getReceiveBuffer(int size) {
    if (this.pendingChunk == null) {
      this.pendingChunk = new Buffer(size);
    }

    return this.pendingChunk;
  }

  LiveTimingSnapshotFetcher(LiveTimingFeed feed) {
    this.feed = feed;
  }
}
}
