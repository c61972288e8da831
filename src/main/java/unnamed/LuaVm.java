package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * The Lua 5.1 virtual machine: globals, the bytecode interpreter and the base library.
 * Lua calls Lua without growing the Java stack; Java functions (Function) run in frames
 * whose closure is null and may call back into Lua through pcall.
 */
public final class LuaVm
{
	private static final int FIELDS_PER_FLUSH = 50;
	private static final double LN2 = 0.6931471805599453;

	private static final String[] BASE_NAMES = {"print", "type", "tostring", "tonumber", "pairs", "ipairs", "next", "select",
		"unpack", "error", "assert", "pcall", "setmetatable", "getmetatable", "rawget", "rawset", "rawequal"};
	private static final int PRINT = 0, TYPE = 1, TOSTRING = 2, TONUMBER = 3, PAIRS = 4, IPAIRS = 5, NEXT = 6, SELECT = 7,
		UNPACK = 8, ERROR = 9, ASSERT = 10, PCALL = 11, SETMETATABLE = 12, GETMETATABLE = 13, RAWGET = 14, RAWSET = 15,
		RAWEQUAL = 16, IPAIRS_ITERATOR = 17;

	private final PrintStream out;
	private final LuaTable globals = new LuaTable();
	final ValueStack stack;
	private final Function nextFunction;
	private final Function ipairsIterator;

	public LuaVm(PrintStream out)
	{
		this.out = out;
		stack = new ValueStack(globals);
		for(int i = 0; i < BASE_NAMES.length; i++)
			globals.setValue(BASE_NAMES[i], new BaseFunction(this, i));
		// pairs hands out this same object, so it equals the global next. ipairsIterator is
		// reachable only through ipairs.
		nextFunction = (Function)globals.getValue("next");
		ipairsIterator = new BaseFunction(this, IPAIRS_ITERATOR);
		globals.setValue("_G", globals);
	}

	public Handle getGlobals()
	{
		return globals;
	}

	public Handle getEnv()
	{
		return globals;
	}

	public Handle getRuntime()
	{
		return globals;
	}

	public LuaTable getRegistry()
	{
		return globals;
	}

	/**
	 * Reads a resource holding luac 5.1 output (path + ".lbc"); null when there is none.
	 */
	public static Callback load(String path, Handle env)
	{
		InputStream in = LuaVm.class.getResourceAsStream(path + ".lbc");
		if(in == null)
			return null;
		try
		{
			// IOExceptions are rethrown unchecked. The stream is closed either way, and a failing
			// close is ignored.
			return ObjectDecoder.decode(in, env);
		}
		catch(IOException e)
		{
			throw new RuntimeException(e.toString());
		}
		finally
		{
			try
			{
				in.close();
			}
			catch(IOException ignored)
			{
			}
		}
	}

	/**
	 * An error raised by the script (error()), carrying any Lua value.
	 */
	static final class LuaError extends RuntimeException
	{
		final Object value;

		LuaError(Object value)
		{
			// The Lua value is kept unchanged, so pcall returns tables and other non-string errors
			// as raised. The Java message is only their text form.
			super(value instanceof String ? (String)value : String.valueOf(value));
			this.value = value;
		}
	}

	// ---------------------------------------------------------------- calls from Java

	/**
	 * Calls the function in protected mode: {TRUE, results...} or {FALSE, message, stack trace, Throwable}.
	 * Never throws.
	 */
	public Object[] pcall(Object function, Object[] args)
	{
		// Top and frame count are saved so an error anywhere below unwinds back to exactly this
		// state.
		int savedFrames = stack.frameCount;
		int savedTop = stack.top;
		try
		{
			int count = args == null ? 0 : args.length;
			stack.setTop(savedTop + 1 + count);
			stack.values[savedTop] = function;
			for(int i = 0; i < count; i++)
				stack.values[savedTop + 1 + i] = args[i];
			int results = call(count);
			Object[] ret = new Object[results + 1];
			ret[0] = Boolean.TRUE;
			// call() leaves the results where the function was, starting at savedTop.
			System.arraycopy(stack.values, savedTop, ret, 1, results);
			stack.setTop(savedTop);
			return ret;
		}
		catch(Throwable t)
		{
			Object message;
			// Any Throwable ends here, including Errors such as StackOverflowError. Script errors
			// keep their value; Java exceptions get a "chunk:line: " prefix from the innermost Lua
			// frame.
			if(t instanceof LuaError)
				message = ((LuaError)t).value;
			else
				message = where(savedFrames, stack.frameCount) + (t.getMessage() != null ? t.getMessage() : t.toString());
			// The trace is built before frames are popped, innermost first. Java frames, which
			// have a null closure, are left out.
			StringBuffer trace = new StringBuffer();
			for(int i = stack.frameCount - 1; i >= savedFrames; i--)
			{
				FunctionContext frame = stack.frames[i];
				if(frame.closure != null)
					trace.append("at ").append(chunkName(frame.closure.function)).append(": ").append(currentLine(frame)).append('\n');
			}
			while(stack.frameCount > savedFrames)
				stack.popFrame();
			// Upvalues still open on the abandoned registers are closed, so closures created there
			// keep their values.
			stack.closeUpvalues(savedTop);
			stack.setTop(savedTop);
			return new Object[] {Boolean.FALSE, message, trace.toString(), t};
		}
	}

	/** Same as pcall; never throws. */
	public Object[] call(Object function, Object[] args)
	{
		return pcall(function, args);
	}

	/** Runs a loaded chunk without arguments in protected mode. */
	public Object[] execute(Object function)
	{
		return pcall(function, null);
	}

	/** Calls the function and throws when it fails. */
	public Object[] invoke(Object function, Object[] args)
	{
		Object[] ret = pcall(function, args);
		if(ret[0] == Boolean.FALSE)
			throw new RuntimeException(tostring(ret[1]) + "\n" + ret[2]);
		return ret;
	}

	public Object tableGet(Object table, Object key)
	{
		// __index chains are followed at most 100 times. A function handler ends the walk and is
		// called with (table, key).
		for(int loop = 0; loop < 100; loop++)
		{
			Object handler;
			if(table instanceof Handle)
			{
				Handle handle = (Handle)table;
				Object value = handle.getValue(key);
				if(value != null)
					return value;
				Handle metatable = handle.getMetaTable();
				handler = metatable == null ? null : metatable.getValue("__index");
				if(handler == null)
					return null;
			}
			else
			{
				handler = metaField(table, "__index");
				if(handler == null)
					throw new RuntimeException("attempt to index a " + type(table) + " value");
			}
			if(isFunction(handler))
				return callMeta(handler, table, key, null, 2);
			table = handler;
		}
		throw new RuntimeException("loop in gettable");
	}

	public Object lookup(Object table, Object key)
	{
		return tableGet(table, key);
	}

	public Object getField(Object table, Object key)
	{
		return tableGet(table, key);
	}

	private void tableSet(Object table, Object key, Object value)
	{
		for(int loop = 0; loop < 100; loop++)
		{
			Object handler;
			if(table instanceof Handle)
			{
				Handle handle = (Handle)table;
				Handle metatable = handle.getMetaTable();
				handler = metatable == null ? null : metatable.getValue("__newindex");
				// __newindex is consulted only for absent keys; an existing key is always assigned
				// raw, even to nil.
				if(handler == null || handle.getValue(key) != null)
				{
					handle.setValue(key, value);
					return;
				}
			}
			else
			{
				handler = metaField(table, "__newindex");
				if(handler == null)
					throw new RuntimeException("attempt to index a " + type(table) + " value");
			}
			if(isFunction(handler))
			{
				callMeta(handler, table, key, value, 3);
				return;
			}
			table = handler;
		}
		throw new RuntimeException("loop in settable");
	}

	/**
	 * Calls the function at stack.top - argumentCount - 1; its results replace it and the arguments.
	 * @return the number of results
	 */
	int call(int argumentCount)
	{
		int functionIndex = stack.top - argumentCount - 1;
		argumentCount = resolveCall(functionIndex, argumentCount);
		Object function = stack.values[functionIndex];
		if(function instanceof Callback)
		{
			FunctionContext frame = stack.pushFrame((Callback)function, functionIndex + 1, argumentCount);
			frame.returnBase = functionIndex;
			// run() returns when this frame's RETURN executes, because the frame is not marked
			// calledFromLua. Nested Lua calls stay inside that loop.
			run();
			return stack.top - functionIndex;
		}
		return callJava((Function)function, functionIndex, argumentCount);
	}

	private int callJava(Function function, int functionIndex, int argumentCount)
	{
		FunctionContext frame = stack.pushFrame(null, functionIndex + 1, argumentCount);
		int results = function.call(frame, argumentCount);
		// A Function returns how many results it left on top of the stack; they are moved down
		// over the function slot.
		stack.copyRange(stack.top - results, functionIndex, results);
		stack.setTop(functionIndex + results);
		stack.popFrame();
		return results;
	}

	/** Replaces a non-function with its __call handler, shifting the arguments; returns the argument count. */
	private int resolveCall(int functionIndex, int argumentCount)
	{
		Object function = stack.values[functionIndex];
		while(!isFunction(function))
		{
			Object handler = metaField(function, "__call");
			if(handler == null)
				throw new RuntimeException("attempt to call a " + type(function) + " value");
			// The callee and arguments shift up one slot so the original value becomes the
			// handler's first argument: t(1, 2) calls __call(t, 1, 2).
			stack.setTop(functionIndex + argumentCount + 2);
			stack.copyRange(functionIndex, functionIndex + 1, argumentCount + 1);
			stack.values[functionIndex] = function = handler;
			argumentCount++;
		}
		return argumentCount;
	}

	private Object callMeta(Object function, Object a, Object b, Object c, int argumentCount)
	{
		int base = stack.top;
		stack.setTop(base + 1 + argumentCount);
		Object[] values = stack.values;
		values[base] = function;
		values[base + 1] = a;
		values[base + 2] = b;
		if(argumentCount > 2)
			values[base + 3] = c;
		int results = call(argumentCount);
		// Only the first result is kept, nil when there is none, and the scratch slots above the
		// old top are released.
		Object result = results > 0 ? stack.values[base] : null;
		stack.setTop(base);
		return result;
	}

	// ---------------------------------------------------------------- the interpreter

	private void run()
	{
		FunctionContext frame = stack.currentFrame();
		while(true)
		{
			Callback closure = frame.closure;
			FunctionPrototype function = closure.function;
			Object[] constants = function.constants;
			int base = frame.frameBase;
			// pc is advanced before executing, so jumps and skips count from the next instruction,
			// and pc - 1 is the current one.
			int instruction = function.code[frame.pc++];
			// Lua 5.1 layout: opcode in bits 0-5, A in 6-13, C in 14-22 and B in 23-31. Bx is the
			// 18 bits from bit 14, and sBx = Bx - 131071, so Bx 131072 jumps one instruction
			// forward.
			int a = (instruction >>> 6) & 0xFF;
			int b = instruction >>> 23;
			int c = (instruction >>> 14) & 0x1FF;
			// r is valid only until a call or metamethod can grow the stack. Such results are
			// stored through stack.values, and TFORLOOP reloads r.
			Object[] r = stack.values;
			switch(instruction & 0x3F)
			{
			case 0: // MOVE
				r[base + a] = r[base + b];
				break;
			case 1: // LOADK
				r[base + a] = constants[instruction >>> 14];
				break;
			case 2: // LOADBOOL
				r[base + a] = b != 0 ? Boolean.TRUE : Boolean.FALSE;
				// A nonzero C skips the following instruction.
				if(c != 0)
					frame.pc++;
				break;
			case 3: // LOADNIL
				for(int i = a; i <= b; i++)
					r[base + i] = null;
				break;
			case 4: // GETUPVAL
				r[base + a] = closure.upvalues[b].getValue();
				break;
			case 5: // GETGLOBAL
			{
				// A closure without its own environment reads and writes the VM's globals.
				Object value = tableGet(closure.env != null ? closure.env : globals, constants[instruction >>> 14]);
				stack.values[base + a] = value;
				break;
			}
			case 6: // GETTABLE
			{
				Object value = tableGet(r[base + b], rk(r, base, constants, c));
				stack.values[base + a] = value;
				break;
			}
			case 7: // SETGLOBAL
				tableSet(closure.env != null ? closure.env : globals, constants[instruction >>> 14], r[base + a]);
				break;
			case 8: // SETUPVAL
				closure.upvalues[b].setValue(r[base + a]);
				break;
			case 9: // SETTABLE
				tableSet(r[base + a], rk(r, base, constants, b), rk(r, base, constants, c));
				break;
			case 10: // NEWTABLE
				// B is the array size hint, encoded as floatingByte decodes it.
				r[base + a] = new LuaTable(floatingByte(b));
				break;
			case 11: // SELF
			{
				Object self = r[base + b];
				// The object goes to A+1 first so it becomes the method's first argument.
				r[base + a + 1] = self;
				Object value = tableGet(self, rk(r, base, constants, c));
				stack.values[base + a] = value;
				break;
			}
			case 12: case 13: case 14: case 15: case 16: case 17: // ADD SUB MUL DIV MOD POW
			{
				Object value = arithmetic(instruction & 0x3F, rk(r, base, constants, b), rk(r, base, constants, c));
				stack.values[base + a] = value;
				break;
			}
			case 18: // UNM
			{
				Object operand = r[base + b];
				Double number = toNumber(operand);
				Object value = number != null ? new Double(-number.doubleValue()) : metaArithmetic("__unm", operand, operand);
				stack.values[base + a] = value;
				break;
			}
			case 19: // NOT
				r[base + a] = isTrue(r[base + b]) ? Boolean.FALSE : Boolean.TRUE;
				break;
			case 20: // LEN
			{
				Object operand = r[base + b];
				Object value;
				// Strings count Java chars; tables use the border from getPropertyCount.
				if(operand instanceof String)
					value = new Double(((String)operand).length());
				else if(operand instanceof Handle)
					value = new Double(((Handle)operand).getPropertyCount());
				else
				{
					Object handler = metaField(operand, "__len");
					if(handler == null)
						throw new RuntimeException("attempt to get length of a " + type(operand) + " value");
					value = callMeta(handler, operand, null, null, 2);
				}
				stack.values[base + a] = value;
				break;
			}
			case 21: // CONCAT
			{
				Object value = concat(r, base + b, base + c);
				stack.values[base + a] = value;
				break;
			}
			case 22: // JMP
				frame.pc += (instruction >>> 14) - 131071;
				break;
			case 23: // EQ
				// Comparisons skip the next instruction, a jump, when the result differs from A.
				// LT, LE and TEST follow the same rule.
				if(equalValues(rk(r, base, constants, b), rk(r, base, constants, c)) != (a != 0))
					frame.pc++;
				break;
			case 24: // LT
				if(lessThan(rk(r, base, constants, b), rk(r, base, constants, c)) != (a != 0))
					frame.pc++;
				break;
			case 25: // LE
				if(lessEqual(rk(r, base, constants, b), rk(r, base, constants, c)) != (a != 0))
					frame.pc++;
				break;
			case 26: // TEST
				if(isTrue(r[base + a]) != (c != 0))
					frame.pc++;
				break;
			case 27: // TESTSET
				// B is copied into A only when its truth matches C; otherwise the jump that
				// follows is skipped.
				if(isTrue(r[base + b]) == (c != 0))
					r[base + a] = r[base + b];
				else
					frame.pc++;
				break;
			case 28: // CALL
			{
				int functionIndex = base + a;
				// B = 0 means the arguments run up to stack.top, where a preceding multi-result
				// CALL or VARARG left it.
				int argumentCount = b != 0 ? b - 1 : stack.top - functionIndex - 1;
				stack.setTop(functionIndex + 1 + argumentCount);
				argumentCount = resolveCall(functionIndex, argumentCount);
				Object callee = stack.values[functionIndex];
				if(callee instanceof Callback)
				{
					FunctionContext next = stack.pushFrame((Callback)callee, functionIndex + 1, argumentCount);
					// A Lua callee runs in this same loop without Java recursion; calledFromLua
					// makes its RETURN resume this frame instead of leaving run().
					next.calledFromLua = true;
					next.returnBase = functionIndex;
					frame = next;
					break;
				}
				callJava((Function)callee, functionIndex, argumentCount);
				// C = 0 keeps every result with top just past the last one. Otherwise top is set
				// to exactly C - 1 results and the frame's registers are restored.
				if(c != 0)
				{
					stack.setTop(functionIndex + c - 1);
					frame.setTop(function.frameSize);
				}
				break;
			}
			case 29: // TAILCALL
			{
				int functionIndex = base + a;
				int argumentCount = b != 0 ? b - 1 : stack.top - functionIndex - 1;
				stack.setTop(functionIndex + 1 + argumentCount);
				argumentCount = resolveCall(functionIndex, argumentCount);
				Object callee = stack.values[functionIndex];
				if(callee instanceof Callback)
				{
					// Upvalues of this frame are closed before the callee and arguments move down
					// over the replaced frame's slot.
					stack.closeUpvalues(base);
					int returnBase = frame.returnBase;
					boolean fromLua = frame.calledFromLua;
					stack.copyRange(functionIndex, returnBase, argumentCount + 1);
					stack.setTop(returnBase + 1 + argumentCount);
					stack.popFrame();
					FunctionContext next = stack.pushFrame((Callback)callee, returnBase + 1, argumentCount);
					// The replacement inherits calledFromLua and returnBase, so its RETURN goes
					// where this frame's would have.
					next.calledFromLua = fromLua;
					next.returnBase = returnBase;
					frame = next;
					break;
				}
				callJava((Function)callee, functionIndex, argumentCount); // the RETURN that follows returns the results
				break;
			}
			case 30: // RETURN
			{
				stack.closeUpvalues(base);
				// B = 0 returns everything from A up to stack.top.
				int count = b != 0 ? b - 1 : stack.top - (base + a);
				int returnBase = frame.returnBase;
				stack.copyRange(base + a, returnBase, count);
				stack.setTop(returnBase + count);
				boolean fromLua = frame.calledFromLua;
				stack.popFrame();
				// A frame entered from Java through call() ends run() here, and call() reads the
				// results at returnBase.
				if(!fromLua)
					return;
				frame = stack.currentFrame();
				// The caller's pc - 1 is its CALL; that instruction's C says how many results it
				// wanted.
				int callInstruction = frame.closure.function.code[frame.pc - 1];
				int wanted = (callInstruction >>> 14) & 0x1FF;
				if(wanted != 0)
				{
					stack.setTop(returnBase + wanted - 1);
					frame.setTop(frame.closure.function.frameSize);
				}
				break;
			}
			case 31: // FORLOOP
			{
				double step = ((Double)r[base + a + 2]).doubleValue();
				double index = ((Double)r[base + a]).doubleValue() + step;
				double limit = ((Double)r[base + a + 1]).doubleValue();
				// The counter in A was lowered by one step in FORPREP, so for i = 1, 3 yields 1, 2
				// and 3 and exits at 4. The test direction follows the sign of step, and A+3 is
				// the copy the body sees.
				if(step > 0 ? index <= limit : index >= limit)
				{
					frame.pc += (instruction >>> 14) - 131071;
					Double value = new Double(index);
					r[base + a] = value;
					r[base + a + 3] = value;
				}
				break;
			}
			case 32: // FORPREP
			{
				Double initial = toNumber(r[base + a]);
				Double limit = toNumber(r[base + a + 1]);
				Double step = toNumber(r[base + a + 2]);
				if(initial == null)
					throw new RuntimeException("'for' initial value must be a number");
				if(limit == null)
					throw new RuntimeException("'for' limit must be a number");
				if(step == null)
					throw new RuntimeException("'for' step must be a number");
				// Strings become numbers here so FORLOOP can cast to Double. Starting at initial -
				// step makes the first FORLOOP produce initial.
				r[base + a] = new Double(initial.doubleValue() - step.doubleValue());
				r[base + a + 1] = limit;
				r[base + a + 2] = step;
				frame.pc += (instruction >>> 14) - 131071;
				break;
			}
			case 33: // TFORLOOP
			{
				int callBase = base + a + 3;
				stack.setTop(callBase + 3);
				// Generator, state and control are copied to A+3..A+5 and called with two
				// arguments; C results land from A+3.
				stack.copyRange(base + a, callBase, 3);
				call(2);
				stack.setTop(callBase + c);
				frame.setTop(function.frameSize);
				r = stack.values;
				// A non-nil first result becomes the new control value, and the following jump
				// repeats the loop. Nil skips that jump and ends the loop.
				if(r[callBase] != null)
					r[base + a + 2] = r[callBase];
				else
					frame.pc++;
				break;
			}
			case 34: // SETLIST
			{
				// B = 0 stores everything up to stack.top.
				int count = b != 0 ? b : stack.top - (base + a) - 1;
				// C = 0 means the batch number is the next code word, which is then skipped.
				if(c == 0)
					c = function.code[frame.pc++];
				Handle table = (Handle)r[base + a];
				// Batch c covers keys from (c-1)*50 + 1: c = 2 stores keys 51 onwards.
				int offset = (c - 1) * FIELDS_PER_FLUSH;
				for(int i = 1; i <= count; i++)
					table.setValue(new Double(offset + i), r[base + a + i]);
				frame.setTop(function.frameSize);
				break;
			}
			case 35: // CLOSE
				stack.closeUpvalues(base + a);
				break;
			case 36: // CLOSURE
			{
				Callback inner = new Callback(function.prototypes[instruction >>> 14], closure.env);
				for(int i = 0; i < inner.upvalues.length; i++)
				{
					int pseudo = function.code[frame.pc++];
					int index = pseudo >>> 23;
					// Each upvalue comes from a following pseudo-instruction. MOVE (opcode 0)
					// captures register B of this frame; anything else shares the enclosing
					// closure's upvalue B.
					inner.upvalues[i] = (pseudo & 0x3F) == 0 ? frame.findSlot(index) : closure.upvalues[index];
				}
				r[base + a] = inner;
				break;
			}
			case 37: // VARARG
				frame.copyVarargs(a, b - 1);
				break;
			default:
				throw new RuntimeException("bad opcode " + (instruction & 0x3F));
			}
		}
	}

	private static Object rk(Object[] r, int base, Object[] constants, int operand)
	{
		// Bit 8 set selects constant (operand & 0xFF), otherwise a register: 0x105 is constant 5,
		// 0x05 is register 5.
		return (operand & 0x100) != 0 ? constants[operand & 0xFF] : r[base + operand];
	}

	private static int floatingByte(int x)
	{
		// Below 8 the value is itself; otherwise it is (8 + low 3 bits) shifted by (high bits -
		// 1). 17 gives 9 << 1 = 18.
		return x < 8 ? x : ((x & 7) + 8) << ((x >> 3) - 1);
	}

	// ---------------------------------------------------------------- values

	static boolean isTrue(Object value)
	{
		// Only nil and false are false; 0 and "" are true. The equals test also catches Boolean
		// objects other than Boolean.FALSE.
		return value != null && value != Boolean.FALSE && !Boolean.FALSE.equals(value);
	}

	static boolean isFunction(Object value)
	{
		return value instanceof Callback || value instanceof Function;
	}

	static String type(Object value)
	{
		if(value == null)
			return "nil";
		if(value instanceof Boolean)
			return "boolean";
		if(value instanceof Double)
			return "number";
		if(value instanceof String)
			return "string";
		if(value instanceof Handle)
			return "table";
		if(isFunction(value))
			return "function";
		return "userdata";
	}

	private static Handle getMetatable(Object value)
	{
		return value instanceof Handle ? ((Handle)value).getMetaTable() : null;
	}

	private static Object metaField(Object value, String event)
	{
		Handle metatable = getMetatable(value);
		return metatable == null ? null : metatable.getValue(event);
	}

	static boolean rawEquals(Object a, Object b)
	{
		// Numbers compare by value, so NaN never equals itself. Strings and booleans compare by
		// equals, everything else by identity.
		if(a instanceof Double && b instanceof Double)
			return ((Double)a).doubleValue() == ((Double)b).doubleValue();
		return a == b || a != null && (a instanceof String || a instanceof Boolean) && a.equals(b);
	}

	private boolean equalValues(Object a, Object b)
	{
		if(rawEquals(a, b))
			return true;
		if(!(a instanceof Handle) || !(b instanceof Handle))
			return false;
		Object handler = metaField(a, "__eq");
		// __eq runs only when both operands are tables with the same handler object.
		if(handler == null || !rawEquals(handler, metaField(b, "__eq")))
			return false;
		return isTrue(callMeta(handler, a, b, null, 2));
	}

	private boolean lessThan(Object a, Object b)
	{
		if(a instanceof Double && b instanceof Double)
			return ((Double)a).doubleValue() < ((Double)b).doubleValue();
		if(a instanceof String && b instanceof String)
			return ((String)a).compareTo((String)b) < 0;
		return isTrue(compareMeta("__lt", a, b));
	}

	private boolean lessEqual(Object a, Object b)
	{
		if(a instanceof Double && b instanceof Double)
			return ((Double)a).doubleValue() <= ((Double)b).doubleValue();
		if(a instanceof String && b instanceof String)
			return ((String)a).compareTo((String)b) <= 0;
		Object handler = metaField(a, "__le");
		if(handler != null && rawEquals(handler, metaField(b, "__le")))
			return isTrue(callMeta(handler, a, b, null, 2));
		// Without a shared __le, a <= b is taken as not (b < a) through __lt.
		return !isTrue(compareMeta("__lt", b, a));
	}

	private Object compareMeta(String event, Object a, Object b)
	{
		Object handler = metaField(a, event);
		// Both operands must carry the same handler; otherwise the comparison is an error.
		if(handler == null || !rawEquals(handler, metaField(b, event)))
			throw new RuntimeException("attempt to compare " + type(a) + " with " + type(b));
		return callMeta(handler, a, b, null, 2);
	}

	private Object arithmetic(int operation, Object a, Object b)
	{
		Double first = toNumber(a);
		Double second = toNumber(b);
		if(first != null && second != null)
		{
			double x = first.doubleValue();
			double y = second.doubleValue();
			switch(operation)
			{
			case 12: return new Double(x + y);
			case 13: return new Double(x - y);
			case 14: return new Double(x * y);
			case 15: return new Double(x / y);
			// Floored modulo gives the result the divisor's sign, so -5 % 3 is 1 and 5 % -3 is -1.
			case 16: return new Double(x - Math.floor(x / y) * y);
			default: return new Double(pow(x, y));
			}
		}
		String[] events = {"__add", "__sub", "__mul", "__div", "__mod", "__pow"};
		// Opcodes 12..17 index these event names in the same order.
		return metaArithmetic(events[operation - 12], a, b);
	}

	private Object metaArithmetic(String event, Object a, Object b)
	{
		// The first operand's handler wins. The error names the first operand that is not a
		// number.
		Object handler = metaField(a, event);
		if(handler == null)
			handler = metaField(b, event);
		if(handler == null)
			throw new RuntimeException("attempt to perform arithmetic on a " + type(toNumber(a) == null ? a : b) + " value");
		return callMeta(handler, a, b, null, 2);
	}

	private Object concat(Object[] r, int first, int last)
	{
		Object result = r[last];
		for(int i = last - 1; i >= first; i--)
		{
			// stack.values is reread because a __concat call may replace the array behind r.
			Object left = stack.values[i];
			if((left instanceof String || left instanceof Double) && (result instanceof String || result instanceof Double))
			{
				StringBuffer buffer = new StringBuffer();
				int start = i;
				// A run of strings and numbers is joined in one buffer, then i jumps to the run's
				// start. "a"..1 .."b" becomes "a1b" in one pass.
				while(start > first && (stack.values[start - 1] instanceof String || stack.values[start - 1] instanceof Double))
					start--;
				for(int j = start; j <= i; j++)
					buffer.append(tostringPlain(stack.values[j]));
				result = buffer.append(tostringPlain(result)).toString();
				i = start;
			}
			else
			{
				Object handler = metaField(left, "__concat");
				if(handler == null)
					handler = metaField(result, "__concat");
				if(handler == null)
					throw new RuntimeException("attempt to concatenate a "
						+ type(left instanceof String || left instanceof Double ? result : left) + " value");
				// Metamethods pair the value on the left with the result so far, so a..b..c is
				// a..(b..c).
				result = callMeta(handler, left, result, null, 2);
			}
		}
		return result;
	}

	static Double toNumber(Object value)
	{
		if(value instanceof Double)
			return (Double)value;
		if(value instanceof String)
			return parseNumber((String)value, 10);
		return null;
	}

	static Double parseNumber(String text, int radix)
	{
		text = text.trim();
		try
		{
			// "0x1F" gives 31 in base 10 only; other bases take Long.parseLong as is.
			if(radix == 10 && (text.startsWith("0x") || text.startsWith("0X")))
				return new Double(Long.parseLong(text.substring(2), 16));
			if(radix != 10)
				return new Double(Long.parseLong(text, radix));
			// Double.parseDouble also accepts "Infinity", "NaN" and a trailing d or f, which Lua
			// does not. Any character outside this set rejects the text.
			for(int i = 0; i < text.length(); i++)
				if("0123456789.eE+-".indexOf(text.charAt(i)) < 0)
					return null;
			return new Double(Double.parseDouble(text));
		}
		catch(NumberFormatException e)
		{
			return null;
		}
	}

	/** Numbers as Lua prints them (%.14g), other values as strings without __tostring. */
	static String tostringPlain(Object value)
	{
		if(value instanceof Double)
			return numberToString(((Double)value).doubleValue());
		if(value instanceof String)
			return (String)value;
		if(value == null)
			return "nil";
		if(value instanceof Boolean)
			return value.toString();
		if(value instanceof LuaTable || value instanceof Callback || value instanceof Function)
			return type(value) + ": 0x" + Integer.toHexString(System.identityHashCode(value));
		return value.toString();
	}

	String tostring(Object value)
	{
		Object handler = metaField(value, "__tostring");
		if(handler != null)
			return tostringPlain(callMeta(handler, value, null, null, 1));
		return tostringPlain(value);
	}

	static String numberToString(double number)
	{
		if(number != number)
			return "nan";
		if(number == Double.POSITIVE_INFINITY || number == Double.NEGATIVE_INFINITY)
			return number > 0 ? "inf" : "-inf";
		long whole = (long)number;
		// Integers below 10^14 in magnitude print without a fraction: 3.0 prints as "3".
		if(whole == number && whole > -100000000000000L && whole < 100000000000000L)
			return Long.toString(whole);
		// The shortest digits from Double.toString become a digit string and a decimal exponent.
		// 0.1 gives digits "1" with exponent -1, and 1.0E20 gives "1" with 20.
		String text = Double.toString(Math.abs(number));
		int exponentAt = text.indexOf('E');
		int exponent = exponentAt < 0 ? 0 : Integer.parseInt(text.substring(exponentAt + 1));
		String mantissa = exponentAt < 0 ? text : text.substring(0, exponentAt);
		int dot = mantissa.indexOf('.');
		StringBuffer digits = new StringBuffer(mantissa.substring(0, dot)).append(mantissa.substring(dot + 1));
		exponent += dot - 1;
		while(digits.length() > 1 && digits.charAt(0) == '0')
		{
			digits.deleteCharAt(0);
			exponent--;
		}
		// 14 significant digits are kept, rounding half to even only on an exact tie, a 5 followed
		// by zeros.
		if(digits.length() > 14)
		{
			boolean tie = digits.charAt(14) == '5';
			for(int i = 15; tie && i < digits.length(); i++)
				tie = digits.charAt(i) == '0';
			boolean up = digits.charAt(14) > '5' || digits.charAt(14) == '5' && (!tie || (digits.charAt(13) - '0') % 2 == 1);
			digits.setLength(14);
			for(int i = 13; up && i >= 0; i--)
			{
				up = digits.charAt(i) == '9';
				digits.setCharAt(i, up ? '0' : (char)(digits.charAt(i) + 1));
			}
			// A carry out of the first digit adds a digit and raises the exponent:
			// 99999999999999.5 prints as 1e+14.
			if(up)
			{
				digits.insert(0, '1');
				exponent++;
			}
		}
		int length = digits.length();
		while(length > 1 && digits.charAt(length - 1) == '0')
			length--;
		digits.setLength(length);
		StringBuffer result = new StringBuffer(number < 0 ? "-" : "");
		// %g style uses exponent form below 1e-4 or from 1e14, with at least two exponent digits:
		// 1e-05.
		if(exponent < -4 || exponent >= 14)
		{
			result.append(digits.charAt(0));
			if(length > 1)
				result.append('.').append(digits.toString().substring(1));
			result.append(exponent < 0 ? "e-" : "e+");
			int magnitude = Math.abs(exponent);
			if(magnitude < 10)
				result.append('0');
			result.append(magnitude);
		}
		else if(exponent < 0)
		{
			result.append("0.");
			for(int i = exponent + 1; i < 0; i++)
				result.append('0');
			result.append(digits.toString());
		}
		else
		{
			while(digits.length() < exponent + 1)
				digits.append('0');
			result.append(digits.toString().substring(0, exponent + 1));
			if(digits.length() > exponent + 1)
				result.append('.').append(digits.toString().substring(exponent + 1));
		}
		return result.toString();
	}

	static double pow(double x, double y)
	{
		if(y == (int)y)
		{
			int n = (int)y;
			boolean negative = n < 0;
			if(negative)
				n = -n;
			double result = 1, power = x;
			// Integer exponents use square-and-multiply: y = 5 (binary 101) gives x * x^4. A
			// negative exponent takes the reciprocal.
			for(; n > 0; n >>= 1, power *= power)
				if((n & 1) != 0)
					result *= power;
			return negative ? 1 / result : result;
		}
		// A negative base with a fractional exponent has no real result, so it is NaN, as are NaN
		// operands.
		if(x < 0 || x != x || y != y)
			return Double.NaN;
		if(y == 0.5)
			return Math.sqrt(x);
		return exp(y * log(x));
	}

	private static double log(double x)
	{
		if(x == 0)
			return Double.NEGATIVE_INFINITY;
		if(x == Double.POSITIVE_INFINITY)
			return x;
		int exponent = 0;
		// Subnormals have a zero exponent field, so they are first scaled by 2^54 into the normal
		// range.
		if(x < 2.2250738585072014E-308)
		{
			x *= 18014398509481984.0; // 2^54
			exponent = -54;
		}
		long bits = Double.doubleToLongBits(x);
		exponent += (int)((bits >> 52) & 0x7FF) - 1023;
		double m = Double.longBitsToDouble((bits & 0xFFFFFFFFFFFFFL) | 0x3FF0000000000000L);
		// This folds the mantissa into about [0.707, 1.414], so z = (m-1)/(m+1) stays within
		// ±0.172. The series ln m = 2(z + z^3/3 + ...) then converges within the 30 terms below.
		if(m > 1.4142135623730951)
		{
			m /= 2;
			exponent++;
		}
		double z = (m - 1) / (m + 1), z2 = z * z, term = z, sum = 0;
		for(int k = 1; k < 60; k += 2, term *= z2)
			sum += term / k;
		return exponent * LN2 + 2 * sum;
	}

	private static double exp(double x)
	{
		// Beyond these bounds e^x overflows a double or underflows to zero.
		if(x > 709.79)
			return Double.POSITIVE_INFINITY;
		if(x < -745.2)
			return 0;
		// Here x = k*ln2 + r with |r| about ln2/2 at most, so 24 Taylor terms suffice for e^r. 2^k
		// is applied exactly through the exponent bits.
		int k = (int)Math.floor(x / LN2 + 0.5);
		double r = x - k * LN2, term = 1, sum = 1;
		for(int n = 1; n < 25; n++)
		{
			term *= r / n;
			sum += term;
		}
		// 2^k is a normal double only for k >= -1022, so very negative k takes an extra factor of
		// 2^-1000 first.
		if(k < -1000)
		{
			sum *= Double.longBitsToDouble((long)(-1000 + 1023) << 52);
			k += 1000;
		}
		return sum * Double.longBitsToDouble((long)(k + 1023) << 52);
	}

	// ---------------------------------------------------------------- errors and positions

	private static String chunkName(FunctionPrototype function)
	{
		String name = function.name;
		if(name == null)
			return "?";
		// A leading @ or = is dropped from the chunk name.
		return name.startsWith("@") || name.startsWith("=") ? name.substring(1) : name;
	}

	private static int currentLine(FunctionContext frame)
	{
		int[] lines = frame.closure.function.lines;
		// pc has already moved past the executing instruction; -1 means there is no line
		// information.
		int pc = frame.pc - 1;
		return lines != null && pc >= 0 && pc < lines.length ? lines[pc] : -1;
	}

	/** "chunk:line: " of the innermost Lua frame among frames [from, to). */
	private String where(int from, int to)
	{
		for(int i = to - 1; i >= from; i--)
		{
			FunctionContext frame = stack.frames[i];
			if(frame.closure != null)
				return chunkName(frame.closure.function) + ":" + currentLine(frame) + ": ";
		}
		return "";
	}

	// ---------------------------------------------------------------- base library

	private static final class BaseFunction implements Function
	{
		private final LuaVm vm;
		private final int id;

		BaseFunction(LuaVm vm, int id)
		{
			this.vm = vm;
			this.id = id;
		}

		public int call(FunctionContext context, int argCount)
		{
			return vm.base(id, context, argCount);
		}

		public String toString()
		{
			return "function: " + (id < BASE_NAMES.length ? BASE_NAMES[id] : "ipairs_iterator");
		}
	}

	private static Object argument(FunctionContext context, int argCount, int index, String function)
	{
		// index is 0-based; messages number arguments from 1.
		if(index >= argCount)
			throw new RuntimeException("bad argument #" + (index + 1) + " to '" + function + "' (value expected)");
		return context.getValue(index);
	}

	private static Handle tableArgument(FunctionContext context, int argCount, int index, String function)
	{
		Object value = index < argCount ? context.getValue(index) : null;
		if(!(value instanceof Handle))
			throw new RuntimeException("bad argument #" + (index + 1) + " to '" + function + "' (table expected, got " + type(value) + ")");
		return (Handle)value;
	}

	private static int intArgument(FunctionContext context, int argCount, int index, String function, int otherwise)
	{
		Object value = index < argCount ? context.getValue(index) : null;
		if(value == null)
			return otherwise;
		Double number = toNumber(value);
		if(number == null)
			throw new RuntimeException("bad argument #" + (index + 1) + " to '" + function + "' (number expected, got " + type(value) + ")");
		// Fractions truncate toward zero: 2.9 gives 2, -2.9 gives -2.
		return (int)number.doubleValue();
	}

	int base(int id, FunctionContext context, int argCount)
	{
		String name = id < BASE_NAMES.length ? BASE_NAMES[id] : "ipairs";
		switch(id)
		{
		case PRINT:
		{
			StringBuffer line = new StringBuffer();
			for(int i = 0; i < argCount; i++)
			{
				if(i > 0)
					line.append('\t');
				line.append(tostring(context.getValue(i)));
			}
			out.println(line.toString());
			return 0;
		}
		case TYPE:
			return context.push(type(argument(context, argCount, 0, name)));
		case TOSTRING:
			return context.push(tostring(argument(context, argCount, 0, name)));
		case TONUMBER:
		{
			Object value = argument(context, argCount, 0, name);
			int radix = intArgument(context, argCount, 1, name, 10);
			// Base 10 leaves numbers unchanged and parses strings, including 0x hex. Other bases
			// parse the printed form: tonumber("ff", 16) is 255.
			if(radix == 10)
				return context.push(toNumber(value));
			return context.push(parseNumber(tostringPlain(value), radix));
		}
		case PAIRS:
			context.push(nextFunction);
			// pairs returns next, the table and nil.
			return 1 + context.pushPair(tableArgument(context, argCount, 0, name), null);
		case IPAIRS:
			context.push(ipairsIterator);
			// ipairs returns the iterator, the table and 0. The iterator returns i+1 and its
			// value, or nothing at the first nil.
			return 1 + context.pushPair(tableArgument(context, argCount, 0, name), new Double(0));
		case IPAIRS_ITERATOR:
		{
			Handle table = tableArgument(context, argCount, 0, name);
			Double index = new Double(intArgument(context, argCount, 1, name, 0) + 1);
			Object value = table.getValue(index);
			return value == null ? 0 : context.pushPair(index, value);
		}
		case NEXT:
		{
			Handle table = tableArgument(context, argCount, 0, name);
			Object key = argCount > 1 ? context.getValue(1) : null;
			while(true)
			{
				key = table.nextKey(key);
				if(key == null)
					return context.pushNull();
				Object value = table.getValue(key);
				if(value != null)
					return context.pushPair(key, value);
			}
		}
		case SELECT:
		{
			Object selector = argument(context, argCount, 0, name);
			if("#".equals(selector))
				return context.push(new Double(argCount - 1));
			int index = intArgument(context, argCount, 0, name, 0);
			// Negative indexes count from the end: for select(-1, x, y) argCount is 3 and index
			// becomes 2.
			if(index < 0)
				index = argCount + index;
			else if(index == 0)
				throw new RuntimeException("bad argument #1 to 'select' (index out of range)");
			if(index < 1)
				throw new RuntimeException("bad argument #1 to 'select' (index out of range)");
			// The selected arguments are already the top values, so returning n hands back the
			// last n: select(2, 'a', 'b', 'c') returns 'b' and 'c'.
			return Math.max(argCount - index, 0);
		}
		case UNPACK:
		{
			Handle table = tableArgument(context, argCount, 0, name);
			int first = intArgument(context, argCount, 1, name, 1);
			int last = intArgument(context, argCount, 2, name, -1);
			// Without an explicit end the table's border is used; first > last returns nothing.
			if(argCount < 3 || context.getValue(2) == null)
				last = table.getPropertyCount();
			for(int i = first; i <= last; i++)
				context.push(table.getValue(new Double(i)));
			return Math.max(last - first + 1, 0);
		}
		case ERROR:
		{
			Object value = argCount > 0 ? context.getValue(0) : null;
			int level = intArgument(context, argCount, 1, name, 1);
			if((value instanceof String || value instanceof Double) && level > 0)
				value = where(Math.max(0, stack.frameCount - 1 - level), stack.frameCount - level) + tostringPlain(value);
			throw new LuaError(value);
		}
		case ASSERT:
			if(!isTrue(argument(context, argCount, 0, name)))
				throw new LuaError(argCount > 1 && context.getValue(1) != null ? context.getValue(1) : "assertion failed!");
			// On success all arguments are returned; they are still on the stack.
			return argCount;
		case PCALL:
		{
			Object function = argument(context, argCount, 0, name);
			Object[] args = new Object[argCount - 1];
			for(int i = 1; i < argCount; i++)
				args[i - 1] = context.getValue(i);
			Object[] ret = pcall(function, args);
			// On failure only false and the message reach the script; the trace and Throwable are
			// dropped.
			int count = ret[0] == Boolean.TRUE ? ret.length : 2;
			for(int i = 0; i < count; i++)
				context.push(ret[i]);
			return count;
		}
		case SETMETATABLE:
		{
			Handle table = tableArgument(context, argCount, 0, name);
			Object metatable = argCount > 1 ? context.getValue(1) : null;
			if(metatable != null && !(metatable instanceof Handle))
				throw new RuntimeException("bad argument #2 to 'setmetatable' (nil or table expected)");
			table.setTable((Handle)metatable);
			// k and v in __mode, read when the metatable is set, select weak keys and weak values.
			Object mode = metatable == null ? null : ((Handle)metatable).getValue("__mode");
			if(mode instanceof String)
				table.setAccess(((String)mode).indexOf('k') >= 0, ((String)mode).indexOf('v') >= 0);
			return context.push(table);
		}
		case GETMETATABLE:
		{
			Handle metatable = getMetatable(argument(context, argCount, 0, name));
			// A __metatable field is returned in place of the real metatable.
			Object protectedValue = metatable == null ? null : metatable.getValue("__metatable");
			return context.push(protectedValue != null ? protectedValue : metatable);
		}
		case RAWGET:
			return context.push(tableArgument(context, argCount, 0, name).getValue(argument(context, argCount, 1, name)));
		case RAWSET:
		{
			Handle table = tableArgument(context, argCount, 0, name);
			table.setValue(argument(context, argCount, 1, name), argument(context, argCount, 2, name));
			return context.push(table);
		}
		default: // RAWEQUAL
			return context.push(rawEquals(argument(context, argCount, 0, name), argument(context, argCount, 1, name)) ? Boolean.TRUE : Boolean.FALSE);
		}
	}
}
