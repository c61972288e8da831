package unnamed;

/**
 * A Java function callable from Lua: it reads its arguments from the context,
 * pushes its results and returns how many it pushed.
 */
public interface Function
{
	/**
	 * Implementations here throw RuntimeException when argCount is wrong.
	 */
	int call(FunctionContext context, int argCount);
}
