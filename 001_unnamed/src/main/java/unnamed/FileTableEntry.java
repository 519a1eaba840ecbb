package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A record of the record store: a key (column 0, the only indexed column) and a body that the
 * subclass writes. Records filed under the same key are the children of that key.
 */
public abstract class FileTableEntry extends AbstractResponse
{
	private String key;

	public FileTableEntry()
	{
		// A record made without a key has the empty key.
		this("");
	}

	public FileTableEntry(String key)
	{
		this.key = key;
	}

	public void setName(String key)
	{
		this.key = key;
	}

	public Object getValueAt(int index)
	{
		// Only column 0 has a value here; every other index gives null.
		return index == 0 ? key : null;
	}

	public final ItemFactory newReply()
	{
		return createEmpty();
	}

	protected final void writeData(DataOutput out) throws IOException
	{
		// A null key is written as "", so it reads back as "", not null. writeUTF throws for a key
		// longer than 65535 encoded bytes.
		out.writeUTF(key == null ? "" : key);
		writeBody(out);
	}

	protected final void readData(DataInput in) throws IOException
	{
		// The key is read before the body, in the order writeData writes them.
		key = in.readUTF();
		readBody(in);
	}

	public abstract ItemFactory createEmpty();

	public abstract void writeBody(DataOutput out) throws IOException;

	public abstract void readBody(DataInput in) throws IOException;
}
