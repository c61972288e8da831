package unnamed;

/**
 * Asks the event loop to load and run the script resource at the given path.
 */
final class ScriptPathEvent extends ReusableObject
{
	final String path;

	ScriptPathEvent(String path)
	{
		this.path = path;
	}
}
