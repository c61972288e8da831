package unnamed;

/**
 * A Lua function: a prototype with its environment and upvalues.
 */
public final class Callback
{
	public final FunctionPrototype function;
	/** The same prototype, under the name the serializer uses to dump it. */
	public final FunctionPrototype message;
	public Handle handle;
	public final OpenSlot[] upvalues;

	public Callback(FunctionPrototype function, Handle handle)
	{
		this.function = function;
		this.message = function;
		this.handle = handle;
		this.upvalues = new OpenSlot[function.upvalueCount];
	}
}
