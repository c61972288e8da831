package unnamed;

/**
 * A Lua function: a prototype with its environment and upvalues.
 */
public final class Callback
{
	public final FunctionPrototype function;
	public Handle env;
	public final Upvalue[] upvalues;

	public Callback(FunctionPrototype function, Handle env)
	{
		this.function = function;
		this.env = env;
		// Slots start empty, one per upvalue the prototype declares.
		this.upvalues = new Upvalue[function.upvalueCount];
	}
}
