/*
 * Holds four restore flags fixed at construction, with no setters, compared by value.
 */
package unnamed;

public class RestoreSettings 
{
	private boolean compressed;
	private boolean encrypted;
	private boolean split;
	private boolean incremental;
	
	public RestoreSettings()
	{
		this(false, false, false, false);
	}
	
	public RestoreSettings(boolean compressed, boolean encrypted, boolean split, boolean incremental)
	{
		this.compressed = compressed;
		this.encrypted = encrypted;
		this.split = split;
		this.incremental = incremental;
	}
	
	public final boolean isCompressed()
	{
		return compressed;
	}
	
	public final boolean isEncrypted()
	{
		return encrypted;
	}
	
	public final boolean isSplit()
	{
		return split;
	}
	
	public final boolean isIncremental()
	{
		return incremental;
	}
	
	public final boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof RestoreSettings))
			return false;
		
		RestoreSettings s = ((RestoreSettings)obj);
		
		return compressed == s.isCompressed() && encrypted == s.isEncrypted() && split == s.isSplit() && incremental == s.isIncremental();
	}	
	
	public final int hashCode()
	{
		// Each flag owns one bit, so the 16 combinations give distinct codes 0 to 15, matching
		// equals; compressed with split gives 1|4 = 5.
		return (compressed ? 1 : 0) | (encrypted ? 2 : 0) | (split ? 4 : 0) | (incremental ? 8 : 0);
	}
	
	public final String toString()
	{		
		// Every combination of flags prints the same label.
		return "Archive";
	}
}
