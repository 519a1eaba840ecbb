package unnamed;

/**
 * An entry of a LinuxFileList: the file's stat and its SELinux security context.
 */
public class ScheduleEntry extends dvd
{
	private final String description;

	public ScheduleEntry(String path, int uid, int gid, int mode, boolean isDir, boolean isLink, long size, long lastModified, String description)
	{
		// The stat values go to dvd unchanged; only the description is kept here.
		super(path, uid, gid, mode, isDir, isLink, size, lastModified);
		this.description = description;
	}

	public final String getDescription()
	{
		return description;
	}
}
