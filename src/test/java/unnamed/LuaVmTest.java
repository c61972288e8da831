package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import org.junit.Test;

public class LuaVmTest
{
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Collects Lua print output. Autoflush lets it be compared as soon as pcall returns.
	 */
	private final LuaVm vm = new LuaVm(new PrintStream(printed, true));

	/** Compiles the Lua source with luac5.1 (chunk name "t.lua") and loads it. */
	private Callback load(String source) throws Exception
	{
		Path dir = Files.createTempDirectory("lua");
		Files.write(dir.resolve("t.lua"), source.getBytes("UTF-8"));
		// Needs luac5.1 on the PATH. inheritIO shows its errors in the test output, and a non-zero
		// exit fails the test.
		Process luac = new ProcessBuilder("luac5.1", "-o", "t.luac", "t.lua").directory(dir.toFile()).inheritIO().start();
		assertEquals(0, luac.waitFor());
		// The compiled chunk is decoded against this vm's globals, so its global lookups use them.
		return ObjectDecoder.decode(new ByteArrayInputStream(Files.readAllBytes(dir.resolve("t.luac"))), vm.getGlobals());
	}

	public static class Counter extends ScriptClass
	{
		double step = 1, total;
		String label;

		public Counter() { this("Counter"); }
		protected Counter(String name) { super(name); }

		/**
		 * The functions and properties added between registerClass and commitClass make up the Lua
		 * class Counter.
		 */
		static void register()
		{
			registerClass("Counter", Counter.class);
			addFunction("add", new Function() {
				public int call(FunctionContext context, int argCount)
				{
					Counter self = (Counter)context.getValue(0);
					// add scales its argument by step. With step 2, add(5) gives 10 and add(1)
					// then gives 12.
					self.total += ((Double)context.getValue(1)).doubleValue() * self.step;
					return context.push(new Double(self.total));
				}
			});
			addPropertyName("step");
			addPropertyName("label");
			commitClass();
		}

		/**
		 * Only step and label are answered here. Every other key goes to ScriptClass.
		 */
		protected Object getProperty(String key)
		{
			return "step".equals(key) ? new Double(step) : "label".equals(key) ? label : super.getProperty(key);
		}

		/**
		 * Unknown keys are ignored by these setters.
		 */
		protected void setNumericProperty(String key, double value) { if("step".equals(key)) step = value; }
		protected void setStringProperty(String key, String value) { if("label".equals(key)) label = value; }
		protected void setBooleanProperty(String key, boolean value) {}
		protected void applyExtraProperty(String key, Callback value) {}
		protected void setObjectProperty(String key, Object value) {}
	}

	public static class Child extends Counter
	{
		public Child() { super("Child"); }
	}

	@Test
	public void scriptClassInstanceFromLua() throws Exception
	{
		// ScriptClass.vm is static. It is put back in finally so that a failing script cannot
		// leave this test's vm in place for the others.
		LuaVm shared = ScriptClass.vm; // other tests keep theirs in this static
		ScriptClass.vm = vm;
		Object[] ret;
		try
		{
			Counter.register();
			// Child is made an extension of Counter for Lua before its class is committed.
			ScriptClass.registerClass("Child", Child.class);
			ScriptClass.extendClass("Counter");
			ScriptClass.commitClass();
			// twice(1) is (12 + 1 * 2) * 2 = 28. The pairs loop over a Child is capped at 10 keys
			// and is expected to count 4.
			ret = vm.pcall(load(
				"local c = Counter.new()\n"
				+ "c.step = 2; c.label = 'x'\n"
				+ "local a, b = c:add(5), c:add(1)\n"
				+ "function c:twice(x) return self:add(x) * 2 end\n"
				+ "local n = 0\n"
				+ "for k in pairs(Child.new()) do n = n + 1; if n > 9 then break end end\n"
				+ "return c, a, b, c.step, c.label, c:twice(1), c.className, n\n"), null);
		}
		finally
		{
			ScriptClass.vm = shared;
		}
		// pcall puts true first, followed by the chunk's return values.
		assertEquals(Boolean.TRUE, ret[0]);
		Counter c = (Counter)ret[1];
		assertEquals(2.0, c.step, 0);
		assertEquals("x", c.label);
		assertArrayEquals(new Object[] {10.0, 12.0, 2.0, "x", 28.0, "Counter", 4.0}, java.util.Arrays.copyOfRange(ret, 2, 9));
	}

	@Test
	public void runtimeErrorGivesFalseMessageLineAndVmStaysUsable() throws Exception
	{
		Object[] ret = vm.pcall(load("local t = {}\n\nreturn t.missing.field\n"), null);
		// On error pcall gives four values: false, the message with chunk name and line, a trace
		// text, and the Throwable.
		assertEquals(4, ret.length);
		assertEquals(Boolean.FALSE, ret[0]);
		assertTrue(ret[1].toString(), ((String)ret[1]).startsWith("t.lua:3: attempt to index a nil value"));
		assertTrue((String)ret[2], ((String)ret[2]).contains("at t.lua: 3"));
		assertTrue(ret[3] instanceof Throwable);
		// Calling a null function also reports false instead of throwing.
		assertEquals(Boolean.FALSE, vm.call(null, null)[0]);
		ret = vm.pcall(load(
			"local ok, e = pcall(function() error('boom') end)\n"
			+ "local ok2, e2 = pcall(error, {code = 7})\n"
			+ "print(ok, e, ok2, e2.code)\n"
			+ "return 40 + 2\n"), null);
		assertArrayEquals(new Object[] {Boolean.TRUE, 42.0}, ret);
		// error('boom') gets the position prefix t.lua:1. An error with a table passes the table
		// through unchanged, so e2.code is 7.
		assertEquals("false\tt.lua:1: boom\tfalse\t7\n", printed.toString());
	}

	@Test
	public void closuresVarargsMetatablesTailCalls() throws Exception
	{
		String source =
			"local function counter() local n = 0; return function() n = n + 1; return n end end\n"
			+ "local c1, c2 = counter(), counter(); c1(); c1()\n"
			+ "local fs = {} for i = 1, 3 do fs[i] = function() return i end end\n"
			+ "local function va(...) local t = {...}; return select('#', ...), t[3], select(2, ...) end\n"
			+ "local n1, t3, s1, s2 = va(1, nil, 3)\n"
			+ "local function leak(x) local y; return y end\n"
			+ "local V = {}\n"
			+ "V.__index = function(t, k) return k .. '!' end\n"
			+ "V.__add = function(a, b) return a.v + b.v end\n"
			+ "V.__eq = function(a, b) return a.v == b.v end\n"
			+ "V.__lt = function(a, b) return a.v < b.v end\n"
			+ "V.__concat = function(a, b) return 'cat' end\n"
			+ "V.__call = function(self, x) return x * 10 end\n"
			+ "V.__tostring = function(self) return 'V' .. self.v end\n"
			+ "local log, two, three, seven = {}, 2, 3, 7\n"
			+ "V.__newindex = function(t, k, v) log[#log + 1] = k; rawset(t, k, v) end\n"
			+ "local a, b = setmetatable({v = 1}, V), setmetatable({v = 2}, V)\n"
			+ "a.w = 5; a.w = 6\n"
			+ "local function loop(n, acc) if n == 0 then return acc end return loop(n - 1, acc + 1) end\n"
			+ "local keys = 0 for k, v in pairs({1, 2, x = 3}) do keys = keys + v end\n"
			+ "local s = 0 for i, v in ipairs({4, 5, nil, 7}) do s = s + v end\n"
			+ "return c1() .. ',' .. c2() .. ',' .. fs[1]() .. fs[3](), n1, t3, s1, s2, a.foo, a + b,\n"
			+ "  a == setmetatable({v = 1}, V), a < b, a <= b, a .. 'x', a(4), tostring(b), #log, a.w,\n"
			+ "  loop(100000, 0), keys, s, leak(1, 2), 1 .. '|' .. 0.1 .. '|' .. 1e100 .. '|' .. two^10 .. '|' .. seven % -three .. '|' .. two^0.5\n";
		Callback chunk = load(source);
		// va(1, nil, 3) counts 3 and select(2, ...) gives nil, 3. The second a.w assignment finds
		// w already set by rawset, so #log is 1. ipairs stops at nil: 4 + 5 = 9. Lua's floored
		// modulo gives 7 % -3 = -2.
		Object[] expected = {Boolean.TRUE, "3,1,13", 3.0, 3.0, null, 3.0, "foo!", 3.0, Boolean.TRUE, Boolean.TRUE,
			Boolean.TRUE, "cat", 40.0, "V2", 1.0, 6.0, 100000.0, 6.0, 9.0, null, "1|0.1|1e+100|1024|-2|1.4142135623731"};
		assertArrayEquals(expected, vm.pcall(chunk, null));
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		// The function written back out and decoded again must give the same results.
		chunk.function.writeTo(dump);
		assertArrayEquals(expected, vm.pcall(ObjectDecoder.decode(new ByteArrayInputStream(dump.toByteArray()), vm.getGlobals()), null));
	}

	@Test
	public void ensureCapacityKeepsTheValuesAndClearsTheNewSlots() throws Exception
	{
		Function fit = new Function() {
			public int call(FunctionContext context, int argCount)
			{
				context.ensureCapacity(1); // already larger: nothing changes
				context.setValue(3, "stale"); // a value left above the top
				context.ensureCapacity(5);
				return 5;
			}
		};
		// ensureCapacity(5) keeps the three arguments and clears the slot that held "stale", so
		// the last two values are nil.
		assertArrayEquals(new Object[] {Boolean.TRUE, 1.0, 2.0, 3.0, null, null},
			vm.pcall(load("local f = ...\nreturn f(1, 2, 3)\n"), new Object[] {fit}));
	}
}
