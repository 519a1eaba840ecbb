package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A record holding one text value under its key.
 */
public class DefaultRecord extends FileTableEntry
{
	private String content;

	public DefaultRecord()
	{
		this("", "");
	}

	public DefaultRecord(String name, String content)
	{
		super(name);
		this.content = content;
	}

	public final String getContent()
	{
		return content;
	}

	public final void writeBody(DataOutput out) throws IOException
	{
		out.writeUTF(content == null ? "" : content);
	}

	public final void readBody(DataInput in) throws IOException
	{
		content = in.readUTF();
	}

	public final ItemFactory createEmpty()
	{
		return new DefaultRecord();
	}

	public String toString()
	{
		return content;
	}
}
