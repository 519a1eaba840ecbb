/*
 * Holds one cache entry's key, which never changes once set, and its value, which setValue
 * replaces while returning the value it held.
 */
package unnamed;

/**
 * A key and value of an LruCacheMap.
 */
public class LruNode implements CacheEntry
{
	protected final Object key;
	protected Object value;

	public LruNode(Object key, Object value)
	{
		this.key = key;
		this.value = value;
	}

	public final Object getKey()
	{
		return key;
	}

	public final Object getValue()
	{
		return value;
	}

	public final Object setValue(Object value)
	{
		Object old = this.value;
		this.value = value;
		return old;
	}
}
