/*
 * Tracks script modules through the loading, loaded and unavailable states and notifies whoever
 * waits for them. loadModuleOrRequest first looks for a module's bytecode in persistent storage
 * and then in bundled resources. If found, it decodes the bytecode and posts a ScriptLoadEvent;
 * otherwise it asks the Cache to fetch the module. onModuleLoaded marks a module loaded, may store
 * it persistently, and calls notifyWaiters, which drains the per-module ModuleWaiter and Handle
 * lists and then calls the script's moduleLoaded handler. All of this state is static and shared.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class ModuleManager extends ScriptClass {
  private static volatile ModuleManager instance = null;

  /**
   * Script closure set through the moduleLoaded property; notifyWaiters calls it for every module
   * it notifies.
   */
  private static Callback moduleLoadedHandler = null;

  /**
   * Names of modules that finished loading. A name that is not preloaded is rejected if it is
   * already present.
   */
  private final static Vector loadedModules = new Vector();

  /**
   * Maps a module name to a Boolean that says whether to store the module persistently when it
   * arrives. The value is FALSE when the bytecode was found locally.
   */
  final static Hashtable loadingModules = new Hashtable();

  /**
   * Names requested through the request path; storeModule clears them.
   */
  private final static Vector unavailableModules = new Vector();

  /**
   * Maps a module name to a Vector of waiters. Only ModuleWaiter entries are notified, and each
   * list is emptied as it is notified.
   */
  private final static Hashtable moduleWaiters = new Hashtable();

  /**
   * Maps a module name to a Vector of script handles registered through addListener.
   */
  private final static Hashtable moduleListeners = new Hashtable();

  private static Class moduleManagerClass;

  public static void register() {
    registerClass("ModuleManager", moduleManagerClass != null ? moduleManagerClass : (moduleManagerClass = ModuleManager.class));
    
    addFunction("loadModule", new RequestModuleFunction());
    addFunction("updateModule", new UpdateModuleFunction());
    addFunction("hasCachedModule", new ModuleExistsFunction());
    addFunction("isLoaded", new IsLoadedFunction());
    
    addPropertyName("moduleLoaded");

    // The instance is created after the functions and property name are declared, and finishClass
    // completes registration with it.
    instance = new ModuleManager();
    finishClass(instance);
  }

  protected ModuleManager() {
    super("ModuleManager");
  }
  
  /**
   * Forgets only the loaded names; the loading and unavailable marks and all waiters remain.
   */
  public static void clearLoadedModules() {
    ModuleManager.loadedModules.removeAllElements();
  }

  /**
   * Called after the bytecode for a module has been loaded.
   * 
   * @param fileName - name of loaded module (minus any post fix such as .lbc)
   * @param module - returned callback pointing to the top level. Can contain both
   * closures and states
   * @param preloaded
   */
  public static void onModuleLoaded(final String fileName, final Callback module,
                                    boolean preloaded) {
    // Preloaded modules skip both consistency checks, so they may be reported without any earlier
    // load request.
    if (!preloaded && ModuleManager.loadedModules.contains(fileName)) {
      throw new IllegalStateException("Module already loaded!");
    }

    if (!preloaded && !ModuleManager.loadingModules.containsKey(fileName)) {
      throw new IllegalStateException("Module loaded that was not loading ?");
    }
    
    ModuleManager.loadedModules.addElement(fileName);

    // Non-null whenever preloaded is false, because the check above required the key.
    final Boolean shouldStore = (Boolean) ModuleManager.loadingModules.remove(fileName);
    if (!preloaded) {
      // Waiters are notified before the store, so a storage failure, which is only printed, does
      // not hold them up.
      notifyWaiters(fileName);
    
      // TRUE only when the caller passed TRUE for notifyWhenLoaded and the module was not found
      // locally.
      if (shouldStore) {
        final PersistentStorage storage = PlatformServices.getInstance().getPersistenceManager();
  
        try {
          // The key is "modules/" plus the file name, the same key loadModuleOrRequest reads back.
          storage.store("modules/" + fileName, module);
        }
        catch (PersistenceUnavailableException e) {
          e.printStackTrace();                    
        }
        catch (ValidationException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Stores the module persistently and notifies those waiting for it.
   * 
   * @param fileName - name of loaded module
   * @param module callback pointing to the raw callback. 
   */
  public static void storeModule(final String fileName, final Callback module) {    
    // Unlike onModuleLoaded, this does not mark the module loaded. It clears both the loading and
    // unavailable marks, so isUnavailable becomes false.
    final PersistentStorage storage = PlatformServices.getInstance().getPersistenceManager();

    try {
      storage.store("modules/" + fileName, module);
    }
    catch (final PersistenceUnavailableException re) {
      re.printStackTrace();
    }
    catch (final ValidationException ve) {
      ve.printStackTrace();
    }

    ModuleManager.loadingModules.remove(fileName);
    ModuleManager.unavailableModules.removeElement(fileName);
    
    notifyWaiters(fileName);
  }

  /**
   * 
   * @param fileName
   */
  private static void notifyWaiters(final String fileName) {
    // Each list is drained from the front, so a waiter is notified once; entries that are not
    // ModuleWaiter are dropped without a call.
    final Vector waiters = (Vector) ModuleManager.moduleWaiters.get(fileName);
    if (waiters != null) {
      while (waiters.size() > 0) {
        final Object waiter = waiters.elementAt(0);
        waiters.removeElementAt(0);

        if (waiter instanceof ModuleWaiter) {
          final ModuleWaiter result = (ModuleWaiter) waiter;
          result.moduleLoaded(fileName);
        }
      }
    }

    final Vector listeners = (Vector) ModuleManager.moduleListeners.get(fileName);
    if (listeners != null) {
      while (listeners.size() > 0) {
        final Object listener = listeners.elementAt(0);
        listeners.removeElementAt(0);

        // Each handle gets its script closure named moduleLoaded called with the file name.
        if (listener instanceof Handle) {
          final Handle handle = (Handle) listener;
          invokeScript(handle, "moduleLoaded", fileName);
        }
      }
    }

    // The global handler runs last, after the per-module waiters and listeners.
    instance.callClosureWith(ModuleManager.moduleLoadedHandler, fileName);
  }

  /**
   * Request a module to be loaded. Returns true if the module is already
   * loaded or loading.
   * 
   * @param handle
   * @param moduleName file name of requested module.
   * @param notifyWhenLoaded
   */
  public static boolean loadModule(final String handle, final String moduleName,
                                   final Boolean notifyWhenLoaded) {
    return loadModuleOrRequest(handle, moduleName, notifyWhenLoaded, false);
  }

  /**
   * @param handle
   * @param moduleName
   * @param notifyWhenLoaded
   * @param request
   * @return
   */
  public static boolean loadModuleOrRequest(final String handle, final String moduleName,
                                    final Boolean notifyWhenLoaded, final boolean request) {
    // Goes ahead when request forces it, or when the module is neither loaded nor loading;
    // otherwise it returns true below.
    if (request || (!ModuleManager.loadedModules.contains(moduleName) && !ModuleManager.loadingModules.containsKey(moduleName))) {
      byte[] bytecode = null;

      // Check if it's stored persistently
      if (!request) {
        final PersistentStorage storage =
            PlatformServices.getInstance().getPersistenceManager();

        // Storage failures are ignored, so the lookup falls back to the bundled resource named
        // after the module plus ".lbc".
        try {
          bytecode = storage.retrieveBytecode("modules/" + moduleName);
        }
        catch (final PersistenceUnavailableException e) {}
        catch (final ConfigException e) {}

        if (bytecode == null) {
          bytecode = ScriptClass.resources.readResource(moduleName + ".lbc");
        }
      }

      // With request true, bytecode stays null, so the request path always goes to the Cache.
      if (bytecode != null) {
        // Decode the bytecode and post the load event.
        ModuleManager.loadingModules.put(moduleName, Boolean.FALSE);
        final ByteArrayInputStream input = new ByteArrayInputStream(bytecode);
        try {
          // The decoded module is passed on through a ScriptLoadEvent on the EventQueue rather
          // than reported loaded here.
          final Callback callback = ObjectDecoder.decode(input, vm.getRuntime());
          input.close();

          final ScriptLoadEvent event = new ScriptLoadEvent(moduleName, callback, false);
          EventQueue.getInstance().post(event);
        }
        catch (final IOException e) {
          // On a decode error the loading mark is undone, so a later call can try again; the
          // method still returns false.
          ModuleManager.loadingModules.remove(moduleName);
        }
      }
      else {
        // A request marks the module unavailable without adding a loading entry. A normal load
        // records whether to store the module when it arrives.
        if (request) {
          unavailableModules.addElement(moduleName);    
        }
        else {
          ModuleManager.loadingModules.put(moduleName, notifyWhenLoaded);
        }
        Cache.getInstance().requestModule(handle, moduleName);
      }
      return false;
    }
    else {
      // A loaded module notifies its waiters at once; a module that is only loading leaves them
      // waiting.
      if (ModuleManager.loadedModules.contains(moduleName)) {
        notifyWaiters(moduleName);
      }
  
      return true;
    }
  }

  /**
   * True only for a requested module that has no load in progress.
   */
  public static boolean isUnavailable(final String moduleName) {
    // a copy arriving while a load waits for the module is that load's, the update's comes after it
    return unavailableModules.contains(moduleName) && !loadingModules.containsKey(moduleName);
  }
  
  public static boolean isLoaded(final String moduleName) {
    return loadedModules.contains(moduleName);
  }
  
  protected final void setBooleanProperty(final String name, boolean b) {    
  }
  
  /**
   * 
   * @param name
   * @param value
   */
  protected final void setNumericProperty(final String name, final double value) {
  }

  /**
   * 
   * @param name
   * @param value
   */
  protected final void setStringProperty(final String name, final String value) {
  }

  /**
   * 
   * @param name
   * @param value
   */
  protected final void applyExtraProperty(final String name, final Callback value) {
    // Setting the moduleLoaded property installs the global handler; other names are ignored.
    if ("moduleLoaded".equals(name)) {
      ModuleManager.moduleLoadedHandler = value;
    }
  }

  /**
   * 
   * @param name
   * @param value
   */
  protected final void setObjectProperty(final String name, final Object value) {

  }
  
  private static Class loadClass(final String name) {
    try {
      return Class.forName(name);
    }
    catch (final ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * @param fileName
   * @param handle
   */
  static void addListener(final String fileName, final Handle handle) {
    // Creates the per-module list on first use. A handle added twice sits in the list twice and is
    // called once per entry.
    Vector waiters = (Vector) ModuleManager.moduleListeners.get(fileName);
    if (waiters == null) {
      waiters = new Vector();

      ModuleManager.moduleListeners.put(fileName, waiters);
    }

    waiters.addElement(handle);
  }
}
