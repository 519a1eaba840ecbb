package unnamed;

/**
 * The handle of a file opened by a platform helper, handed back to its read, skip and closeFile.
 */
public class WindowsFileHandle
{
	/**
	 * Holds the helper's own value. This class never reads or changes it.
	 */
	public long handle;

	public WindowsFileHandle(long handle)
	{
		this.handle = handle;
	}
}
