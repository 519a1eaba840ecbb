/*
 * Reads one row ahead: hasNext fills a fresh row at the current offset and parks it in pending, so
 * repeated hasNext calls read only once and next hands that same row out.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks every live row of a store in the order the rows were written.
 */
class RecordIterator implements Iterator
{
	private final BaseStore owner;
	private long offset = 0L;
	private AbstractResponse pending;

	public RecordIterator(BaseStore owner)
	{
		this.owner = owner;
	}

	public final synchronized boolean hasNext()
	{
		if (pending != null)
			return true;
		if (offset == -1L)
			return false;
		AbstractResponse row = (AbstractResponse) AbstractFileTable.getRecordFactory(owner).createInstance();
		try
		{
			// Fills row and returns the offset to read from next, or -1 when no row was read; -1
			// ends the walk for good.
			offset = owner.writeRecord(offset, row);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.getMessage());
		}
		if (offset == -1L)
			return false;
		pending = row;
		return true;
	}

	public final synchronized Object next()
	{
		if (!hasNext())
			throw new NoSuchElementException();
		AbstractResponse row = pending;
		pending = null;
		return row;
	}

	public final void remove()
	{
		throw new UnsupportedOperationException();
	}
}
