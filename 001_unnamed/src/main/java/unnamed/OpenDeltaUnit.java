/*
 * Delta unit of type 0 that carries no data. Its length is 0, it is written as the single byte 0,
 * and reading consumes nothing further from the input.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class OpenDeltaUnit extends DeltaUnit
{

    public OpenDeltaUnit()
    {
    }

    public final int getType()
    {
        return 0;
    }

    public final long getLength()
    {
        return 0L;
    }

    public final void writeTo(DataOutput dataoutput)
        throws IOException
    {
        dataoutput.writeByte(0);
    }

    protected final void readFrom(DataInput datainput)
    {
    }

    public final String toString()
    {
        String s = "[DeltaUnit.Open]";
        return "[DeltaUnit.Open]";
    }
}
