package unnamed;

/**
 * A Lua function: a prototype with its environment and upvalues.
 */
public final class Callback
{
	public final FunctionPrototype function;
	public Handle handle;
	public final OpenSlot[] upvalues;

	public Callback(FunctionPrototype function, Handle handle)
	{
		this.function = function;
		this.handle = handle;
		this.upvalues = new OpenSlot[function.upvalueCount];
	}
}
