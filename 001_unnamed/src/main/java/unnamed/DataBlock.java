package unnamed;

/**
 * One block of the version a delta is made against: its weak rolling checksum, the MD5 of its
 * bytes, and where it lies in that version.
 */
public class DataBlock
{
	private final int id;
	private final byte[] hash;
	private final long offset;
	private final int length;

	/**
	 * offset and length place the block within the version the delta is made against.
	 */
	public DataBlock(int id, byte[] hash, long offset, int length)
	{
		this.id = id;
		// The array is kept as given, and getHash returns that same array.
		this.hash = hash;
		this.offset = offset;
		this.length = length;
	}

	public final int getId()
	{
		return id;
	}

	public final byte[] getHash()
	{
		return hash;
	}

	public final long getOffset()
	{
		return offset;
	}

	public final int getLength()
	{
		return length;
	}
}
