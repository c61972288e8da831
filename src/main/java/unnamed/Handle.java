package unnamed;

/**
 * A Lua table as the script VM sees it: raw access, metatable, iteration and length.
 */
public interface Handle
{
	void setTable(Handle metatable);

	Handle getMetaTable();

	/** Raw assignment; a null value removes the key. */
	void setValue(Object key, Object value);

	/** Raw read. */
	Object getValue(Object key);

	/** The key after the given one, the first key for null, null at the end. */
	Object nextKey(Object key);

	/** The border of the array part, as Lua's # operator. */
	int getPropertyCount();

	void setAccess(boolean weakKeys, boolean weakValues);

	/** Same as getValue. */
	Object get(Object key);

	/** Same as setValue. */
	void put(Object key, Object value);

	/** Same as setValue. */
	void set(Object key, Object value);

	/** Same as setTable. */
	void setMetatable(Handle metatable);
}
