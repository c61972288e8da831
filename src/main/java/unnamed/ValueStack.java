package unnamed;

import java.util.Vector;

/**
 * The value stack of the script VM with its call frames and open upvalues.
 */
public class ValueStack
{
	/**
	 * Past these limits, growth throws "Stack overflow" instead of allocating more.
	 */
	private static final int MAX_VALUES = 100000;
	private static final int MAX_FRAMES = 5000;

	public Object[] values = new Object[64];
	public int top;
	public Vector openSlots = new Vector();
	/** The environment of Java frames. */
	public Handle env;

	FunctionContext[] frames = new FunctionContext[16];
	int frameCount;

	public ValueStack(Handle env)
	{
		this.env = env;
	}

	public void setTop(int newTop)
	{
		// The array grows whenever fewer than 32 slots would remain above the new top. For
		// example, 64 slots with newTop 40 gives 72 > 64, so it grows to max(128, 104) = 128.
		if(newTop + 32 > values.length)
		{
			if(newTop >= MAX_VALUES)
				throw new RuntimeException("Stack overflow");
			Object[] grown = new Object[Math.max(values.length * 2, newTop + 64)];
			System.arraycopy(values, 0, grown, 0, top);
			values = grown;
		}
		// When the top shrinks, the freed slots are nulled so they keep no objects reachable.
		for(int i = newTop; i < top; i++)
			values[i] = null;
		top = newTop;
	}

	public void setBottom(int index)
	{
		setTop(index);
	}

	public void copyRange(int source, int destination, int count)
	{
		// arraycopy handles overlapping source and destination as if through a temporary copy.
		if(count > 0 && source != destination)
			System.arraycopy(values, source, values, destination, count);
	}

	/**
	 * Closes the open upvalues at or above the given absolute index.
	 */
	public void closeUpvalues(int index)
	{
		// The walk runs from the newest entry and stops at the first index below the limit, so
		// openSlots must stay in ascending index order.
		for(int i = openSlots.size() - 1; i >= 0; i--)
		{
			Upvalue slot = (Upvalue)openSlots.elementAt(i);
			if(slot.index < index)
				break;
			// The value is copied out before stack is cleared, because getValue reads the stack
			// while stack is set.
			slot.value = values[slot.index];
			slot.stack = null;
			openSlots.removeElementAt(i);
		}
	}

	FunctionContext pushFrame(Callback closure, int base, int argumentCount)
	{
		if(frameCount == frames.length)
		{
			if(frameCount >= MAX_FRAMES)
				throw new RuntimeException("Stack overflow");
			// The frames array doubles each time (16, 32, ...) until MAX_FRAMES.
			FunctionContext[] grown = new FunctionContext[frameCount * 2];
			System.arraycopy(frames, 0, grown, 0, frameCount);
			frames = grown;
		}
		// Frame objects are reused, so every field a call depends on is reset here.
		FunctionContext frame = frames[frameCount];
		if(frame == null)
			frames[frameCount] = frame = new FunctionContext(this);
		frameCount++;
		frame.closure = closure;
		frame.frameBase = base;
		frame.argCount = argumentCount;
		frame.calledFromLua = false;
		frame.isClosed = false;
		frame.reset();
		return frame;
	}

	void popFrame()
	{
		// Only the closure is dropped; the frame object stays in the array for the next push.
		FunctionContext frame = frames[--frameCount];
		frame.closure = null;
	}

	FunctionContext currentFrame()
	{
		// This needs at least one pushed frame.
		return frames[frameCount - 1];
	}
}
