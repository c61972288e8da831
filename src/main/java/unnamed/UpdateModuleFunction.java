package unnamed;

/**
 * Lua callback when a module is requested.
 *
 */
final class UpdateModuleFunction implements Function
{
	/**
	 * Invocation from Lua. Arguments: destination string, module name and an
	 * optional callback table.
	 * @param valueStack value stack
	 * @param count number of arguments
	 * @return number of values pushed
	 */
	public final int call(FunctionContext valueStack, int count)
	{
		// Only two or three arguments are accepted, and any other count throws.
		if(2 == count || 3 == count)
		{
			String destinationString = (String)valueStack.getValue(0);
			String moduleName = (String)valueStack.getValue(1);

			if(3 == count)
			{
				// The callback is added before the load, so it is already registered when
				// loadModuleOrRequest runs.
				ModuleManager.addListener(moduleName, (Handle)valueStack.getValue(2));
			}

			ModuleManager.loadModuleOrRequest(destinationString, moduleName, Boolean.FALSE, true);
		}
		else throw new RuntimeException("Incorrect number of arguments, expecting string destination, string modulename, optional callback");

		// No values are pushed back to Lua.
		return 0;
	}
}
