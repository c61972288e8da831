/*
 * Registers a script-visible class "Mis" with one function, log, and one read-only property,
 * store. register() must run first: it binds the Java class, adds the ServiceInvoker function and
 * the property name, then creates and stores the singleton through finishClass. Reading store
 * returns the platform store object; every setter override discards writes.
 */
package unnamed;

public class Mis extends ScriptClass {

	private static Mis INSTANCE = null;
	private static Class classRef;

	public static void register() {
		// classRef is filled lazily on the first call and reused after that.
		ScriptClass.registerClass("Mis", classRef != null ? classRef : (classRef = Mis.class));
		ScriptClass.addFunction("log", new ServiceInvoker());
		ScriptClass.addPropertyName("store");
		ScriptClass.finishClass(INSTANCE = new Mis());
	}

	protected Mis() {
		super("Mis");
	}

	/**
	 * Only "store" resolves; any other name yields null.
	 */
	protected final Object getProperty(String name) {
		if ("store".equals(name)) {
			return PlatformServices.getInstance().getStore();
		} else {
			return null;
		}
	}

	protected final void setBooleanProperty(String name, boolean value) {
		// ignored. there are no settable properties
	}

	protected final void setNumericProperty(String name, double number) {
		// ignored. there are no settable properties
	}

	protected final void setStringProperty(String name, String text) {
		// ignored. there are no settable properties
	}

	protected final void applyExtraProperty(String name, Callback format) {
		// ignored. there are no settable properties
	}

	protected final void setObjectProperty(String complexPropertyName, Object object) {
		// ignored. there are no settable properties
	}

	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	static final class ServiceInvoker implements Function {
		/**
		 * Requires exactly three script arguments, the service name, the command name and a Handle
		 * request, and forwards them to the Cache singleton. Any other count throws, and arguments
		 * of the wrong type fail at the casts. Always returns 0.
		 */
		public final int call(FunctionContext context, int argCount) {
			int case_arg = 0;
			if (argCount == 3) {
				String serviceName = (String) context.getValue(0);
				String commandName = (String) context.getValue(1);
				Handle request = (Handle) context.getValue(2);
				Cache.getInstance().callService(serviceName, commandName, request);
			} else {
				throw new RuntimeException("Incorrect number of arguments, expecting <service>,<action>,<params>");
			}
			return case_arg;
		}

		ServiceInvoker() {
		}
	}

}
