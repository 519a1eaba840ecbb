package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The file of one index of a file table: a 16 byte header, a bucket table of 524288 entries, then
 * one node per indexed row. A node holds the position of the next node of its bucket, the row's
 * offset in the data file and the indexed value. Like the data file, the index starts empty on
 * every open.
 */
class CacheOwner
{
	/**
	 * Nodes start after the 16 byte header and 524288 four-byte bucket entries: 16 + 4 * 524288 =
	 * 2097168.
	 */
	private static final long NODES_START = 16L + 4L * 524288L;

	private final File file;
	private final DescribedValue indexInfo;
	private BufferedRandomAccessFile raf;
	private EntryTable table;
	private long end;
	private int count;
	private boolean dirty;

	public CacheOwner(File file, DescribedValue indexInfo)
	{
		this.file = file;
		this.indexInfo = indexInfo;
	}

	public final DescribedValue getIndexInfo()
	{
		return indexInfo;
	}

	public final DescribedValue getColumn()
	{
		return indexInfo;
	}

	public final synchronized void open()
	{
		// Any earlier index is discarded: the file is closed, deleted and started again with an
		// empty table.
		close();
		file.delete();
		raf = new BufferedRandomAccessFile(file, "rw");
		table = new EntryTable(this);
		end = NODES_START;
		count = 0;
		// Marked dirty so the sync below writes the header and the empty table at once.
		dirty = true;
		sync();
	}

	public final synchronized void put(String value, long offset) throws IOException
	{
		if (raf == null)
			throw new BackupException3("[CacheOwner.put] Index not open: " + file.getPath());
		int bucket = bucketOf(value);
		// Bucket entries are ints, so a node may only start at or below Integer.MAX_VALUE.
		if (end > Integer.MAX_VALUE)
			throw new BackupException3("[CacheOwner.put] Index full: " + file.getPath());
		// The node is linked at the head of its bucket: it keeps the old head, then becomes the
		// head.
		raf.seek(end);
		raf.writeInt(table.getEntry(bucket));
		raf.writeLong(offset);
		raf.writeUTF(value);
		table.setEntry(bucket, (int) end);
		end = raf.getFilePointer();
		count++;
		dirty = true;
	}

	/**
	 * The offsets of the rows indexed under the value, in the order they were put.
	 */
	public final synchronized List lookup(String value) throws IOException
	{
		List offsets = new ArrayList();
		if (raf == null)
			return offsets;
		// A null value is looked up as the empty string.
		String key = value == null ? "" : value;
		// Position 0 ends a chain; no node starts there, since nodes start at NODES_START.
		for (int pos = table.getEntry(bucketOf(key)); pos != 0;)
		{
			raf.seek(pos);
			int next = raf.readInt();
			long offset = raf.readLong();
			// Different values can share a bucket, so each node's value is compared.
			if (key.equals(raf.readUTF()))
				offsets.add(0, Long.valueOf(offset));
			pos = next;
		}
		return offsets;
	}

	public final synchronized void sync()
	{
		if (raf == null)
			return;
		if (dirty)
		{
			// Header: end (8 bytes), count (4) and a zero int (4), 16 bytes in all.
			raf.seek(0L);
			raf.writeLong(end);
			raf.writeInt(count);
			raf.writeInt(0);
			EntryTable.saveTo(table, raf);
			dirty = false;
		}
		raf.sync();
	}

	public final void flush()
	{
		sync();
	}

	public final synchronized void close()
	{
		if (raf == null)
			return;
		sync();
		raf.close();
		raf = null;
		table = null;
	}

	private static final int bucketOf(String value)
	{
		// The mask keeps 19 bits, 0 to 524287, one bucket each, and clears the sign of a negative
		// hash.
		return (value == null ? 0 : value.hashCode()) & 0x7FFFF;
	}
}
