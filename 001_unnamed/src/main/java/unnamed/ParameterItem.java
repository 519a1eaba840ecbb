/*
 * Holds one named parameter as name and value byte slices and converts it to and from a framed
 * record: marker byte 80, four-byte name length, name, four-byte value length, value, marker byte
 * 80. Setters either copy their input or keep the caller's array with an offset and length, in
 * which case later changes to that array show through. Strings are stored as UTF-8 with a
 * platform-charset fallback; null or invalid input becomes the bytes of the text null. toBytes,
 * writeTo and writeToArray produce records; parse and read read them back.
 */
package unnamed;

public class ParameterItem implements NamedData
{
	// instance variables -------------------------------------------------------------------------

	public static final byte[] NULL_BYTES = "null".getBytes();
	/**
	 * Name and value are each a slice of a backing array; only offset up to offset plus length
	 * belongs to the parameter.
	 */
	private byte[] nameData;
	private int nameOffset;
	private int nameLength;
	private byte[] valueData;
	private int valueOffset;
	private int valueLength;

	// constructors -------------------------------------------------------------------------------

	public ParameterItem(String name, String value)
	{
		setName(name);
		this.setValue(value);
	} // constructor

	public ParameterItem(String name, byte[] value)
	{
		setName(name);
		this.setValueBytes(value);
	} // constructor

	public ParameterItem(String name, byte[] value, int valueOffset, int valueLen, boolean bCopy)
	{
		setName(name);
		this.setValueData(value, valueOffset, valueLen, bCopy);
	} // constructor

	/**
	 * With bCopy false both arrays are adopted whole at offset zero without copying; parse and
	 * read rely on this for arrays they have just filled.
	 */
	public ParameterItem(byte[] name, byte[] value, boolean bCopy)
	{
		if (bCopy)
		{
			this.setNameBytes(name);
			this.setValueBytes(value);
		}
		else
		{

			this.nameData = name;
			this.nameLength = name.length;
			this.nameOffset = 0;

			this.valueData = value;
			this.valueLength = value.length;
			this.valueOffset = 0;
		}
	} // constructor

	// getter/setter methods ----------------------------------------------------------------------

	public final int getCount()
	{
		// Record size assuming four-byte length fields; a 2-byte name and a 3-byte value give
		// 1+4+2+4+3+1 = 15.
		return 1 + 4 + nameLength + 4 + valueLength + 1;
	}

	public final void setName(String name)
	{
		if (name == null)
		{
			setNameData(NULL_BYTES, 0, NULL_BYTES.length, false);
		}
		else
		{
			byte[] data = null;
			try
			{
				data = name.getBytes("UTF8");
			}
			catch (java.io.UnsupportedEncodingException uee)
			{
				data = name.getBytes();
			}
			// The encoded array is new and held by no one else, so it is adopted without a copy.
			setNameData(data, 0, data.length, false);
		}
	} // method setName

	public final void setNameBytes(byte[] name)
	{
		// Copies the caller's array so later changes to it do not reach this item.
		setNameData(name == null ? NULL_BYTES : name, 0, name == null ? NULL_BYTES.length : name.length, true);
	} // method setNameBytes

	public final void setNameData(byte[] name, int offset, int len, boolean bCopy)
	{
		// A null array, an offset past the end, or a negative offset or length resets the name to
		// the null text bytes instead of throwing.
		if (name == null || offset > name.length || offset < 0 || len < 0)
		{
			this.nameData = NULL_BYTES;
			this.nameOffset = 0;
			this.nameLength = NULL_BYTES.length;
		}
		else
		{
			int remain = name.length - offset;
			// Length is clipped to what lies after the offset: a 10-byte array with offset 6 and
			// len 8 gives 4; an offset equal to the array length gives an empty name.
			this.nameLength = len > remain ? remain : len;

			if (bCopy)
			{
				this.nameData = new byte[this.nameLength];
				this.nameOffset = 0;
				System.arraycopy(name, offset, this.nameData, this.nameOffset, this.nameLength);
			}
			else
			{
				this.nameData = name;
				this.nameOffset = offset;
			}
		}

	} // method setNameData

	public final String getName()
	{
		try
		{
			return new String(this.nameData, this.nameOffset, this.nameLength, "UTF8");
		}
		catch (java.io.UnsupportedEncodingException uee)
		{
			return new String(this.nameData, this.nameOffset, this.nameLength);
		}
	} // method getName

	public final void setValue(String value)
	{
		if (value == null)
		{
			setValueData(NULL_BYTES, 0, NULL_BYTES.length, false);
		}
		else
		{
			byte[] data = null;
			try
			{
				data = value.getBytes("UTF8");
			}
			catch (java.io.UnsupportedEncodingException uee)
			{
				data = value.getBytes();
			}
			setValueData(data, 0, data.length, false);
		}
	} // method setValue

	public final void setValueBytes(byte[] value)
	{
		setValueData(value == null ? NULL_BYTES : value, 0, value == null ? NULL_BYTES.length : value.length, true);
	} // method setValueBytes

	public final void setValueData(byte[] value, int offset, int len, boolean bCopy)
	{
		if (value == null || offset > value.length || offset < 0 || len < 0)
		{
			this.valueData = NULL_BYTES;
			this.valueOffset = 0;
			this.valueLength = NULL_BYTES.length;
		}
		else
		{
			int remain = value.length - offset;
			this.valueLength = len > remain ? remain : len;

			if (bCopy)
			{
				this.valueData = new byte[this.valueLength];
				this.valueOffset = 0;
				System.arraycopy(value, offset, this.valueData, this.valueOffset, this.valueLength);
			}
			else
			{
				this.valueData = value;
				this.valueOffset = offset;
			}
		}
	} // method setValueData

	public final byte[] getBytes2()
	{
		if (this.valueData == null)
		{
			return NULL_BYTES;
		}
		else if (this.valueOffset == 0 && this.valueData.length == this.valueLength)
		{
			return this.valueData;
		}
		else
		{
			byte[] value = new byte[this.valueLength];
			System.arraycopy(this.valueData, this.valueOffset, value, 0, this.valueLength);
			return value;
		}
	} // method getBytes2

	public final byte[] toBytes()
	{
		byte[] recotd = new byte[getCount()];
		int index = 0;

		recotd[index++] = 80;
		byte[] tmpBytes = ParameterList40.intToBytes(nameLength);
		System.arraycopy(tmpBytes, 0, recotd, index, tmpBytes.length);
		index += tmpBytes.length;
		System.arraycopy(nameData, nameOffset, recotd, index, nameLength);
		index += nameLength;
		tmpBytes = ParameterList40.intToBytes(valueLength);
		System.arraycopy(tmpBytes, 0, recotd, index, tmpBytes.length);
		index += tmpBytes.length;
		System.arraycopy(valueData, valueOffset, recotd, index, valueLength);
		recotd[recotd.length - 1] = 80;

		return recotd;
	} // method toBytes

	// methods : ParameterList40 stuff ------------------------------------------------------------

	public static final NamedData parse(byte[] data, int offset)
	        throws BlockCorruptionException
	{
		// Each field is checked against the bytes left before it is read; a missing marker, a
		// negative length or a field running past the data throws BlockCorruptionException.
		if (data.length <= offset)
			throw new BlockCorruptionException("[error] [ParameterList40.parse]: "
			        + "Start offset > data length");
		if (data[offset] != 80)
			throw new BlockCorruptionException("[error] [ParameterList40.parse]: "
			        + "Begin parameter ID is missing");
		offset += 1;

		if (data.length <= offset + 4)
			throw new BlockCorruptionException("[error] [ParameterList40.parse]: "
			        + "Parameter name length field is larger than data size");
		byte[] buf = new byte[4];
		System.arraycopy(data, offset, buf, 0, 4);
		int len = ParameterList40.bytesToInt(buf);
		offset += 4;

		// More than len bytes must remain, so at least one byte follows the content; for the value
		// this keeps the end-marker read in range.
		if (len < 0 || data.length - offset <= len)
			throw new BlockCorruptionException("[error] [ParameterList40.parse]: "
			        + "Parameter name content field is larger than data size");
		byte[] name = new byte[len];
		System.arraycopy(data, offset, name, 0, len);
		offset += len;

		if (data.length <= offset + 4)
			throw new BlockCorruptionException("[error] [ParameterList40.parse]: "
			        + "Parameter value length field is larger than data size");
		System.arraycopy(data, offset, buf, 0, 4);
		len = ParameterList40.bytesToInt(buf);
		offset += 4;

		if (len < 0 || data.length - offset <= len)
			throw new BlockCorruptionException("[error] [ParameterList40.parse]: "
			        + "Parameter value content field is larger than data size");
		byte[] value = new byte[len];
		System.arraycopy(data, offset, value, 0, len);
		offset += len;

		if (data[offset] != 80)
			throw new BlockCorruptionException("[error] [ParameterList40.parse]: "
			        + "End parameter ID is missing");

		// Name and value were freshly copied above, so no second copy is made; getCount on the
		// result equals the bytes this record took.
		return new ParameterItem(name, value, false);
	} // method parse

	public final int writeTo(java.io.OutputStream out)
	        throws java.io.IOException
	{
		out.write(80);
		out.write(ParameterList40.intToBytes(this.nameLength)); // name length
		out.write(this.nameData, this.nameOffset, this.nameLength); // name
		out.write(ParameterList40.intToBytes(this.valueLength)); // value length
		out.write(this.valueData, this.valueOffset, this.valueLength); // value
		out.write(80);

		// Same value as getCount.
		return 1 + 4 + this.nameLength + 4 + this.valueLength + 1;
	} // method writeTo

	/**
	 * Writes one record whose value is the concatenation of the given arrays, without joining them
	 * in memory. Every element must be a byte[]; the name is encoded as UTF-8 with no fallback.
	 */
	public static final int writeNameAndValues(java.io.OutputStream out, String name,
	        java.util.Collection values)
	        throws java.io.IOException
	{
		out.write(80);
		byte[] nameBytes = name.getBytes("UTF8");
		out.write(ParameterList40.intToBytes(nameBytes.length)); // name length
		out.write(nameBytes); // name

		int valuesLen = 0;
		// The first pass only sums lengths because the length field precedes the data, so the
		// collection must yield the same arrays twice; arrays of 3 and 5 bytes give a length of 8.
		java.util.Iterator i = values.iterator();
		byte[] data = null;
		while (i.hasNext())
		{ // count values length
			data = (byte[]) i.next();
			valuesLen += data.length;
		}

		out.write(ParameterList40.intToBytes(valuesLen)); // value length

		i = values.iterator();
		while (i.hasNext())
		{ // write values
			data = (byte[]) i.next();
			out.write(data);
		}
		out.write(80);

		return 1 + 4 + nameBytes.length + 4 + valuesLen + 1;
	} // method writeNameAndValues

	/**
	 * The caller must leave room for getCount bytes from offset; the return value is that count,
	 * not the new offset.
	 */
	public final int writeToArray(final byte[] buf, int offset)
	{
		buf[offset++] = 80;
		System.arraycopy(ParameterList40.intToBytes(this.nameLength), 0, buf, offset, 4);
		offset += 4;
		System.arraycopy(this.nameData, this.nameOffset, buf, offset, this.nameLength);
		offset += this.nameLength;
		System.arraycopy(ParameterList40.intToBytes(this.valueLength), 0, buf, offset, 4);
		offset += 4;
		System.arraycopy(this.valueData, this.valueOffset, buf, offset, this.valueLength);
		offset += this.valueLength;
		buf[offset++] = 80;
		return 1 + 4 + this.nameLength + 4 + this.valueLength + 1;
	} // method writeToArray

	public static final ParameterItem read(java.io.InputStream in)
	        throws java.io.IOException
	{
		// End of stream before the start marker returns null so callers can read until null; end
		// of stream inside a record throws BlockCorruptionException.
		byte flag = (byte) in.read();
		if (flag == -1) // end of stream
			return null;
		else if (flag != 80)
			throw new BlockCorruptionException("[error] [ParameterList40.parse]: "
			        + "Begin parameter ID is missing");

		byte[] buf = new byte[4];
		readFully(in, buf);
		byte[] name = readBytes(in, ParameterList40.bytesToInt(buf));

		readFully(in, buf);
		byte[] value = readBytes(in, ParameterList40.bytesToInt(buf));

		if (in.read() != 80)
			throw new BlockCorruptionException("[error] [ParameterList40.parse]: "
			        + "End parameter ID is missing");

		return new ParameterItem(name, value, false);
	} // method read

	private static byte[] readBytes(java.io.InputStream in, int len)
	        throws java.io.IOException
	{
		if (len < 0)
			throw new BlockCorruptionException("Block Corruption");

		// The buffer is capped at 8192 bytes and the output grows only as bytes arrive, so a large
		// corrupt length fails at end of stream rather than allocating its full size up front;
		// zero length returns an empty array.
		byte[] chunk = new byte[Math.min(len, 8192)];
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(chunk.length);
		int remain = len;
		while (remain > 0)
		{
			int readlen = in.read(chunk, 0, Math.min(remain, chunk.length));
			if (readlen == -1) // in case of end of stream
				throw new BlockCorruptionException("Block Corruption");
			out.write(chunk, 0, readlen);
			remain -= readlen;
		} // while
		return out.toByteArray();
	} // method readBytes

	private final static void readFully(java.io.InputStream in, final byte[] buf)
	        throws java.io.IOException
	{
		int offset = 0;
		// A single read may return fewer bytes, so reading repeats until the buffer is full.
		while (true)
		{
			int readlen = in.read(buf, offset, buf.length - offset);
			if (readlen == -1) // in case of end of stream
				throw new BlockCorruptionException("Block Corruption");

			offset += readlen;
			if (offset == buf.length)
				break;
		} // while
	} // method readFully

	public final boolean equals(Object obj)
	{

		if (obj == null || !(obj instanceof ParameterItem))
		{
			return false;
		}

		ParameterItem o = (ParameterItem) obj;

		// Compares decoded names and value bytes, so items with different backing arrays, offsets
		// or copy modes are equal when their content matches.
		if (o.getName() == null || !o.getName().equals(this.getName())
		        || !java.util.Arrays.equals(o.getBytes2(), this.getBytes2()))
		{

			return false;
		}

		return true;
	}
	// end methods stuff -------------------------------------------------------------------------
} // class ParameterItem
