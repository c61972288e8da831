/*
 * Exposes storage to scripts as the "Persistence" class with store, retrieve, fileExists and
 * delete functions, backed by one shared instance. register must run before scripts use the class;
 * it creates that instance and hands it to finishClass. Property writes from scripts are accepted
 * and ignored.
 */
package unnamed;

public class Persistence extends ScriptClass {

   private static volatile Persistence instance;
   private static Class serviceClass;

   public static final void register() {
      Class classHint;
      // The class object is cached after the first call and reused.
      if(serviceClass != null) {
         classHint = serviceClass;
      } else {
         classHint = Persistence.class;
         serviceClass = classHint;
      }

      ScriptClass.registerClass("Persistence", classHint);
      ScriptClass.addFunction("store", new PersistStoreFunction());
      ScriptClass.addFunction("retrieve", new RetrieveFunction());
      ScriptClass.addFunction("fileExists", new FileExistsFunction());
      ScriptClass.addFunction("delete", new DeleteFileFunction());
      instance = new Persistence();
      ScriptClass.finishClass(instance);
   }

   protected Persistence() {
      super("Persistence");
   }

   protected final void setBooleanProperty(String pname, boolean value) {
   }

   protected final void setNumericProperty(String pname, double value) {
   }

   protected final void setStringProperty(String pname, String value) {
   }

   protected final void applyExtraProperty(String command, Callback value) {
   }

   protected final void setObjectProperty(String pname, Object value) {
   }

   private static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
