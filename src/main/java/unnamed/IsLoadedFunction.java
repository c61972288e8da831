package unnamed;

/**
 * Lua callback that pushes the result of <code>ModuleManager.isLoaded</code>
 * for the given string.
 *
 */
final class IsLoadedFunction implements Function
{

	/**
	 * Invoke the lua function.
	 * @param valueStack value stack
	 * @param count number of arguments
	 * @return number of values pushed
	 */
	public final int call(FunctionContext valueStack, int count)
	{
		// Exactly one argument, the module name, is accepted. A non-string value fails the cast
		// with ClassCastException.
		if(1 == count)
		{
			String moduleName = (String)valueStack.getValue(0);

			if(ModuleManager.isLoaded(moduleName))
			{
				valueStack.push(Boolean.TRUE);
				return 1;
			}
			else
			{
				valueStack.push(Boolean.FALSE);
				return 1;
			}
		}
		else throw new RuntimeException("Incorrect number of arguments, expecting one ore more strings");
	}
}
