package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * New bytes of the file: type byte 1, the offset they take in the file (long), their length
 * (int), then the bytes themselves.
 */
public class DeltaAppendUnit extends DeltaUnit
{
	private long offset;
	private int length;
	private byte[] data;

	/**
	 * For reading: readFrom fills the fields.
	 */
	public DeltaAppendUnit()
	{
	}

	public DeltaAppendUnit(long offset, int length, byte[] data)
	{
		this(offset, length, data, 0, length);
	}

	public DeltaAppendUnit(long offset, int length, byte[] data, int dataOffset, int dataLength)
	{
		this.offset = offset;
		// length is what writeTo writes and readFrom reads back, but only dataLength bytes are
		// copied, so length must not exceed dataLength.
		this.length = length;
		this.data = new byte[dataLength];
		System.arraycopy(data, dataOffset, this.data, 0, dataLength);
	}

	public final int getType()
	{
		return 1;
	}

	public final long getLength()
	{
		return length;
	}

	public final long getOffset()
	{
		return offset;
	}

	public final byte[] getData()
	{
		return data;
	}

	public final void writeTo(DataOutput out) throws IOException
	{
		out.writeByte(1);
		out.writeLong(offset);
		out.writeInt(length);
		out.write(data, 0, length);
	}

	protected final void readFrom(DataInput in) throws IOException
	{
		offset = in.readLong();
		length = in.readInt();
		data = new byte[length];
		in.readFully(data);
	}

	/**
	 * Reads the unit whose data starts at data position start. When its data ends at or before
	 * limit it is not needed yet: the bytes are skipped and the unit is marked active, to be read
	 * again in full from its position when it is wanted.
	 */
	public final void readWithinLimit(BufferedRandomAccessFile in, long start, long limit) throws IOException
	{
		offset = in.readLong();
		length = in.readInt();
		// The data ends at start + length: with start 1000, length 200 and limit 1500, 1200 <=
		// 1500, so the bytes are skipped.
		if (start + length <= limit)
		{
			in.seek(in.getFilePointer() + length);
			// data stays null until the unit is read again in full.
			data = null;
			active = true;
		}
		else
		{
			data = new byte[length];
			in.readFully(data);
		}
	}

	public final String toString()
	{
		return "[DeltaUnit.Append] offset=" + offset + " length=" + length;
	}
}
