/*
 * Script class whose instances are bound to a loaded module, so that lookups run from the instance
 * to the module to the ModelController class. registerFunctions publishes the class, its four
 * functions and the read-only isLoaded property, and must run before scripts use them.
 * Construction throws unless ModuleManager reports the module loaded. Property writes are ignored,
 * and notifyListeners sends a named message to each stored listener.
 */
package unnamed;

import java.util.Vector;

public class ModelController extends ScriptClass implements ModelHooks {
	private boolean loaded = false;
	/**
	 * Holds listener Handles; notifyListeners does nothing while this is null.
	 */
	Vector listeners = null;

	private static Class controllerClass = null;
	static public void registerFunctions() {
		registerClass("ModelController", controllerClass == null ? (controllerClass = ModelController.class) : controllerClass);
		addFunction("newModel", new NewModelFunction());
		addFunction("addListener", new AddListenerFunction());
		addFunction("removeListener", new RemoveListenerFunction());
		addFunction("callListeners", new CallListenersFunction());
		addPropertyName("isLoaded");
		commitClass();
	}
	
	protected ModelController(String className) {
		super("ModelController");
		
		if (ModuleManager.isLoaded(className)) {
			attachModule(className, "ModelController");
		} else {
			throw new RuntimeException("Module not loaded yet");
		}
	}
	
	/**
	 * The module's handle becomes its own metatable, with __index pointing at the parent, so keys
	 * it lacks resolve in the parent. This object's __index then points at the module. A registry
	 * entry that is not a Handle throws and leaves loaded unchanged.
	 */
	private void attachModule(String className, String parentName) {
		Object obj = vm.getRegistry().lookup(className);
		if (obj instanceof Handle) {
			Handle context = (Handle) obj;
			Object parent = vm.getRegistry().lookup(parentName);
			Handle metatable = context;
			
			metatable.setMetatable(metatable);
			
			metatable.put("__index", parent);
			
			this.className = className;
			setRawField("__index", context);
			loaded = true;
			
		} else {
			throw new IllegalArgumentException("Module name incorrect ? " + className + ", parent: " + parentName);
		}
	}
		
	public final void setModuleName(String className) {
		attachModule(className, "ModelController");
	}

	protected final Object getProperty(String name) {
		if ("isLoaded".equals(name)) {
			if (loaded) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		} else {
			return super.getProperty(name);
		}
	}

	protected final void setBooleanProperty(String name, boolean value) {};
	protected final void setNumericProperty(String name, double value) {};
	protected final void setStringProperty(String name, String value) {};
	protected final void applyExtraProperty(String name, Callback callback) {};
	protected final void setObjectProperty(String name, Object value) {};

	void notifyListeners(String message, Object[] args) {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				Handle listener = (Handle) listeners.elementAt(i);
				ScriptClass.invokeScript(listener, message, args);
			}
		}
	}	
}
