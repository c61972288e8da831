/*
 * Binds a script module to a view so that script code supplies its behaviour, and forwards the
 * view's lifecycle to script callbacks. bindModule makes lookups fall from the module table to the
 * base script class, then copies the module's versions of the base class's protected names onto
 * the view. The view's script "loadView" runs on first attach at most once per success, before
 * "willAppear"; display and detach raise "didAppear", "willDisappear" and "didDisappear". The
 * title, backTitle, navigationController and load flags are exposed as script properties, and
 * title changes are pushed to the navigation controller.
 */
package unnamed;

import java.util.Vector;

public class Form extends View {
   NavigationController navigationController = null;
   protected String title;
   protected String backTitle;
   private boolean loaded = false;
   private boolean viewLoaded = false;

   /**
    * Registers the script class "ControllerView" as an extension of "View", with its functions and
    * property names declared between registerClass and commitClass.
    */
   public static void registerProperties() {
      ScriptClass.registerClass("ControllerView", Form.class);
      ScriptClass.extendClass("View");
      ScriptClass.addFunction("newController", new NewControllerViewFunction());
      ScriptClass.addFunction("presentModalControllerView", new PresentModalFunction());
      ScriptClass.addFunction("dismissModalControllerView", new DismissModalFunction());
      ScriptClass.addPropertyName("isLoaded");
      ScriptClass.addPropertyName("isViewLoaded");
      ScriptClass.addPropertyName("navigationController");
      ScriptClass.addPropertyName("title");
      ScriptClass.addPropertyName("backTitle");
      ScriptClass.commitClass();
   }

   protected Form() {
      super("ControllerView");
   }

   /**
    * The byte parameter only tells this overload apart, letting a subclass pass its own class name
    * without binding a module, so loaded stays false.
    */
   protected Form(String className, byte unused) {
      super(className);
   }

   /**
    * Fails with a RuntimeException unless ModuleManager reports the module as loaded.
    */
   public Form(String moduleName) {
      super("ControllerView");
      if(ModuleManager.isLoaded(moduleName)) {
         this.bindModule(moduleName, "ControllerView");
      } else {
         throw new RuntimeException(new StringBuffer().append("Module not loaded yet: ").append(moduleName).toString());
      }
   }

   public void refreshTitle() {
      if(this.navigationController != null) {
         this.navigationController.refreshTitle();
      }
   }

   public void bindModule(String moduleName) {
      this.bindModule(moduleName, "ControllerView");
   }

   // Links the module table to the base class via "__index" and copies its protected members onto this view.
   protected final void bindModule(String moduleName, String baseClassName) {
      Object module;
      // A global that is absent or not a Handle leads to the IllegalArgumentException below.
      if((module = ScriptClass.vm.getGlobals().get(moduleName)) instanceof Handle) {
         Handle moduleTable = (Handle)module;
         Object baseClass = ScriptClass.vm.getGlobals().get(baseClassName);
         // The module table is its own metatable with "__index" set to the base class global, so
         // names missing in the module resolve in the base class.
         moduleTable.setMetatable(moduleTable);
         moduleTable.set("__index", baseClass);
         this.className = moduleName;
         this.setProperty("__index", moduleTable);
         // Only protected names that the module itself defines (non-null) are copied; the rest
         // keep the view's current values.
         Vector names = ScriptClass.getProtectedNames(baseClassName);

         for(int i = 0; i < names.size(); ++i) {
            String name = (String)names.elementAt(i);
            Object value = moduleTable.get(name);
            if(value != null) {
               this.setProperty(name, value);
            }
         }

         this.loaded = true;
      } else {
         throw new IllegalArgumentException("Module name incorrect ?");
      }
   }

   public final void ensureViewLoaded() {
      if(!this.viewLoaded) {
         // The flag is set after the script call, so if loadView throws, the next call tries
         // again.
         ScriptClass.invokeScript(this, "loadView", null);
         this.viewLoaded = true;
      }

   }

   public void onAttached() {
      // The view is loaded before "willAppear" runs, so the script sees a built view.
      this.ensureViewLoaded();
      ScriptClass.invokeScript(this, "willAppear", null);
      super.onAttached();
   }

   public void onDisplayed() {
      ScriptClass.invokeScript(this, "didAppear", null);
      super.onDisplayed();
   }

   public final void onDetachStart() {
      ScriptClass.invokeScript(this, "willDisappear", null);
      super.onDetachStart();
   }

   public final void onHidden() {
      ScriptClass.invokeScript(this, "didDisappear", null);
      super.onHidden();
   }

   public void handleEvent(ReusableObject event) {
      if(event instanceof KeyEvent) {
         try {
            // A left soft key goes only to the first TabControllerView subview; any exception from
            // it is swallowed.
            if(((KeyEvent)event).isLeftSoftKey() && this.subViews != null) {
               boolean handled = false;

               for(int i = 0; i < this.subViews.size() && !handled; ++i) {
                  View subView;
                  if((subView = (View)this.subViews.elementAt(i)) instanceof TabControllerView) {
                     subView.handleEvent(event);
                     handled = true;
                  }
               }
            }
         } catch (Exception ignored) {
         }
      }

      // The base class handles the event only when no handler above has marked it consumed.
      if(!event.isConsumed()) {
         super.handleEvent(event);
      }

   }

   protected void applyExtraProperty(String name, Callback callback) {
      super.applyExtraProperty(name, callback);
   }

   protected void setObjectProperty(String name, Object value) {
      if("navigationController".equals(name)) {
         // A value that is not a NavigationController throws ClassCastException before the base
         // class sees it.
         this.navigationController = (NavigationController)value;
      }

      super.setObjectProperty(name, value);
   }

   protected final void setStringProperty(String name, String value) {
      // Title and backTitle stay in this class and are not passed to the base class; each change
      // calls refreshTitle, which does nothing without a navigation controller.
      if("title".equals(name)) {
         this.title = value;
         this.refreshTitle();
      } else if("backTitle".equals(name)) {
         this.backTitle = value;
         this.refreshTitle();
      } else {
         super.setStringProperty(name, value);
      }

   }

   protected Object getProperty(String name) {
      if("isLoaded".equals(name)) {
         if(this.loaded) {
            return Boolean.TRUE;
         } else {
            return Boolean.FALSE;
         }
      } else if("isViewLoaded".equals(name)) {
         if(this.viewLoaded) {
            return Boolean.TRUE;
         } else {
            return Boolean.FALSE;
         }
      } else if("navigationController".equals(name)) {
         return this.navigationController;
      } else if("backTitle".equals(name)) {
         return this.backTitle;
      } else {
         return "title".equals(name)?this.title:super.getProperty(name);
      }
   }
}
