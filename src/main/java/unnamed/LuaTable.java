package unnamed;

/**
 * The Lua table: an array part for the keys 1..n and an open hash for the rest.
 * A nil value removes a key; numbers are keys by value, so 1 and 1.0 are the same key.
 * Removed hash entries keep their slot until the next rehash, so nextKey stays valid
 * while existing keys are assigned during a traversal.
 */
public class LuaTable implements Handle
{
	private Object[] array;
	private Object[] keys;
	private Object[] hashValues;
	private int used;
	private Handle metatable;

	public LuaTable()
	{
		this(0);
	}

	public LuaTable(int initialCapacity)
	{
		array = new Object[initialCapacity];
		int capacity = 4;
		// The hash capacity stays a power of two, because slot masks with it, and above 4/3 of the
		// hint: a hint of 6 gives 8 slots.
		while(capacity * 3 < initialCapacity * 4)
			capacity <<= 1;
		keys = new Object[capacity];
		hashValues = new Object[capacity];
	}

	private static int arrayIndex(Object key)
	{
		if(key instanceof Double)
		{
			double d = ((Double)key).doubleValue();
			int i = (int)d;
			if(i == d && i >= 1)
				return i;
		}
		return 0;
	}

	private static Object normalize(Object key)
	{
		// Double.equals and hashCode tell -0.0 from 0.0, so zero keys are folded to 0.0 to make
		// them one key.
		if(key instanceof Double && ((Double)key).doubleValue() == 0)
			return new Double(0);
		return key;
	}

	private int slot(Object key)
	{
		int mask = keys.length - 1;
		int i = key.hashCode() & mask;
		// Linear probing. The 3/4 load limit always leaves an empty slot, so the loop ends.
		// Returns the key's slot, or the empty slot where it would go.
		while(keys[i] != null)
		{
			if(keys[i].equals(key))
				return i;
			i = (i + 1) & mask;
		}
		return i;
	}

	public Object getValue(Object key)
	{
		if(key == null)
			return null;
		int index = arrayIndex(key);
		if(index > 0 && index <= array.length)
			return array[index - 1];
		key = normalize(key);
		return hashValues[slot(key)];
	}

	public void setValue(Object key, Object value)
	{
		if(key == null)
			throw new RuntimeException("table index is nil");
		// Double.equals would match NaN with itself, but NaN can never be a Lua key.
		if(key instanceof Double && ((Double)key).doubleValue() != ((Double)key).doubleValue())
			throw new RuntimeException("table index is NaN");
		int index = arrayIndex(key);
		if(index > 0 && index <= array.length)
		{
			array[index - 1] = value;
			return;
		}
		key = normalize(key);
		int i = slot(key);
		// An existing key keeps its slot even when set to nil, so a traversal in progress can
		// still find it.
		if(keys[i] != null)
		{
			hashValues[i] = value;
			return;
		}
		if(value == null)
			return;
		// Appending key n+1 grows the array part instead of the hash.
		if(index == array.length + 1)
		{
			growArray();
			array[index - 1] = value;
			return;
		}
		// At most 3/4 of the slots are used: with 4 slots the fourth key forces a rehash.
		if((used + 1) * 4 > keys.length * 3)
		{
			rehash();
			i = slot(key);
		}
		keys[i] = key;
		hashValues[i] = value;
		used++;
	}

	/** Doubles the array part and moves the keys that now belong to it out of the hash. */
	private void growArray()
	{
		Object[] grown = new Object[Math.max(4, array.length * 2)];
		System.arraycopy(array, 0, grown, 0, array.length);
		array = grown;
		boolean moved = false;
		for(int i = 0; i < keys.length; i++)
		{
			int index = arrayIndex(keys[i]);
			if(index > 0 && index <= array.length)
			{
				array[index - 1] = hashValues[i];
				moved = true;
			}
		}
		// Rehash only when keys moved, to drop their hash entries.
		if(moved)
			rehash();
	}

	private void rehash()
	{
		Object[] oldKeys = keys;
		Object[] oldValues = hashValues;
		int live = 0;
		for(int i = 0; i < oldKeys.length; i++)
			if(oldValues[i] != null)
				live++;
		int capacity = 4;
		// This is the smallest power of two, at least 4, with capacity*3 > (live+1)*4; 3 live keys
		// give 8 slots. Nil entries and keys now inside the array part are dropped.
		while(capacity * 3 <= (live + 1) * 4)
			capacity <<= 1;
		keys = new Object[capacity];
		hashValues = new Object[capacity];
		used = 0;
		for(int i = 0; i < oldKeys.length; i++)
		{
			Object key = oldKeys[i];
			if(key != null && oldValues[i] != null && (arrayIndex(key) == 0 || arrayIndex(key) > array.length))
			{
				int j = slot(key);
				keys[j] = key;
				hashValues[j] = oldValues[i];
				used++;
			}
		}
	}

	public Object nextKey(Object key)
	{
		int i = 0;
		if(key != null)
		{
			int index = arrayIndex(key);
			if(index > 0 && index <= array.length)
				i = index;
			else
			{
				int j = slot(normalize(key));
				if(keys[j] == null)
					throw new RuntimeException("invalid key to 'next'");
				// Traversal positions list array slots first, then hash slots offset by
				// array.length. The search resumes just after the given key.
				i = array.length + j + 1;
			}
		}
		for(; i < array.length; i++)
			if(array[i] != null)
				return new Double(i + 1);
		for(i -= array.length; i < keys.length; i++)
			if(hashValues[i] != null)
				return keys[i];
		return null;
	}

	public int getPropertyCount()
	{
		int length = array.length;
		if(length > 0 && array[length - 1] == null)
		{
			// Binary search for a border: array[low-1] is set (or low is 0) and array[length-1] is
			// nil.
			int low = 0;
			while(length - low > 1)
			{
				int middle = (low + length) >>> 1;
				if(array[middle - 1] == null)
					length = middle;
				else
					low = middle;
			}
			return low;
		}
		if(getValue(new Double(length + 1)) == null)
			return length;
		// The array is full, so the probe doubles until it hits a nil, then bisects. With 1..4 in
		// the array and 5..7 in the hash, 10 is nil, 7 is set and 8 is nil, giving 7.
		int low = length + 1;
		int high = low * 2;
		while(getValue(new Double(high)) != null)
		{
			low = high;
			high *= 2;
		}
		while(high - low > 1)
		{
			int middle = (low + high) >>> 1;
			if(getValue(new Double(middle)) == null)
				high = middle;
			else
				low = middle;
		}
		return low;
	}

	/** All keys with a value. */
	public Object[] keys()
	{
		int count = 0;
		for(Object key = nextKey(null); key != null; key = nextKey(key))
			count++;
		Object[] result = new Object[count];
		count = 0;
		for(Object key = nextKey(null); key != null; key = nextKey(key))
			result[count++] = key;
		return result;
	}

	public Object lookup(Object key)
	{
		return getValue(key);
	}

	public void setTable(Handle metatable)
	{
		this.metatable = metatable;
	}

	public Handle getMetaTable()
	{
		return metatable;
	}

	public void setAccess(boolean weakKeys, boolean weakValues)
	{
	}

	public Object get(Object key)
	{
		return getValue(key);
	}

	public void put(Object key, Object value)
	{
		setValue(key, value);
	}

	public void set(Object key, Object value)
	{
		setValue(key, value);
	}

	public void setMetatable(Handle metatable)
	{
		setTable(metatable);
	}
}
