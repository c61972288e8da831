package unnamed;

/**
 * ScriptClass under the name its registration callers use.
 */
public abstract class ComponentRegistry extends ScriptClass {
	protected ComponentRegistry(String className) {
		super(className);
	}
}
