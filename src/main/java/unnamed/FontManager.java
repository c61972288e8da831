package unnamed;

import java.util.Hashtable;

/**
 * A single instance is created by init(), which also registers the script class and its two
 * functions.
 */
public class FontManager extends ScriptClass {

    public static volatile FontManager instance;

    public Hashtable fontCache;

    public Hashtable pendingFonts;
    
    public Font defaultFont;
    
    public PersistentStorage fileStore;


    public static final void init() {
        // The assignment inside the expression fills classCache on the first call.
        registerClass("FontManager", classCache == null ? (classCache = FontManager.class) : classCache);
        FontManager.instance = new FontManager();
        addFunction("setDefaultFont", new SetDefaultFontFunction());
        addFunction("loadFont", new LoadFontFunction());
        commitClass();
    }

    private FontManager() {
        super("FontManager");
        this.fontCache = new Hashtable();
        this.pendingFonts = new Hashtable();
        this.fileStore = PlatformServices.getInstance().getPersistenceManager();
    }

    /**
     * Returns the cached font for the given style and size, or creates one.
     * A font that has not finished loading is read from storage if it is
     * there, or else requested.
     * 
     * @throws RuntimeException if the persistent storage is not available.
     *
     * @return the font, whatever its loading state.
     */
    public final Font getFont(String familyName, String style, double size, Boolean cache) {
        // The key ignores familyName. For example, style "bold" at size 12 gives "bold,12.0",
        // shared by every family.
        String cacheKey = style + ',' + size;
        Font font = (Font) this.fontCache.get(cacheKey);
        
        /* Create a new font and return it, no matter the state in which it is. */
        if(font == null) {               
            font = PlatformServices.getInstance().getFontFactory().createFont(familyName, style, size);
 
            /* Only a font that has not finished loading needs to be fetched. */
            if (!font.hasFinishedLoading()) {
                try {
                    boolean fontAvailable = false;
                    System.out.println("FONT: " +cacheKey);
                    // A stored copy is tried first. If retrieving it or fontReceived() throws, the
                    // font is requested instead.
                    if (this.fileStore.fileExists("fonts/" + cacheKey)) {
                        try {
                            FontData fontData = this.fileStore.retrieveFont("fonts/" + cacheKey);
                            PlatformServices.getInstance().getFontFactory().fontReceived(font, fontData);
                            fontAvailable = true;
                        } catch (Exception ex) {
                            System.out.println("Exception loading a font: " + cacheKey 
                                    + " ex:" + ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
                    
                    if (!fontAvailable) {
                        synchronized (this.pendingFonts) {
                            // Uses the same key text as cacheKey. Hashtable rejects a null value,
                            // so a null cache flag throws NullPointerException here.
                            this.pendingFonts.put(style + "," + size, cache);
                        }
                        Cache.getInstance().requestFont(familyName, style, size, null);
                    }
                } catch (PersistenceUnavailableException e) {
                    // The caller sees only this RuntimeException, not the original exception.
                    throw new RuntimeException("PersistenceUnavailable");
                }
            }
        }

        return font;
    }

    protected final void setObjectProperty(String field, Object value) {
        // none to set
    }

    protected final void setStringProperty(String field, String value) {
        // none to set
    }

    protected final void applyExtraProperty(String field, Callback value) {
        // none to set
    }

    protected final void setBooleanProperty(String field, boolean value) {
        // none to set
    }

    protected final void setNumericProperty(String field, double value) {
        // none to set
    }
    
    private static Class classCache;
    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
