package unnamed;

/**
 *
 *A convenience class to convert between int and byte values.
 *
 */ 
public class IntByteConverter
{
	/**
	 *Converts an integer to a byte array of 4 elements. 
	 * @param i The integer to convert.
	 * @return A byte array with exactly 4 elements.
	 */
	public static final byte[] intToBytes(int i)
	{
		byte[] ba = new byte[4];
		// Big-endian: e.g. 0x01020304 gives the bytes 01 02 03 04.
		ba[0] = (byte)((i >> 24) & 0x000000FF);
		ba[1] = (byte)((i >> 16) & 0x000000FF);
		ba[2] = (byte)((i >> 8) & 0x000000FF);
		ba[3] = (byte)(i & 0x000000FF);
		return ba;
	}

	private static long startTime = System.currentTimeMillis();
}
