package unnamed;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * A file table of FileTableEntry records indexed by their key. The store is a working file: open
 * starts it empty, and it lives until it is closed or opened again.
 */
public abstract class BaseStore extends AbstractFileTable
{
	public BaseStore(File file, FileTableEntry prototype, int bucketDepth)
		throws BackupException3
	{
		super(file, prototype, bucketDepth);
	}

	public abstract Index[] getIndexes();

	/**
	 * Index must be a subtype of DescribedValue for this return to compile, so each index serves
	 * as its own segment description.
	 */
	public final DescribedValue[] getSegmentInfos()
	{
		return getIndexes();
	}

	public final void storeEntry(FileTableEntry entry) throws IOException
	{
		insert(entry);
	}

	public final void deleteEntry(FileTableEntry entry) throws IOException
	{
		delete(entry);
	}

	public final Collection queryIndex(Index index, String value) throws IOException
	{
		return search(index, value);
	}

	public final long getRowCount()
	{
		return getLength();
	}

	/**
	 * Empties the store: its files start again with no rows.
	 */
	public final void clear() throws EOFException
	{
		reopen();
	}

	/**
	 * A store is a working file, so creating one is the same as emptying it.
	 */
	public final void create() throws EOFException
	{
		clear();
	}

	public final void save()
	{
		flush();
	}

	/**
	 * finish and endBuild do the same thing: both commit.
	 */
	public final void finish()
	{
		commit();
	}

	public final void endBuild()
	{
		commit();
	}

	public final void dispose()
	{
		close();
	}

	/**
	 * Package-level access to the store's internals, passed through unchanged.
	 */
	static final CacheOwner[] getIndexes(BaseStore store)
	{
		return getBlocks(store);
	}

	static final DataFile getRowTable(BaseStore store)
	{
		return getIndex(store);
	}
}
