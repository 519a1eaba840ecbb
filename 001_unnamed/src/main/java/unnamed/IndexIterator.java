package unnamed;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the row offsets (as Long) an index holds for one value.
 */
class IndexIterator implements Iterator
{
	private CacheOwner index;
	private String value;
	private Iterator offsets;

	public IndexIterator(CacheOwner index, String value) throws IOException
	{
		// The chained constructor leaves offsets null; the lookup here runs at once, so a read
		// failure is thrown as an IOException.
		this(index, value, false);
		offsets = index.lookup(value).iterator();
	}

	/**
	 * Defers the lookup to the first hasNext; a read failure then surfaces unchecked, as an
	 * iterator method cannot throw IOException.
	 */
	protected IndexIterator(CacheOwner index, String value, boolean deferred)
	{
		this.index = index;
		this.value = value;
	}

	public final boolean hasNext()
	{
		if (offsets == null)
		{
			// After release, index is null and the walk reports no elements.
			if (index == null)
				return false;
			try
			{
				offsets = index.lookup(value).iterator();
			}
			catch (IOException e)
			{
				// Only the message is kept; the original exception is not attached.
				throw new RuntimeException(e.getMessage());
			}
		}
		return offsets.hasNext();
	}

	public final Object next()
	{
		// A deferred lookup can also run here, through hasNext.
		if (!hasNext())
			throw new NoSuchElementException();
		return offsets.next();
	}

	public final void remove()
	{
		throw new UnsupportedOperationException();
	}

	protected final void release()
	{
		index = null;
		offsets = null;
	}
}
