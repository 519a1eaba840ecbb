package unnamed;

/**
 * Constants shared by the backup source, stream and delta classes that implement it.
 */
public interface BackupSource
{
	/**
	 * Debug output of the delta and stream classes.
	 */
	public static final boolean DEBUG = false;

	/**
	 * A lowercase name for DEBUG. Both are constants, so code guarded by them costs nothing while
	 * they are false.
	 */
	public static final boolean debug = DEBUG;

	/**
	 * The delta block sizes a backup set may fix; each is a power of two, as the rolling checksum
	 * window needs. The sizes picked by data length are among them.
	 */
	public static final int[] BUFFER_SIZE_VALUES = { 4096, 8192, 16384, 32768, 65536 };
}
