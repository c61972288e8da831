package unnamed;

/**
 * Represents an event that describes a script to be loaded.
 */
public final class ScriptLoadEvent extends ReusableObject {
	
	/**
	 * The name of the script.
	 */
	String scriptName;
	
	/**
	 * A callback that contains the script (loaded but not executed).
	 */
	Callback script;
	
	/**
	 * When true, upgrade the module after load.
	 */
	boolean upgradeAfterLoad = false;

	/**
	 * Creates a new script load event.
	 */	
	public ScriptLoadEvent(String scriptName, Callback script, boolean upgradeAfterLoad) {
		this.scriptName = scriptName;
		this.script = script;
		this.upgradeAfterLoad = upgradeAfterLoad;
	}
}
