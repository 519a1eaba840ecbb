package unnamed;

/**
 * An LruCacheMap that evicts nothing by itself: its owner removes entries.
 */
public class LargeBuffer extends LruCacheMap
{
	public LargeBuffer()
	{
		this(16);
	}

	public LargeBuffer(int capacity)
	{
		super(capacity);
	}

	/**
	 * Returning false keeps every entry, however many are added.
	 */
	public boolean shouldRemoveEldest()
	{
		return false;
	}
}
