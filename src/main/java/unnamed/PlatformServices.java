package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class PlatformServices {
    private static volatile PlatformServices __instance;
    /**
     * This prefix is prepended to every class name read from the configuration table in
     * createInstance, so it must be set before the first service is requested.
     */
    public static String classPrefix = "";
    private static Handle configTable;
    
    /**
     * Screen. Cache the screen.
     */
    private DisplayPlatform screen;

    /**
     * Device capabilities. Cache the device.
     */
    private Device device;

	private Crypto crypto;

	private BitmapFactory bitmapFactory;

	private SocketFactory socketFactory;

	private FontFactory fontFactory;

	private InputManager inputManager;

	private PersistentStorage persistenceManager;


	/**
	 * Factory method that retrieves the singleton of this class.
	 *
	 * @return The singleton of this class.
	 */
	public static final synchronized PlatformServices getInstance() {
		if (__instance == null) {
			__instance = new PlatformServices();
		}

		return __instance;
	}


	/**
	 * Reset the platform interface. A new instance of the platform interface will be obtained using the getInstance() call.
	 */
	public static final void reset() {
		// Only the reference is dropped. The next getInstance builds a new instance, which reloads
		// the configuration table and recreates each service lazily on first request.
		__instance = null;
	}


	/**
	 * Create an instance of the <code>PlatformServices</code> singleton.
	 */
	public PlatformServices() {
		// setPlatform must run before the first getInstance, because the configuration table is
		// read through the platform.
		if(platform == null) {
		    throw new IllegalStateException("Platform not configured yet, can't load configuration");
		}
		//Load configuration
		InputStream in = platform.openResource("/configuration.table");

		try {
			// configTable is static, so each new instance replaces the table that the static
			// getters such as getProfileId and getStore read.
			configTable = ObjectSerializer.parseStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * The class name is classPrefix followed by the configured name. Any reflection failure is
	 * logged and null is returned, so the caller's cast also yields null.
	 */
	private static Object createInstance(String key) {
	    Object result = null;
	    String name = (String)configTable.getValue(key);

	    try{
		    Class clazz = Class.forName(classPrefix + name);
		    result = clazz.newInstance();
	    }catch(ClassNotFoundException cnfe) {
	    	System.err.println("ClassNotFoundException: " + cnfe);
			cnfe.printStackTrace();
	    }catch (InstantiationException ie) {
	    	System.err.println("InstantiationException: " + ie);
    	}catch (IllegalAccessException iae) {
	    	System.err.println("IllegalAccessException: " + iae);
    	}

    	return result;
	}

	/**
	 * Create (once) the screen implementation configured for this
	 * platform and apply the configured DPI.
	 *
	 * @return A screen implementation for the platform.
	 */
	public final synchronized DisplayPlatform getScreen() {

		// Created once per instance; screenDPI is applied only at that first creation.
		if (screen == null) {
			screen = (DisplayPlatform)createInstance("screen");

			Screen.setDisplay(screen);

			Double dpi = (Double)configTable.getValue("screenDPI");

			screen.setDPI(dpi);
		}

		return screen;
	}

    /**
	 * Create (once) the device implementation configured for this platform.
	 *
	 * @return A device specific implementation.
	 */
	public final synchronized Device getDevice() {
		if(device == null) {
			device = (Device)createInstance("device");
		}

		return device;
	}

	/**
	 * Create (once) the crypto implementation configured for this platform.
	 *
	 * @return A Crypto implementation for the platform.
	 */
	public final synchronized Crypto getCrypto() {
		if(crypto == null) {
			crypto = (Crypto)createInstance("crypto");
		}
		return crypto;
	}

	public final BitmapFactory getBitmapFactory() {
		if(bitmapFactory == null) {
			bitmapFactory = (BitmapFactory)createInstance("bitmapFactory");
		}
		return bitmapFactory;
	}

	public final SocketFactory getSocketFactory() {
		if(socketFactory == null) {
			socketFactory = (SocketFactory)createInstance("socketFactory");
		}
		return socketFactory;
	}

	public final FontFactory getFontFactory() {
		if (fontFactory == null) {
			fontFactory = (FontFactory) createInstance("fontFactory");
		}
		return fontFactory;
	}

	public final InputManager getInputManager() {
		if (inputManager == null) {
			inputManager = (InputManager)createInstance("inputManager");
		}
		return inputManager;
	}

	public final PersistentStorage getPersistenceManager() {
	    if (persistenceManager == null) {
		persistenceManager = (PersistentStorage)createInstance("persistenceManager");
	    }
	    return persistenceManager;
	}
	
	private static Platform platform;
	public static final void setPlatform(Platform platform) {
	    PlatformServices.platform = platform;
	}

	public static final Platform getPlatform() {
	    return platform;
	}

	/**
	 * Retrieve numeric id of the client application.
	 *
	 * @return Numeric profile id, or -1 when none is configured.
	 */
	public static Integer getProfileId() {
	    // Configured numbers are Doubles and intValue truncates, so 12.9 becomes 12. A missing key
	    // gives -1.
	    Double id = (Double)configTable.getValue("profileid");

	    if(id == null) {
		return new Integer(-1);
	    }

	    return new Integer(id.intValue());
	}


	/**
	 * Return identifer of the originating store of this client installation.
	 *
	 * @return String id of the original store.
	 *
	 */
	public static String getStore() {
	    String store = (String)configTable.getValue("store");

	    if (store == null) {
		store = "s2m";
	    }

	    return store;
	}
}
