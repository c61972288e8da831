package unnamed;

/**
 * An upvalue: while open it lives in the value stack at index, once closed in value.
 */
public final class Upvalue
{
	public ValueStack stack;
	public int index;
	public Object value;

	public Object getValue()
	{
		// A null stack means the upvalue is closed, and its value then lives in the field rather
		// than the stack slot.
		if(stack == null)
			return value;
		return stack.values[index];
	}

	public void setValue(Object value)
	{
		if(stack == null)
			this.value = value;
		else
			stack.values[index] = value;
	}
}
