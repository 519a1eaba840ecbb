package unnamed;

/**
 * The file a restore task is fetching: its name and size.
 */
public class RestoreFileInfo
{
	private String fileName = "";
	/**
	 * Zero, not null, until a size is set.
	 */
	private Long fileSize = new Long(0L);

	public final void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public final void setFileSize(Long fileSize)
	{
		this.fileSize = fileSize;
	}
}
