package unnamed;

/**
 * Lua calls this function to open a project.
 *
 */
final class OpenProjectFunction implements Function
{
	/**
	 * Invoke the lua function.
	 * @param valueStack value stack
	 * @param count number of arguments
	 * @return number of values pushed
	 */
	public final int call(FunctionContext valueStack, int count)
	{
		// Expect a string that names the project to open
		if(count == 1)
		{
			// A non-string argument fails this cast with ClassCastException. Nothing is pushed, so
			// the call returns 0.
			String project = (String)valueStack.getValue(0);

			Cache.getInstance().openProject(project);
		}
		else throw new RuntimeException("Incorrect number of arguments, expecting project");

		return 0;
	}
}
