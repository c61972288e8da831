package unnamed;

/**
 * A call frame on the value stack: the function it runs, where its registers start, its arguments and next instruction.
 */
public class FunctionContext implements Interpolator
{
    public ValueStack stack;

    /** Called by a Lua frame, which the interpreter resumes when this one returns. */
    public boolean calledFromLua;

    /** The Lua function this frame runs; null in the frame of a Java function. */
    public Callback closure;
    /** The stack index of the called function, where its results go. */
    public int returnBase;
    public int argCount;
    public int frameBase;

    /** The index of the next instruction of the frame's function. */
    public int pc;

    public boolean isNative;
    public boolean isClosed;

	// Linear interpolation to give a normal lerp without the bounds checking
	public final double interpolate(double start, double end, double interval, 
								   double end_time, double currentTime)
	{
		// Unclamped linear blend. For example, start 0, end 10, interval 0, end_time 10 and
		// currentTime 5 give 0 + 10 * (1 - 5/10) = 5. A currentTime outside the range gives a
		// value outside start..end. When end_time equals interval the division gives infinity or
		// NaN.
		return start + (end - start) * (1-((end_time - currentTime) / (end_time - interval)));
	}

	public FunctionContext()
	{		
	}

    /**
     * Construct a context for processing the specified script function.
     */
    public FunctionContext(ValueStack stack)
    {
        this.stack = stack;
    }
    
    /**
     * Set the value of an element of an array.
     * @param index the index within the array to store the value into.
     * @param value the value,stack element or object to be assigned.
     */
    public void setValue(final int index, final Object value)
    {
		// Indexes are relative to frameBase, so index 0 is the frame's first register; only the
		// array bounds are checked.
		stack.values[frameBase + index] = value;
    }
        
    /**
     * Fetch a value from a stack context.
     * @param index the index within the stack to read.
     * @return the value/stack element.
     */
    public Object getValue(final int index)
    {
        return stack.values[frameBase + index];
    }
    
    /**
     * Push a value, stack element or an object.
     * @param value the value to push.
     * @return the number of elements pushed.
     */
    public int push(final Object value)
    {
		final int top = size();
		// The top is raised before the store, so the new slot lies inside the frame when it is
		// written.
		setTop(top + 1);
		setValue(top, value);
		return 1;
    }
    
    /**
     * Pushes a pair of elements onto the stack.
     * @param first  the value of the first element.
     * @param second the value of the second element.
     * @return count.
     */
    public int pushPair(final Object first, final Object second)
    {    
		final int top = size();
		setTop(top + 2);
		setValue(top, first);
		setValue(top + 1, second);
		return 2;
    }
    
    /**
     * Push a null onto the top of the stack.
     * @return the number of items pushed.
     */
    public int pushNull()
    {
        return push(null);
    }

    public void copyRange(int startTo, int startFrom, int count)
    {
        stack.copyRange(frameBase + startTo, frameBase + startFrom, count);
    }

    public void clearRange(int startTo, int to)
    {
        // The range is inclusive of to; when to is below startTo nothing is cleared.
        for(final Object[] values = stack.values; startTo <= to; ++startTo)
            values[frameBase + startTo] = null;        
    }

    /**
     * Ensure that a context has at least the specified number of elements.
     * @param size the minimum number of elements required.
     */
    public void ensureCapacity(int size)
    {
        // Only the slots from the old size up to size - 1 are cleared; when the frame is already
        // that large the range is empty and nothing changes.
        final int old = size();
        if(old < size)
            setTop(size);
            
        clearRange(old, size - 1);  // Make sure the added slots are clear
    }
    
    /**
     * Sets the top of the stack (as opposed to a callback!).
     * @param top the new top (offset).
     */
    public void setTop(int top)
    {
        stack.setTop(frameBase + top);
    }
    
    /**
     * Sets the bottom index of the context.
     * @param bottomIndex the new bottom index.
     */
    public void setBottom(int bottomIndex)
    {
        stack.setBottom(frameBase + bottomIndex);
    }
    
	/**
	 * Find the open slot associated with this context and this index.
	 */
    public Upvalue findSlot(int index) 
    {
        // Look for an existing match....
        
		index += frameBase;
        
 		ValueStack stack = this.stack;       
        int i;
        // openSlots is kept in ascending order of absolute stack index. The search runs from the
        // end and stops at the first lower index, and the insert at i + 1 keeps that order. Each
        // index gets at most one shared Upvalue.
        for(i = stack.openSlots.size() - 1; i >= 0; --i)
        {
            Upvalue openSlot = (Upvalue)stack.openSlots.elementAt(i);
            if(openSlot.index == index)
            	return openSlot;
            if(openSlot.index < index)
                break;
        }
 

        // If we get here, then there is no match, so add the new slot
        // at the current point in the list....
                
        Upvalue openSlot = new Upvalue();
        openSlot.stack = stack;
        openSlot.index = index;
		stack.openSlots.insertElementAt(openSlot, i + 1);
        return openSlot;
    }    
    
    /**
     * Return the size of the stack.
     * @return the number of items accessible in the stack.
     */
    public int size()
    {
        return stack.top - frameBase;
    }        

    /**
     * Reset the entire state of the frame so that the function can be executed again.
     */
    public void reset()
    {
        pc = 0;
        if(isInFrame())
        {
            // For a vararg function the base moves up past the arguments, which stay below it at
            // negative offsets for copyVarargs. For example, argCount 3 and paramCount 1:
            // frameBase rises by 3, and offset -3 is copied to 0, leaving the extras at -2 and -1.
            if(closure.function.varargs)
            {
                // Adjust our base
                
                frameBase += argCount;
                setTop(closure.function.frameSize);
                
                // Now we need to copy in any of the parameters that have been bound to names, arguments etc...
                
				final int min = Math.min(argCount, closure.function.paramCount);
                copyRange(-argCount, 0, min);
                
                // DONT CLEAR THE EXTRA VARIABLES
            }
            else
            {                
                setTop(closure.function.frameSize);
                // Clears the arguments beyond the declared parameters; when argCount <= paramCount
                // the range is empty.
                clearRange(closure.function.paramCount, argCount - 1);
            }
        }        
    }
    
    /**
     * Release the stack, should only be called once execution is complete.
     */
    public void release()
    {
        if(isInFrame())    
            setTop(closure.function.frameSize);
    }
    
    /**
     * Copies argc of the extra arguments (all for -1) to the registers from remaining on, as VARARG does.
     */
    public void copyVarargs(int remaining, int argc)
    {        
        // The amount to copy....
		
		final int frameArgCount = closure.function.paramCount; // this may be less than requested number
        // The extra arguments begin at offset -argCount + paramCount. For example, argCount 3 and
        // paramCount 1 give copy 2, read from -2 and -1. With argc 4, two slots are copied and the
        // remaining two are cleared.
        int copy = argCount - frameArgCount; // number of 'extra' we got
        
        if(copy < 0)
        	copy = 0;
        
        // if no specific number of parameters was requested
        if(argc==-1)
        {
        	argc = copy; // just get 'what we have'
        	// The top is moved only when argc is -1; otherwise the caller's top is kept.
        	setTop(remaining+argc); // adjust our count
        }

        if(copy>argc) // more than we asked for
        	copy = argc;

        copyRange(-argCount + frameArgCount, remaining, copy);
        	
        final int clear = argc - copy;            
        
        // If there is still something left to clear, then clear it!
           
        if(clear > 0)
            clearRange(remaining + copy, remaining + argc - 1);
    }
    
	public Handle getEnv()
	{
		// A Java function's frame has no closure, so it uses the stack's environment.
		if(isInFrame())
			return closure.env;
		return stack.env;
	}
	
    public boolean isNotInFrame()
    {
        return !isInFrame();
    }
    
    public boolean isInFrame()
    { 
    	return closure != null;
    }    
}
