/*
 * Marks the end of a delta stream with type byte 3 and no payload, so its length is 0 and readFrom
 * reads nothing after the type.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Ends a delta file: type byte 3.
 */
public class CloseDeltaUnit extends DeltaUnit
{
	public CloseDeltaUnit()
	{
	}

	public final int getType()
	{
		return 3;
	}

	public final long getLength()
	{
		return 0L;
	}

	public final void writeTo(DataOutput out) throws IOException
	{
		out.writeByte(3);
	}

	protected final void readFrom(DataInput in)
	{
	}

	public final String toString()
	{
		return "[DeltaUnit.Close]";
	}
}
