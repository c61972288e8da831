package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Timer.startTimer once and repeating, and Timer.cancelTimer, delivered through the event queue. */
public class TimerServiceTest {
	/**
	 * n is a Lua number and comes back as a Double.
	 */
	static double count(Object listener) {
		return ((Double)ScriptClass.vm.lookup(listener, "n")).doubleValue();
	}

	@Test
	public void onceRepeatingAndCancelled() throws Exception {
		Object[] r = UiTestSupport.run(String.join("\n",
				"local function counter() local c = {n = 0} function c:timeout() self.n = self.n + 1 end return c end",
				"local once, repeating, cancelled = counter(), counter(), counter()",
				"Timer.startTimer(once, 'once', 50)",
				"Timer.startTimer(repeating, 'repeating', 40, true)",
				"Timer.startTimer(cancelled, 'cancelled', 60)",
				"Timer.cancelTimer('cancelled')",
				"return once, repeating, cancelled"));
		UiTestSupport.runQueue(300);
		assertEquals(1, count(r[0]), 0);
		// A 40 ms repeat over 300 ms leaves room for scheduling delay and still fires at least 3
		// times.
		assertTrue("repeats " + count(r[1]), count(r[1]) >= 3);
		assertEquals(0, count(r[2]), 0);

		UiTestSupport.run("Timer.cancelTimer('repeating')");
		double fired = count(r[1]);
		UiTestSupport.runQueue(200);
		// a firing already due when it was cancelled is still delivered, no later one
		assertTrue(count(r[1]) <= fired + 1);
	}

	@Test
	public void restartedTimerIsNotStoredAgainAndCancelStopsIt() throws Exception {
		Object[] r = UiTestSupport.run(String.join("\n",
				"local function counter() local c = {n = 0} function c:timeout() self.n = self.n + 1 end return c end",
				"local old, new, other = counter(), counter(), counter()",
				"Timer.startTimer(other, 'other', 1000)",
				"Timer.startTimer(old, 'same', 40, true)",
				"Timer.startTimer(new, 'same', 40, true)",
				"return old, new"));
		UiTestSupport.runQueue(300);
		// the replaced event fires the once it was queued for, then is not stored again under any name
		assertEquals(1, count(r[0]), 0);
		assertTrue("repeats " + count(r[1]), count(r[1]) >= 3);
		UiTestSupport.run("Timer.cancelTimer('same') Timer.cancelTimer('other')");
		double fired = count(r[1]);
		UiTestSupport.runQueue(200);
		assertTrue(count(r[1]) <= fired + 1);
		assertEquals(1, count(r[0]), 0);
	}

	@Test
	public void eventWithArgumentsIsDeliveredToItsListener() throws Exception {
		Object[] r = UiTestSupport.run("local c = {} function c:timeout(a, b) self.got = a .. b end return c, c.timeout");
		// runQueue puts the target first, so this calls timeout(c, "x", "y").
		EventQueue.getInstance().post(new TimerEvent((Handle)r[0], (Callback)r[1], new Object[] {"x", "y"}));
		UiTestSupport.runQueue(50);
		assertEquals("xy", ScriptClass.vm.lookup(r[0], "got"));
	}
}
