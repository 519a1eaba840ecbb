package unnamed;

/**
 * The stat of a Unix file as NixUtil gives it (getFileStat, and each entry of a NixFileList).
 */
public class dvd extends LinuxFile
{
	/**
	 * Every value goes to LinuxFile as given. Nothing is checked here.
	 */
	public dvd(String path, int uid, int gid, int mode, boolean isDir, boolean isLink, long size, long lastModified)
	{
		super(path, uid, gid, mode, isDir, isLink, size, lastModified);
	}
}
