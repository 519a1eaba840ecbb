package unnamed;

import com.ixdaria.afc.util.nix.NixFileList;
import com.ixdaria.afc.util.nix.NixUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * NixUtil in Java alone, through the "unix" file attributes of java.nio: no native library.
 * A link is followed for its stat (a link to a folder is a folder), as stat(2) does; a broken
 * link gives the link's own.
 */
public class DefaultNixUtil extends NixUtil
{
	/**
	 * The enum order, owner read first, matches the bits 0400 down to 0001 used in
	 * setFileModePermission.
	 */
	private static final PosixFilePermission[] PERMISSIONS = PosixFilePermission.values(); // OWNER_READ .. OTHERS_EXECUTE
	/**
	 * Maps each handle to its open file; the lock on this map also covers lastHandle.
	 */
	private static final Map openFiles = new HashMap();
	/**
	 * Handles start at 1 and are never reused.
	 */
	private static long lastHandle = 0L;

	public DefaultNixUtil()
	{
		super(false);
	}

	/**
	 * { uid, gid, mode (07777), directory, size, last modified }, or UNKNOWN_VALUE for the ids and
	 * mode of a file that can't be read.
	 */
	static final Object[] attributes(String path)
	{
		Path p = Paths.get(path);
		Map a;
		try
		{
			try
			{
				a = Files.readAttributes(p, "unix:uid,gid,mode,isDirectory,size,lastModifiedTime");
			}
			catch (IOException e)
			{
				// Reached when following the link fails, as for a broken link; the link's own
				// attributes are read.
				a = Files.readAttributes(p, "unix:uid,gid,mode,isDirectory,size,lastModifiedTime", LinkOption.NOFOLLOW_LINKS);
			}
		}
		catch (IOException e)
		{
			// Unreadable: ids and mode are UNKNOWN_VALUE, not a folder, and size and time are 0.
			return new Object[] { new Integer(UNKNOWN_VALUE), new Integer(UNKNOWN_VALUE), new Integer(UNKNOWN_VALUE), Boolean.FALSE, new Long(0L), new Long(0L) };
		}
		String[] names = { "uid", "gid", "mode", "isDirectory", "size", "lastModifiedTime" };
		// Only the permission, setuid, setgid and sticky bits are kept, so the file type bits drop
		// out: 0100644 gives 0644.
		return new Object[] { a.get(names[0]), a.get(names[1]), new Integer(((Integer) a.get(names[2])).intValue() & 07777),
			a.get(names[3]), a.get(names[4]), new Long(((FileTime) a.get(names[5])).toMillis()) };
	}

	/**
	 * { uid, gid, mode } of a file.
	 */
	static final int[] stat(String path)
	{
		Object[] a = attributes(path);
		return new int[] { ((Integer) a[0]).intValue(), ((Integer) a[1]).intValue(), ((Integer) a[2]).intValue() };
	}

	public dvd getFileStat(String path) throws IOException
	{
		// A broken link fails File.exists but still has a stat of its own, so it is let through.
		if (!new File(path).exists() && !isLink(path))
			throw new FileNotFoundException(path);
		Object[] a = attributes(path);
		return new dvd(path, ((Integer) a[0]).intValue(), ((Integer) a[1]).intValue(), ((Integer) a[2]).intValue(),
			((Boolean) a[3]).booleanValue(), isLink(path), ((Long) a[4]).longValue(), ((Long) a[5]).longValue());
	}

	public int getUID(String path)
	{
		return stat(path)[0];
	}

	public int getGUID(String path)
	{
		return stat(path)[1];
	}

	public int getMode(String path)
	{
		return stat(path)[2];
	}

	public boolean isLink(String path)
	{
		return Files.isSymbolicLink(Paths.get(path));
	}

	/**
	 * Adds each entry of the folder, with its full path, to the list.
	 */
	public void listFiles(NixFileList list, String dir)
	{
		String[] names = new File(dir).list();
		for (int i = 0; names != null && i < names.length; i++)
		{
			String path = new File(dir, names[i]).getPath();
			Object[] a = attributes(path);
			list.addFile(path, ((Integer) a[0]).intValue(), ((Integer) a[1]).intValue(), ((Integer) a[2]).intValue(),
				((Boolean) a[3]).booleanValue(), isLink(path), ((Long) a[4]).longValue(), ((Long) a[5]).longValue());
		}
	}

	/**
	 * Sets the owner and group (where this user may; -1 leaves one as it is) and then the mode.
	 */
	public void setFileModePermission(String path, int uid, int gid, int mode)
	{
		Path p = Paths.get(path);
		try
		{
			// Only an id that differs is set; a failed uid change also skips the gid, since both
			// share one try.
			if (uid != UNKNOWN_VALUE && uid != getUID(path))
				Files.setAttribute(p, "unix:uid", new Integer(uid));
			if (gid != UNKNOWN_VALUE && gid != getGUID(path))
				Files.setAttribute(p, "unix:gid", new Integer(gid));
		}
		catch (Exception e)
		{
			// chown is for root alone; the mode is set all the same
		}
		if (mode == UNKNOWN_VALUE)
			return;
		Set permissions = new HashSet();
		for (int i = 0; i < PERMISSIONS.length; i++)
		{
			// Bit i counts down from 0400: i=0 is owner read, i=8 is others execute; 0754 gives
			// rwx, r-x, r--. Bits above 0777 are not applied.
			if ((mode & (0400 >> i)) != 0)
				permissions.add(PERMISSIONS[i]);
		}
		try
		{
			Files.setPosixFilePermissions(p, permissions);
		}
		catch (IOException e)
		{
			// as chmod(2), a file that can't be changed stays as it is
		}
	}

	public WindowsFileHandle openFile(String path) throws FileNotFoundException
	{
		// Opened before the lock; a missing file throws before any handle is taken.
		RandomAccessFile file = new RandomAccessFile(path, "r");
		synchronized (openFiles)
		{
			openFiles.put(new Long(++lastHandle), file);
			// Read inside the lock, so each caller gets the handle it stored.
			return new WindowsFileHandle(lastHandle);
		}
	}

	private static final RandomAccessFile fileOf(long handle) throws IOException
	{
		RandomAccessFile file;
		synchronized (openFiles)
		{
			file = (RandomAccessFile) openFiles.get(new Long(handle));
		}
		if (file == null)
			throw new IOException("[DefaultNixUtil] no open file " + handle);
		return file;
	}

	/**
	 * As InputStream.read: the bytes read, -1 at the end of the file.
	 */
	public int read(long handle, byte[] buffer, int offset, int length)
	{
		try
		{
			return fileOf(handle).read(buffer, offset, length);
		}
		catch (IOException e)
		{
			// Any error, an unknown handle included, reads as end of file.
			return -1;
		}
	}

	public long skip(long handle, long bytes)
	{
		try
		{
			RandomAccessFile file = fileOf(handle);
			long from = file.getFilePointer();
			// A negative count skips nothing and a skip stops at the end: at 90 of 100, skipping
			// 50 moves 10 and returns 10.
			long to = Math.min(from + Math.max(bytes, 0L), file.length());
			file.seek(to);
			return to - from;
		}
		catch (IOException e)
		{
			return 0L;
		}
	}

	public void closeFile(long handle)
	{
		RandomAccessFile file;
		synchronized (openFiles)
		{
			file = (RandomAccessFile) openFiles.remove(new Long(handle));
		}
		try
		{
			// An unknown or already closed handle is ignored, so a second close does nothing.
			if (file != null)
				file.close();
		}
		catch (IOException e)
		{
		}
	}
}
