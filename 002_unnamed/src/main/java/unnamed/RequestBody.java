/*
 * Builds a request body as an ordered list of attributes framed by a begin marker and an end
 * marker. getLength predicts the byte count that writeTo produces, since both walk the same
 * sequence: begin bytes, each non-null item, end bytes.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;

public class RequestBody
{
	/**
	 * Marker bytes are computed once and shared by every instance.
	 */
	protected static final Attribute beginMarker = new Attribute("B", "Y");
	protected static final byte[] beginBytes = beginMarker.toBytes();

	protected static final Attribute endMarker = new Attribute("E", "Y");
	protected static final byte[] endBytes = endMarker.toBytes();
	protected LinkedList items = new LinkedList();

	private final void init()
	{
	}//

	public RequestBody()
	{
		try
		{
			this.init();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}//

	public final void addAttribute(String name, String value)
	{
		this.addItem(new Attribute(name, value));
	}//

	public final void addItem(Record value)
	{
		this.items.add(value);
	}

	public final void addBinary(String name, byte[] value)
	{
		this.addItem(new Attribute(name, value));
	}

	public final int getLength()
	{
		int len = this.beginBytes.length;
		Iterator itr = this.items.iterator();

		while (itr.hasNext())
		{
			Attribute att = (Attribute) itr.next();

			if (att != null)
			{
				len += att.getLength();
			}
		}

		len += this.endBytes.length;
		return len;
	}

	/**
	 * Returns the number of bytes written, counting the markers; for an empty body this is the two
	 * marker lengths.
	 */
	public final int writeTo(OutputStream os) throws IOException
	{
		os.write(this.beginBytes);

		int len = this.beginBytes.length;
		Iterator itr = this.items.iterator();

		while (itr.hasNext())
		{
			Attribute att = (Attribute) itr.next();

			if (att != null)
			{
				len += att.writeTo(os);
			}
		}

		os.write(this.endBytes);
		len += this.endBytes.length;

		return len;
	}
}
