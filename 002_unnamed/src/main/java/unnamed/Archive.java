/*
 * Immutable record of four archive flags: compressed, encrypted, split and verified. Equality and
 * the hash use all four flags, and the no-argument constructor sets every flag to false.
 */
package unnamed;

public class Archive 
{
	public Archive()
	{
		this(false, false, false, false);
	}

	public Archive(boolean compressed, boolean encrypted, boolean split, boolean verified)
	{
		this.compressed = compressed;
		this.encrypted = encrypted;
		this.split = split;	
		this.verified = verified;
	}

	public final boolean isCompressed()
	{
		return this.compressed;
	}

	public final boolean isEncrypted()
	{
		return this.encrypted;
	}

	public final boolean isSplit()
	{
		return this.split;
	}

	public final boolean isVerified()
	{
		return this.verified;
	}	
	
	/**
	 * Any Archive subclass with the same four flags counts as equal; instanceof already rejects
	 * null.
	 */
	public final boolean equals(Object o)
	{
		if (o == null || ! (o instanceof Archive))
			return false;
		
		Archive archive = (Archive) o;
		
		return compressed == archive.isCompressed() &&
			   encrypted == archive.isEncrypted() &&
			   split     == archive.isSplit() &&
			   verified  == archive.isVerified();
	}
	
	/**
	 * Consistent with equals: built from all four flags.
	 */
	public final int hashCode()
	{
		// Each flag owns one bit, so the 16 flag combinations give 16 distinct codes; compressed
		// and split set gives 1|4 = 5, and all four set gives 15.
		return (compressed ? 1 : 0) |
			   (encrypted  ? 2 : 0) |
			   (split      ? 4 : 0) |
			   (verified   ? 8 : 0);
	}
	
	public final String toString()
	{
		return "Archive";
	}
	
	private boolean compressed;
	private boolean encrypted;
	private boolean split;
	private boolean verified;
}
