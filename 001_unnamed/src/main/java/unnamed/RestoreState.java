package unnamed;

/**
 * The time stamp of the decrypt in progress, as RestoreDecryptTask sets it before it starts.
 */
class RestoreState
{
	/**
	 * Static, so one value is shared by every decrypt in this JVM.
	 */
	static long timestamp = 0L;
}
