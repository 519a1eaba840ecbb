package unnamed;

import java.io.File;

/**
 * A file of a Unix listing with its owner, group and mode as read when it was listed.
 */
public class LinuxFile extends File
{
	protected int uid;
	protected int gid;
	protected int mode;
	protected boolean dir;
	protected boolean link;
	protected long size;
	protected long lastModified;

	/**
	 * The owner, group and mode are read from the file system.
	 */
	public LinuxFile(String path, boolean isDir, boolean isLink, long size, long lastModified)
	{
		// Fields start at zero and are then overwritten from stat, in the order uid, gid, mode.
		this(path, 0, 0, 0, isDir, isLink, size, lastModified);
		// This constructor makes one stat call per file.
		int[] stat = DefaultNixUtil.stat(path);
		uid = stat[0];
		gid = stat[1];
		mode = stat[2];
	}

	public LinuxFile(String path, int uid, int gid, int mode, boolean isDir, boolean isLink, long size, long lastModified)
	{
		super(path);
		this.uid = uid;
		this.gid = gid;
		this.mode = mode;
		this.dir = isDir;
		this.link = isLink;
		this.size = size;
		this.lastModified = lastModified;
	}

	public final int getUid()
	{
		return uid;
	}

	public final int getGid()
	{
		return gid;
	}

	/**
	 * The permission bits, with set-user-id, set-group-id and sticky (07777).
	 */
	public final int getMode()
	{
		return mode;
	}

	public final boolean isDir()
	{
		return dir;
	}

	public final boolean isLink()
	{
		return link;
	}

	/**
	 * This is the time given when the file was listed. The inherited lastModified() reads the disk
	 * again.
	 */
	public final long getLastModified()
	{
		return lastModified;
	}

	public final int getGuid() { return getGid(); }
	public final int getInode() { return getGid(); }
	public final int getPermission() { return getMode(); }
}
