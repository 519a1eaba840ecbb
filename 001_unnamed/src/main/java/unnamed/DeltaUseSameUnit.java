package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Bytes the file keeps from the version it is a delta of: type byte 2, their offset in that
 * version (long) and their length (long).
 */
public class DeltaUseSameUnit extends DeltaUnit
{
	private long offset;
	private long length;

	/**
	 * For readFrom to fill in; offset and length stay 0 until then.
	 */
	public DeltaUseSameUnit()
	{
	}

	public DeltaUseSameUnit(long offset, long length)
	{
		this.offset = offset;
		this.length = length;
	}

	public final int getType()
	{
		return 2;
	}

	public final long getLength()
	{
		return length;
	}

	public final long getOffset()
	{
		return offset;
	}

	public final void writeTo(DataOutput out) throws IOException
	{
		// readFrom reads no type byte, so whoever reads a unit must consume this byte first to
		// pick the class.
		out.writeByte(2);
		out.writeLong(offset);
		out.writeLong(length);
	}

	protected final void readFrom(DataInput in) throws IOException
	{
		offset = in.readLong();
		length = in.readLong();
	}

	public final String toString()
	{
		return "[DeltaUnit.UseSame] offset=" + offset + " length=" + length;
	}
}
