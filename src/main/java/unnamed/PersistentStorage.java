package unnamed;

/**
 * Interface implemented by platform managers to hide platform specifics.
 */
public interface PersistentStorage {

    /**
     * Stores the given data.
     *
     * @param key the destination key.
     * @param data the data to store.
     */
    public void store(String key, Handle data) throws PersistenceUnavailableException, ValidationException;

    /**
     * Stores the specified FontData object.
     *
     * @param key the destination key.
     * @param value the data to store.
     */
    public void store(String key, FontData value) throws PersistenceUnavailableException, ValidationException;

    /**
     * Stores the specified BitmapMessage object.
     *
     * @param key the destination key.
     * @param value the data to store.
     */
    public void store(String key, BitmapMessage value) throws PersistenceUnavailableException, ValidationException;

    /**
     * Stores the specified Callback.
     *
     * @param key the destination key.
     * @param value the data to store.
     */
    public void store(String key, Callback value) throws PersistenceUnavailableException, ValidationException;

    /**
     * Retrieves the data stored under the given key.
     *
     * @param key the key to retrieve from.
     */
    public Handle retrieve(String key) throws PersistenceUnavailableException, ConfigException;
    
    /**
     * Fetches a font that goes by 'key' from the persistent storage manager.
     * 
     * @param key the key of the resource to fetch.
     * @return the font.
     */
    public FontData retrieveFont(String key) throws PersistenceUnavailableException, ConfigException;

    /**
     * Fetches a bitmap that goes by 'key' from the persistent storage manager.
     *
     * @param key the key of the resource to fetch.
     * @return the bitmap.
     */
    public BitmapMessage retrieveBitmap(String key) throws PersistenceUnavailableException, ConfigException;

    /**
     * Returns the bytecode for the given name.
     * 
     * @param key the key of the resource to fetch.
     * @return the bytecode.
     */
    public byte[] retrieveBytecode(String key) throws PersistenceUnavailableException, ConfigException;

    /**
     * Returns true if the given file exists in persistent storage.
     *
     * @param name the name of the file to check.
     * @return true if the file exists; false otherwise.
     */
    public boolean fileExists(String name) throws PersistenceUnavailableException;

    /**
     * Deletes the given file from persistent storage.
     *
     * @param name the name of the file to delete.
     */
    public void deleteFile(String name);
}
