package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class for Java objects exposed to Lua, backed by a Lua table. Also
 * provides the infrastructure to register classes and to run Lua closures.
 *
 */
public abstract class ScriptClass implements Handle, Animatable
{
	/**
	 * Must be set through setVm before any class is registered or any instance is constructed.
	 */
	public static volatile LuaVm vm;

	public static final Tween resources = new Tween();

	/**
	 * Non-null only between registerClass and commitClass, so only one class can be under
	 * registration at a time.
	 */
	private static volatile	Handle prototype;
	private static volatile String currentClassName;
	/**
	 * Holds both class names and global function names, in registration order.
	 */
	private static volatile Vector	registeredClasses = new Vector();
	private static final Hashtable propertiesByClass = new Hashtable();
	private static final Hashtable bridgedPropertiesByClass = new Hashtable();
	private static final Hashtable overridesByClass = new Hashtable();

	private Handle currentTable = null;
	public String className;
	/**
	 * Creates an instance of this class and sets up the Lua table and its methods.
	 *
	 * @param className The name of the class.
	 */
	public ScriptClass(String className)
	{
		currentTable = new LuaTable();
		this.className = className;

		// These Vectors are shared by every instance of the class, so properties added to the
		// class later also apply to existing instances.
		properties 				= (Vector)propertiesByClass.get(className);
		bridgedProperties 	 	= (Vector)bridgedPropertiesByClass.get(className);

		Object classTable = vm.getGlobals().getValue(className);

		if(classTable == null)
		{
			throw new IllegalStateException("Class not registered: " + className);
		}

		// As with the prototype in registerClass, the table is its own metatable. Keys missing
		// here are looked up in the class table, which holds its functions and constants.
		currentTable.setValue("__index", classTable);

		currentTable.setTable(currentTable);
	}
	/**
	 * Return the Lua table of this class.
	 *
	 * @return The Lua table of this class.
	 */
	public final Handle getTable()
	{
		return currentTable;
	}

	/**
	 * Start registering a new global class by first setting up the class in the Lua Global Table
	 * and then callbacks and global constants.
	 *
	 * @param clazz The class to register.
	 */
	public static final void registerClass(String className, Class clazz)
	{
		if(vm == null) throw new IllegalStateException("VM not registered 1");

		if(prototype != null)
		{
			throw new IllegalStateException("Previous class registration incomplete!");
		}

		prototype = new LuaTable();

		if(className == null)
		{
			throw new IllegalStateException("Class name not registered");
		}

		prototype.setTable(prototype);

		// Register the mirror class table
		vm.getGlobals().setValue(className, prototype);

		// Add constructor function
		addFunction("new", new NewInstanceFunction(clazz));

		// Add class table
		prototype.setValue("__class", clazz);

		// currentClassName must be set before the per-class lists are created and addPropertyName
		// runs, because both look up by this name.
		currentClassName = className;

		// Registering the same name again replaces its lists with empty ones.
		propertiesByClass.put(className, new Vector());
		bridgedPropertiesByClass.put(className, new Vector());
		overridesByClass.put(className, new Vector());

		// The following methods need to be available for all script classes.
		addPropertyName("className");
		addPropertyName("properties");
	}

	/**
	 * Extend the currently registered class by another class.
	 */
	public static final void extendClass(String extendClassName)
	{
		if(vm == null) throw new IllegalStateException("VM not registered 2");
		if(prototype == null)
		{
			throw new IllegalStateException("Prototype unknown, class not registered or already committed");
		}

		// The parent must already be registered, and this must run between registerClass and
		// commitClass.
		Object parentPrototype = vm.getGlobals().getValue(extendClassName);

		if(parentPrototype == null) throw new IllegalStateException("Parent class not registered!");

		// Lookups chain from instance to class table to parent class table.
		prototype.setValue("__index", parentPrototype);

		Vector parentProperties = (Vector)propertiesByClass.get(extendClassName);
		Vector parentBridgedProperties = (Vector)bridgedPropertiesByClass.get(extendClassName);

		Vector currentProperties = (Vector)propertiesByClass.get(currentClassName);
		Vector currentBridgedProperties = (Vector)bridgedPropertiesByClass.get(currentClassName);

		// Parent names are appended after the class's own names, skipping duplicates. Example:
		// [className, properties, x] extended by [className, properties, y] gives [className,
		// properties, x, y].
		for(int i=0; i<parentProperties.size(); i++)
		{
			if(!currentProperties.contains(parentProperties.elementAt(i)))
				currentProperties.addElement(parentProperties.elementAt(i));
		}

		// Bridged names are appended without a duplicate check.
		for(int i=0; i<parentBridgedProperties.size(); i++)
		{
			currentBridgedProperties.addElement(parentBridgedProperties.elementAt(i));
		}
	}

	/**
	 * Add a class related function.
	 *
	 * @param methodName The name of the function to register
	 * @param callback The <code>Function</code> to register with the Lua VM
	 */
	public static final void addFunction(String methodName, Function callback)
	{
		if(vm == null) throw new IllegalStateException("VM not registered 3");
		if(prototype == null)
		{
			throw new IllegalStateException("Prototype unknown, class not registered or already committed");
		}

		prototype.setValue(methodName, callback);
	}


	/**
	 * Add a class specific constant to the Lua VM.
	 *
	 * @param constantName Name of the constant.
	 * @param value Value of the constant.
	 */
	public static final void addConstant(String constantName, Object value)
	{
		if(vm == null) throw new IllegalStateException("VM not registered 4");
		if(prototype == null)
		{
			throw new IllegalStateException("Prototype unknown, class not registered or already committed");
		}

		prototype.setValue(constantName, value);
	}

	/**
	 * Add a property name.
	 */
	public static final void addPropertyName(String propertyName)
	{
		 // Valid only during a registration. With no current class, Hashtable.get(null) throws
		 // NullPointerException.
		 Vector adds = (Vector)propertiesByClass.get(currentClassName);
		 adds.addElement(propertyName);
	}

	/**
	 * Add a property whose name is protected (see <code>getProtectedNames</code>).
	 */
	public static final void addCachedProperty(String propertyName)
	{
		 // The name is recorded both for getProtectedNames and as an ordinary property.
		 Vector adds = (Vector)overridesByClass.get(currentClassName);
		 adds.addElement(propertyName);

		 addPropertyName(propertyName);
	}

	/**
	 * Add a property whose assignments can be handed to the <code>Animator</code>.
	 */
	public static final void addSettableProperty(String propertyName)
	{
		// Settable properties are ordinary properties too. setValue hands them to the Animator
		// only while Animator.hasTimeOffset() is true.
		addPropertyName(propertyName);
		Vector adds = (Vector)bridgedPropertiesByClass.get(currentClassName);
		adds.addElement(propertyName);
	}

	/**
	 * Finish registering this class.
	 */
	public static final void commitClass()
	{
		// Clearing the prototype lets the next registerClass start; until then addFunction and
		// addConstant throw.
		registeredClasses.addElement(currentClassName);

		prototype = null;
		currentClassName = null;
	}

	/**
	 * Store the given object as the global value of the current class name
	 * and finish registering.
	 */
	public static final void finishClass(Object instance)
	{
		// Replaces the prototype global with the given object, so later lookups of this name,
		// including the constructor's class-table lookup, reach this object.
		vm.getGlobals().setValue(currentClassName, instance);

		commitClass();
	}

	/**
	 * Register a global function.
	 */
	protected static final void addGlobalFunction(String methodName, Function callback)
	{
		vm.getGlobals().setValue(methodName, callback);

		registeredClasses.addElement(methodName);
	}

	/**
	 * Retrieve a Vector of property names that have an instance field with
	 * the same name that needs to be protected.
	 *
	 * @param className Class from which to retrieve protected field names.
	 * @return <code>Vector</code> of protected field names for the given class.
	 */
	public static final Vector getProtectedNames(String className)
	{
		return (Vector)overridesByClass.get(className);
	}

	/**
	 * Return a field from the currentTable.
	 *
	 * @param fieldName The name of the field.
	 */
	public final String getField(String fieldName)
	{
		return (String)vm.tableGet((Object)currentTable, (Object)fieldName);
	}

	/**
	 * Set a field on the backing Lua table to nil. The given value is ignored.
	 *
	 * @param f Field name
	 * @param v value
	 */
	public final void clearField(String f, Object v)
	{
		currentTable.setValue(f, null);
	}

	/**
	 * Set a field on the backing Lua table, bypassing the property setters.
	 */
	public final void setRawField(String f, Object v)
	{
		currentTable.setValue(f, v);
	}

	/**
	 * Set a property through the property setters (setValue), as an
	 * assignment from a script does.
	 */
	public final void setProperty(String f, Object v)
	{
		setValue(f, v);
	}
	/**
	 * Invoke a generic method on a Lua object.
	 *
	 * @param obj <code>Handle</code> Lua table representing the requested object
	 * @param method The name of the method to invoke
	 * @param arg The argument to pass on to the method. Can be an array, single object or null
	 * @return An object with the return value of the Lua method or null
	 */
	public static Object invokeScript(Handle obj, String method, Object arg)
	{
		if(method == null) return null;

		if(obj == null) return null;

		// The receiver is always the first argument. Arg {a, b} gives {obj, a, b}, arg x gives
		// {obj, x}, and null or an empty array gives {obj}.
		Object[] args = {obj};

		if(arg != null)
		{
			if(arg instanceof Object[])
			{
				Object[] oargs = (Object[])arg;

				args = new Object[oargs.length + 1]; // Leave space for first argument

				for(int i=0; i<oargs.length; i++) args[i + 1] = oargs[i];
			}
			else
			{
				args = new Object[2];
				args[1] = arg;
			}

			// First argument is the actual calling object
			args[0] = obj;
		}

		Object function = vm.tableGet((Object)obj, (Object)method);

		// A missing or non-callable value returns null without calling anything.
		if(function != null && function instanceof Callback)
		{
			Callback c = (Callback)function;
			Object[] ret = vm.pcall(c, args);

			// pcall returns a Boolean success flag first. On failure the remaining entries are
			// logged as messages or Throwables. On success a value is returned only when exactly
			// one result follows the flag; none or several give null.
			if(ret.length > 0 && ret[0] instanceof Boolean)
			{
				boolean succeeded = ((Boolean)ret[0]).booleanValue();

				if(!succeeded)
				{
					System.err.println("Error executing script!");

					for(int i=1; i<ret.length; i++)
					{
						Object errorReturn = ret[i];

						if(errorReturn instanceof String)
						{
							System.out.println("Stacktrace:\n" + (String)errorReturn);
						}

						if(errorReturn instanceof Throwable)
						{
							((Throwable)errorReturn).printStackTrace();
						}
					}
				}
				else if(ret.length == 2)
				{
					return ret[1];
				}
			}
		}

		return null;
	}

	/**
	 * Run a closure with a Lua object as its first argument.
	 *
	 * @param obj <code>Handle</code> Lua table representing the requested object
	 * @param closure The closure to run
	 * @param arg The argument to pass on to the closure. Can be an array, single object or null
	 * @return An object with the return value of the closure or null
	 */
	public static Object runClosure(Handle obj, Callback closure, Object arg)
	{
		Object[] args = {obj};

		if(obj == null) return null;

		if(arg != null)
		{
			if(arg instanceof Object[])
			{
				Object[] oargs = (Object[])arg;

				args = new Object[oargs.length + 1]; // Leave space for first argument

				for(int i=0; i<oargs.length; i++) args[i + 1] = oargs[i];
			}
			else
			{
				args = new Object[2];
				args[1] = arg;
			}

			// First argument is the actual calling object
			args[0] = obj;
		}

		Object[] ret;

		// A null closure returns null without calling pcall. The results are handled as in
		// invokeScript.
		if(closure != null && (ret = vm.pcall(closure, args)).length > 0 && ret[0] instanceof Boolean)
		{
			boolean succeeded = ((Boolean)ret[0]).booleanValue();

			if(!succeeded)
			{
				System.err.println("Error executing script!");

				for(int i=1; i<ret.length; i++)
				{
					Object errorReturn = ret[i];

					if(errorReturn instanceof String)
					{
						System.out.println("Stacktrace:\n" + (String)errorReturn);
					}

					if(errorReturn instanceof Throwable)
					{
						((Throwable)errorReturn).printStackTrace();
					}
				}
			}
			else if(ret.length == 2)
			{
				return ret[1];
			}
		}

		return null;
	}

	private static Object runClosureSafe(Callback closure, Object arg)
	{
		if(closure == null)
		{
			throw new IllegalArgumentException("Cannot run null closure");
		}

		// There is no receiver here. An Object[] arg is passed as one single argument, unlike in
		// runClosure and invokeScript.
		Object[] args = new Object[]{};

		if(arg != null)
		{
			args = new Object[1];
			args[0] = arg;
		}

		Object[] ret;

		if((ret = vm.pcall(closure, args)).length > 0 && ret[0] instanceof Boolean)
		{
			boolean succeeded = ((Boolean)ret[0]).booleanValue();

			if(!succeeded)
			{
				System.err.println("Error executing script!");

				for(int i=1; i<ret.length; i++)
				{
					Object errorReturn = ret[i];

					if(errorReturn instanceof String)
					{
						System.out.println("Stacktrace:\n" + (String)errorReturn);
					}

					if(errorReturn instanceof Throwable)
					{
						((Throwable)errorReturn).printStackTrace();
					}
				}
			}
			else if(ret.length == 2)
			{
				return ret[1];
			}
		}

		return null;
	}

	/**
	 * Queue a closure for invocation with the given argument.
	 *
	 * @param closure The closure to execute.
	 * @param arg The argument to pass to the closure.
	 */
	public static void queueClosure(Callback closure, Object arg)
	{
		if(closure != null)
		{
			// The closure runs later from the event queue, not during this call. A null closure is
			// ignored.
			TimerEvent event = new TimerEvent(null, closure, arg);

			EventQueue.getInstance().post(event);
		}
	}

	/**
	 * Queue a closure for invocation without arguments.
	 *
	 * @param closure The closure to execute.
	 */
	public static void queueClosureNoArgs(Callback closure)
	{
		if(closure != null)
		{
			TimerEvent event = new TimerEvent(null, closure, null);

			EventQueue.getInstance().post(event);
		}
	}

	/**
	 * Post a closure for invocation with the given argument.
	 *
	 * @param closure The closure to execute.
	 * @param arg The argument to pass to the closure.
	 */
	public static void scheduleClosure(Callback closure, Object arg)
	{
		if(closure != null)
		{
			TimerEvent event = new TimerEvent(null, closure, arg);

			// Posts exactly the same event as queueClosure.
			EventQueue.getInstance().post(event);
		}
	}

	/**
	 * Post a closure for invocation with the passed in <code>args</code> parameters.
	 *
	 * @param closure The closure to execute.
	 * @param args The argument to pass to the closure.
	 */
	public static void queueClosureWithArgs(Callback closure, Object[] args)
	{
		if(closure != null)
		{
			// The whole array is handed to the event as its single argument object.
			TimerEvent event = new TimerEvent(null, closure, args);

			EventQueue.getInstance().post(event);
		}
	}

	/**
	 * Helper for instance specific closures without arguments
	 */
	public final void callClosure(Callback closure)
	{
		if(closure != null)
		{
			runClosureSafe(closure, null);
		}
	}

	/**
	 * Helper for instance specific closures with one argument
	 */
	protected final void callClosureWith(Callback closure, Object object)
	{
		if(closure != null)
		{
			runClosureSafe(closure, object);
		}
	}

	protected static Callback findClosure(Handle obj, String methodName)
	{
		Object value = vm.tableGet((Object)obj, (Object)methodName);

		// A missing key or a non-callable value gives null.
		if(value instanceof Callback)
		{
			return (Callback)value;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Schedule an event to be executed after a given delay.
	 *
	 * @param event <code>TimerEvent</code> to be scheduled.
	 * @param delayMillis The delay after which to fire.
	 */
	protected static void scheduleTask(TimerEvent event, long delayMillis)
	{
		EventQueue.getInstance().postDelayed(event, delayMillis);
	}

	/**
	 * Queue a <code>ScriptLoadEvent</code> for the given reference and closure.
	 *
	 * @param scriptName The name of the module script.
	 * @param script The loaded, not yet executed script.
	 * @param upgradeAfterLoad Whether to upgrade the module after the load.
	 *
	 */
	public static void queueScriptLoad(String scriptName, Callback script, boolean upgradeAfterLoad)
	{
		ScriptLoadEvent event = new ScriptLoadEvent(scriptName, script, upgradeAfterLoad);

		EventQueue.getInstance().post(event);
	}
	protected static final void setVm(LuaVm vm) {
		ScriptClass.vm = vm;
	}
	protected Object getProperty(String key)
	{
		if("className".equals(key))
		{
			return className; // reflection
		}
		else if("properties".equals(key))
		{
			// Builds a Lua sequence with 1-based Double keys, e.g. [1]="className",
			// [2]="properties".
			Handle myLuaTable = new LuaTable();
			for(int i=0; i<properties.size(); i++)
			{

				String propertyKey = (String)properties.elementAt(i);
				myLuaTable.setValue(new Double(i + 1), propertyKey);
			}

			return myLuaTable;
		}

		// Subclasses handle their own keys; any other key gives null.
		return null;
	}

	protected abstract void setBooleanProperty(String key, boolean value);

	protected abstract void setNumericProperty(String key, double value);

	protected abstract void setStringProperty(String key, String value);

	protected abstract void applyExtraProperty(String key, Callback value);

	protected abstract void setObjectProperty(String key, Object value);

	/**
	 * Retrieve the associated Lua table for this object.
	 */
	public final Handle getMetaTable()
	{
		return currentTable.getMetaTable();
	}

	/**
	 * Retrieve the number of entries in the Lua table.
	 * @return Number of entries in the Lua table.
	 */
	public final int getPropertyCount()
	{
		// A property name that was also stored raw, e.g. through setRawField, is counted twice.
		return currentTable.getPropertyCount() + properties.size();
	}

	/**
	 * This method is more complicated than the others in this class because
	 * we want to make backing fields from instance methods transparent.
	 *
	 * @param keyReference The previous key, or null for the first key.
	 * @return The next key: first the property names, then the keys of the Lua table.
	 */
	public final Object nextKey(Object keyReference)
	{
		if(keyReference == null)
		{
			// Iteration visits property names first, then the raw table keys. registerClass always
			// adds className and properties, so for a registered class this list is not empty.
			if(properties.size() > 0)
			{
				return properties.elementAt(0);
			}
			else
			{
				return null;
			}
		}
		else
		{
			// A raw key equal to a property name is treated as a property position, so its raw
			// entry is not visited.
			if(properties.contains(keyReference))
			{
				int index = properties.indexOf(keyReference);

				// After the last property name, iteration moves to the first raw table key.
				if(index == properties.size() - 1)
				{
					return currentTable.nextKey(null);
				}

				return properties.elementAt(index + 1);
			}

			return currentTable.nextKey(keyReference);
		}
	}

	/**
	 * Return the value of a field given a key.
	 *
	 * @param key The name of the field.
	 * @return An object instance representing the value of the requested field.
	 */
	public final Object getValue(Object key)
	{
		Object val = null;

		if(key != null)
		{
			// Property names always go to the getter, even when the table also holds a raw value
			// under the same key. A null key gives null.
			if(properties.contains(key))
			{
				// It is a backed field defined by a getter
				val = getProperty((String)key);
			}
			else
			{
				// It is not backed so we give the data stored in the Lua table
				val = currentTable.getValue(key);
			}
		}

		return val;
	}

	/**
	 * Set the value of a field given a key.
	 *
	 * @param key The name of the field.
	 * @param value The object defining the field.
	 */
	public final void setValue(Object key, Object value)
	{
		if(key != null)
		{
			// Checked first: while a time offset is active, assignments to bridged properties
			// never reach the setters directly.
			if(Animator.hasTimeOffset() && bridgedProperties.contains(key))
			{
				// Hand the assignment to the animator
				Animator.getInstance().queueAnimation(this, (String)key, value);
			}
			else if(properties.contains(key))
			{
				// Dispatches on the Lua value's Java type: numbers are Doubles and functions are
				// Callbacks; any other object goes to setObjectProperty.
				if (value instanceof Double) {
					setNumericProperty((String)key, ((Double)value).doubleValue());
				} else if (value instanceof String) {
					setStringProperty((String)key, (String)value);
				} else if (value instanceof Boolean) {
					setBooleanProperty((String)key, ((Boolean)value).booleanValue());
				} else if (value instanceof Callback) {
					applyExtraProperty((String)key, (Callback)value);
				} else if (value == null) {
					setStringProperty((String)key, (String)null);
					applyExtraProperty((String)key, (Callback)null);
					setObjectProperty((String)key, (Object)null);
					setNumericProperty((String)key, (double)0);
				} else {
					setObjectProperty((String)key, value);
				}
			}
			else
			{
				// Keys that are not properties are stored raw in the Lua table.
				currentTable.setValue(key, value);
			}
		}
	}

	public final void setTable(Handle source)
	{
		currentTable.setTable(source);
	}

	public final void setAccess(boolean readable, boolean writeable)
	{
		currentTable.setAccess(readable, writeable);
	}

	/**
	 * get, put and set all go through getValue or setValue, so the property rules apply to them
	 * too.
	 */
	public final Object get(Object key)
	{
		return getValue(key);
	}

	public final void put(Object key, Object value)
	{
		setValue(key, value);
	}

	public final void set(Object key, Object value)
	{
		setValue(key, value);
	}

	public final void setMetatable(Handle metatable)
	{
		setTable(metatable);
	}
	/**
	 * Animation of a numeric property from one value to another. Also
	 * hosts static resource and color helpers.
	 */
	public static class Tween
	{
		double from;
		double to;
		long startTime;
		long endTime;
		Interpolator easing;

		public Tween(double from, double to, long startTime, long endTime)
		{
			this.from = from;
			this.startTime = startTime;
			this.to = to;
			this.endTime = endTime;

			// Every timed tween eases with CubicBezierInterpolator. The no-argument form leaves
			// easing null and backs the static resources field.
			easing = new CubicBezierInterpolator();
		}

		public Tween()
		{
		}

		/**
		 * Read a resource from the app into a byte array.
		 * @param resourcePath path to resource.
		 * @return byte[] of the resource data, or null on failure.
		 */
		public static byte[] readResource(String resourcePath) {
			byte[] result = null;
			// A leading slash is added, so "img/a.png" opens "/img/a.png".
			InputStream in = PlatformServices.getPlatform()
					.openResource(
						new StringBuffer().append("/").append(resourcePath)
								.toString());
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[512];
				// Only -1 ends the loop; reads of 0 bytes are skipped.
				for (int len = in.read(buffer); len >= 0; len = in
						.read(buffer)) {
					if (len > 0) {
						baos.write(buffer, 0, len);
					}
				}
				// Set only after the whole stream is read, so a failure part-way returns null
				// rather than partial data.
				result = baos.toByteArray();
			} catch (Exception e) {
			} finally {
				try {
					baos.close();
				} catch (Exception ignored) {
				}
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
			return result;
		}

		/**
		 * Convert HSL color representation with alpha to integer ARGB format.
		 * @param a alpha 0-1
		 * @param h hue 0-360
		 * @param s saturation 0-100
		 * @param l lightness 0-100
		 * @return an int representing the color in ARGB format.
		 */
		public static int hslToRgb(double a, double h, double s, double l) {
			// Lightness is clamped to 0-100, while saturation and alpha are used as given. Hue is
			// wrapped: -30 becomes 330, but 720 stops at 360.
			if (l > 100)
				l = 100;
			if (l < 0)
				l = 0;
			while (h < 0)
				h += 360; // in case hue is out of bounds: shift back into
							// the 0-360 range
			while (h > 360)
				h -= 360;
			h /= 360;
			s /= 100;
			l /= 100;
			double r, g, b;
			// Zero saturation gives a grey with all channels equal to the lightness.
			if (s == 0) {
				r = l;
				g = l;
				b = l;
			} else {
				double temp1;
				if (l < 0.5) {
				temp1 = l * (s + 1);
				} else {
				temp1 = (l + s) - (l * s);
				}
				double temp2 = (2 * l) - temp1;
				// The channels are offset by a third of the hue circle each. Example: h=0, s=100,
				// l=50 gives r=1, g=0, b=0.
				double temp3R = h + 0.3333333333333333;
				double temp3G = h;
				double temp3B = h - 0.3333333333333333;
				// red
				if (temp3R < 0)
					temp3R += 1;
				if (temp3R > 1)
					temp3R -= 1;
				if ((6 * temp3R) < 1) {
					r = temp2 + ((temp1 - temp2) * 6 * temp3R);
				} else if ((2 * temp3R) < 1) {
					r = temp1;
				} else if ((3 * temp3R) < 2) {
					r = temp2
							+ ((temp1 - temp2) * (0.6666666666666666 - temp3R) * 6);
					} else {
					r = temp2;
					}
				// green
				if (temp3G < 0)
					temp3G += 1;
				if (temp3G > 1)
					temp3G -= 1;
				if ((6 * temp3G) < 1) {
					g = temp2 + ((temp1 - temp2) * 6 * temp3G);
				} else if ((2 * temp3G) < 1) {
					g = temp1;
				} else if ((3 * temp3G) < 2) {
					g = temp2
							+ ((temp1 - temp2) * (0.6666666666666666 - temp3G) * 6);
				} else {
				g = temp2;
				}
				// blue
				if (temp3B < 0)
					temp3B += 1;
				if (temp3B > 1)
					temp3B -= 1;
				if ((6 * temp3B) < 1) {
					b = temp2 + ((temp1 - temp2) * 6 * temp3B);
				} else if ((2 * temp3B) < 1) {
					b = temp1;
				} else if ((3 * temp3B) < 2) {
					b = temp2
							+ ((temp1 - temp2) * (0.6666666666666666 - temp3B) * 6);
				} else {
					b = temp2;
				}
			}
			// (int) truncates, so 0.5*255 gives 127. With a=1 the alpha fills the top byte, so the
			// red above packs to 0xFFFF0000, a negative int.
			int[] result = {(int)(a*255), (int)(r*255), (int)(g*255), (int)(b*255)};
			return result[3] +
				(result[2]<<8) +
				(result[1]<<16)+
				(result[0]<<24);
		}
	 }
	/**
	 * Start tweening a numeric property towards the given value.
	 */
	public final void animate(String property, Object object, long startTime, long endTime)
	{
		if(object instanceof Double)
		{
			if(tweens == null)
			{
				tweens = new Hashtable();
			}

			// The start value comes from getProperty, so the property must have a getter returning
			// a Double. Non-numeric targets are ignored, and a new tween replaces any running
			// tween for the same property.
			tweens.put(property, new Tween(((Double)getProperty(property)).doubleValue(), ((Double)object).doubleValue(), startTime, endTime));
		}
	}


	private Vector properties; // for reflection
	private Vector bridgedProperties; // for automatic animation
	private Hashtable tweens = null;

	/**
	 * Advance all tweens to the given time.
	 *
	 * @return true when the last running tween has just finished.
	 */
	public boolean isExpired(long currentTime)
	{
		Vector save = null;

		// Finished tweens are collected and removed only after the enumeration ends, rather than
		// changing the table while it is enumerated.
		if(tweens != null)
		{
			// Loop through all the properties
			Enumeration e = tweens.keys();

			while(e.hasMoreElements())
			{
				String property = (String)e.nextElement();

				Tween tween = (Tween)tweens.get(property);

				// Once this time is reached the tween is done: apply the final value
				if(currentTime >= tween.endTime)
				{
					// A finished tween receives its exact target value, not an interpolated one.
					setNumericProperty(property, tween.to);

					if(save == null)
					{
						save = new Vector();
					}

					save.addElement(property); // need to save for removal later
				}
				else
				{
					setNumericProperty(property, tween.easing.interpolate(tween.from, tween.to, tween.startTime, tween.endTime, currentTime));
				}
			}

			if(save != null)
			{
				for(int i=0; i<save.size(); i++)
				{
					tweens.remove(save.elementAt(i));
				}

				// True only in the call where the last tweens finish. Later calls with an empty
				// table, or with no tweens, return false.
				if(tweens.size() == 0)
				{
					return true;
				}
			}
		}

		return false;
	}


	public String toString()
	{
		return className;
	}

	/**
	 * Registered as the <code>new</code> function of each class. The <code>type</code>
	 * variable holds the Java class that is instantiated when Lua calls it.
	 */
	static final class NewInstanceFunction implements Function
	{
		private Class	type;


		/**
		 * @param clazz The class to instantiate.
		 */
		public NewInstanceFunction(Class clazz)
		{
			type = clazz;
		}


		/**
		 * Create a new instance of the given class and push it.
		 *
		 * @param valueStack value stack
		 * @param count number of arguments
		 * @return number of values pushed
		 */
		public final int call(FunctionContext valueStack, int count)
		{
			// Lua must call Class.new() with a dot; the colon form passes the class table as an
			// argument and makes count 1.
			if(count == 0)
			{
				try
				{
					// The class needs an accessible no-argument constructor and must extend
					// ScriptClass. Reflection failures are printed and nothing is pushed, so the
					// call returns 0.
					valueStack.push((ScriptClass)type.newInstance());

					return 1;
				}
				catch(InstantiationException ie)
				{
					ie.printStackTrace();
				}
				catch(IllegalAccessException iae)
				{
					iae.printStackTrace();
				}
			}
			else
			{
				throw new RuntimeException("Incorrect number of arguments, expecting none");
			}

			return 0;
		}
	}
}
