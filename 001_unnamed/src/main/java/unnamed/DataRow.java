package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One row of a DataFile: a deleted flag at the row's offset followed by the row data. The row
 * reads and writes itself at its own offset, so callers only set the offset first.
 */
public abstract class DataRow implements ItemFactory
{
	/**
	 * -1 means no offset has been set yet; set the offset before any read, write or delete.
	 */
	private long offset = -1L;
	private boolean deleted = false;

	public final long getOffset()
	{
		return offset;
	}

	public final void setOffset(long offset)
	{
		this.offset = offset;
	}

	public final boolean isDeleted()
	{
		return deleted;
	}

	public final void writeTo(BufferedRandomAccessFile raf) throws IOException
	{
		raf.seek(offset);
		// The flag comes before the data, so readFrom has to read it first.
		raf.writeBoolean(deleted);
		writeData(raf);
	}

	public final void readFrom(BufferedRandomAccessFile raf) throws IOException
	{
		raf.seek(offset);
		deleted = raf.readBoolean();
		readData(raf);
	}

	/**
	 * Only the flag is rewritten; the row keeps its place and its data.
	 */
	public final void deleteFrom(BufferedRandomAccessFile raf) throws IOException
	{
		raf.seek(offset);
		raf.writeBoolean(true);
		deleted = true;
	}

	public final DataRow createInstance()
	{
		// newReply must return a DataRow, or this cast fails.
		return (DataRow) newReply();
	}

	public abstract ItemFactory newReply();

	protected abstract void writeData(DataOutput out) throws IOException;

	protected abstract void readData(DataInput in) throws IOException;
}
