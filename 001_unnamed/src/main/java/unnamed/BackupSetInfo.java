package unnamed;

/**
 * The encryption settings of a backup set (key, algorithm, mode, padding), kept in config.sys
 * under BSET-&lt;id&gt; by PropertyConfigFile; CipherSpec makes the ciphers from them.
 * <p>
 * The restore side uses the same four places for a set found on disk: name, root directory, set
 * ID and set type.
 */
public class BackupSetInfo extends CipherSpec
{
	public BackupSetInfo()
	{
		super();
	}

	public BackupSetInfo(String key, String algorithm, String mode, String padding)
	{
		super(key, algorithm, mode, padding);
	}

	// The names PropertyConfigFile stores the four places under.
	public final String getPassword() { return getKey(); }

	/**
	 * The stored places are key, algorithm, mode and padding, in that order.
	 */
	public final String getDestination() { return getAlgorithm(); }

	public final String getOption() { return getMode(); }

	public final String getRecurse() { return getPadding(); }

	public final String getEncryptionKey() { return getKey(); }

	// The names ConfigFileManager's report reads the first three stored places by.
	public final String getBackupType() { return getRecurse(); }

	public final String getHostAddress() { return getDestination(); }

	public final String getSourceType() { return getOption(); }

	// The flags of the cipher last made, sent with each file as its encryption type.
	public final String getCompressValue() { return encodeFlags(); }

	public final String getCryptoType() { return encodeFlags(); }

	public final String getTypeCode() { return encodeFlags(); }

	public final String getId() { return encodeFlags(); }

	// A set found on disk by the restore side: (name, root, ID, type).
	public final String getBackupSetId() { return getMode(); }
}
