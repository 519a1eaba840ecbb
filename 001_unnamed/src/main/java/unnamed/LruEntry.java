package unnamed;

/**
 * An entry of the doubly-linked list of an LruCacheMap, stamped with the time it was last used.
 */
public class LruEntry extends LruNode
{
	public LruEntry previous;
	public LruEntry next;
	private long timestamp;

	public LruEntry(String key, Object value)
	{
		this(key, value, null, null);
	}

	public LruEntry(String key, Object value, LruEntry previous, LruEntry next)
	{
		super(key, value);
		this.previous = previous;
		this.next = next;
		timestamp = System.currentTimeMillis();
	}

	public final long getTimestamp()
	{
		return timestamp;
	}

	public final void refreshTimestamp()
	{
		timestamp = System.currentTimeMillis();
	}

	/**
	 * Takes the entry out of its list.
	 */
	public final void unlink()
	{
		if (previous != null)
			previous.next = next;
		if (next != null)
			next.previous = previous;
		// Both links are cleared, so a removed entry no longer reaches the list.
		previous = next = null;
	}

	/**
	 * Puts the entry right after this one (the front, when this is the sentinel) and stamps it.
	 */
	public final void linkFirst(LruEntry entry)
	{
		// This entry's next must not be null, since next.previous is written below.
		entry.previous = this;
		entry.next = next;
		next.previous = entry;
		next = entry;
		// Linking an entry counts as a use, so its time is stamped anew.
		entry.refreshTimestamp();
	}
}
