package unnamed;

/**
 * Told by ModuleManager when a module it waits for has been loaded.
 */
public interface ModuleWaiter {
	public void moduleLoaded(String fileName);
}
