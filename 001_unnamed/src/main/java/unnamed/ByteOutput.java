/*
 * Declares a byte sink: single bytes, array slices, flushing and a length query.
 */
package unnamed;

public interface ByteOutput
{
	public int length();

	public void flush();

	public void writeByte(byte value);

	public void writeBytes(byte data[], int offset, int count);

}
