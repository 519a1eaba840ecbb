package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Static file and path helpers. Paths handed in as strings may use either separator, since the
 * server keeps the paths of the machine that made the backup.
 */
public class FileUtil
{
	private FileUtil()
	{
	}

	// ---- tests on a file

	public static final boolean exists(File file)
	{
		return file != null && file.exists();
	}

	public static final boolean isFile(File file)
	{
		return file != null && file.isFile();
	}

	public static final boolean isDirectory(File file)
	{
		return file != null && file.isDirectory();
	}

	public static final boolean isWritable(File file)
	{
		// A file that does not exist is writable when its parent folder is writable, or when it
		// has no parent.
		return file.exists() ? file.canWrite() : file.getAbsoluteFile().getParentFile() == null || file.getAbsoluteFile().getParentFile().canWrite();
	}

	public static final boolean isAccessible(File file)
	{
		return file.exists() && file.canRead();
	}

	public static final boolean isSymlink(File file)
	{
		return Files.isSymbolicLink(file.toPath());
	}

	public static final long getModifiedTime(File file)
	{
		return file.lastModified();
	}

	public static final boolean isExistingFile(File file) { return isFile(file); }
	public static final boolean isExistingDirectory(File file) { return isDirectory(file); }
	public static final boolean isSymbolicLink(File file) { return isSymlink(file); }
	public static final long getModifiedStamp(File file) { return getModifiedTime(file); }

	// ---- paths

	/**
	 * The parent of a path, or null for a path without a separator and for a root ("/", "C:\").
	 */
	public static final String getParentPath(String path)
	{
		if (path == null)
			return null;
		int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		// A path that ends in a separator, such as "/" or "dir/", has no parent. "C:\dir\a" gives
		// "C:\dir", "C:\a" gives "C:\", "/a" gives "/".
		if (i < 0 || i == path.length() - 1)
			return null;
		// the separator of a root stays with it
		return path.substring(0, (i == 0 || path.charAt(i - 1) == ':') ? i + 1 : i);
	}

	public static final String getFileName(String path)
	{
		// A path without a separator comes back whole; one ending in a separator gives "".
		int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(i + 1);
	}

	/**
	 * The separator the path itself uses; the local one when it holds none.
	 */
	public static final char getSeparatorChar(String path)
	{
		if (path.indexOf('/') >= 0)
			return '/';
		// A backslash counts only when the path holds no slash.
		return path.indexOf('\\') >= 0 ? '\\' : File.separatorChar;
	}

	/**
	 * "C:" for "C:\dir", null for a path without a drive letter.
	 */
	public static final String getDriveRoot(String path)
	{
		return path.length() > 1 && path.charAt(1) == ':' ? path.substring(0, 2) : null;
	}

	/**
	 * "\\server\share" for a UNC path "\\server\share\dir", null for a path that is not UNC.
	 */
	public static final String getServerRoot(String path)
	{
		if (!path.startsWith("\\\\"))
			return null;
		// "\\server" or "\\server\share" with nothing after it comes back whole.
		int server = path.indexOf('\\', 2);
		if (server < 0)
			return path;
		int share = path.indexOf('\\', server + 1);
		return share < 0 ? path : path.substring(0, share);
	}

	/**
	 * The root of an absolute path ("/", "C:\", "\\server\share"), or null for a relative one.
	 */
	public static final String getPathRoot(String path)
	{
		String root = getServerRoot(path);
		if (root != null)
			return root;
		root = getDriveRoot(path);
		// "C:" stays "C:"; "C:\dir" gives "C:\".
		if (root != null)
			return path.length() > 2 ? path.substring(0, 3) : root;
		// "/usr" gives "/" and "\dir" gives "\".
		return path.startsWith("/") || path.startsWith("\\") ? path.substring(0, 1) : null;
	}

	public static final String normalizePath(String path)
	{
		return path.replace('\\', '/');
	}

	/**
	 * A short name for a path, usable as a file name: the hex hash of the path.
	 */
	public static final String hash(String path)
	{
		// Equal paths always give the same name, but different paths can share one. Case and
		// separators count, so "a/b" and "a\b" differ.
		return path == null ? null : Integer.toHexString(path.hashCode());
	}

	/**
	 * The path with every character that cannot stand in a file name written as %XX.
	 */
	public static final String encodePath(String path)
	{
		StringBuffer sb = new StringBuffer(path.length());
		for (int i = 0; i < path.length(); i++)
		{
			char c = path.charAt(i);
			// '%' is encoded too, so every % in the result starts a code. The 0x100 keeps a
			// leading zero: ':' (0x3A) gives "13a", cut to "3A".
			if (c == '%' || c == '/' || c == '\\' || c == ':' || c == '*' || c == '?' || c == '"' || c == '<' || c == '>' || c == '|')
				sb.append('%').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
			else
				sb.append(c);
		}
		return sb.toString();
	}

	public static final String getParentDir(String path) { return getParentPath(path); }
	public static final String getDirName(String path) { return getParentPath(path); }
	public static final char getPathSeparator(String path) { return getSeparatorChar(path); }
	public static final char getSeparator(String path) { return getSeparatorChar(path); }
	public static final String getPathKey(String path) { return normalizePath(path); }

	// ---- creating, moving and deleting

	public static final boolean mkdirs(File dir)
	{
		// A folder that is already there counts as success.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Deletes a file or a whole tree; true when nothing is left at the path.
	 */
	public static final boolean deleteAll(File file)
	{
		if (file == null)
			return true;
		// a link is removed, not followed
		File[] children = isSymlink(file) ? null : file.listFiles();
		// listFiles gives null for a plain file, so the loop only runs for a folder.
		for (int i = 0; children != null && i < children.length; i++)
			deleteAll(children[i]);
		// A path that was already gone counts as deleted, so this is true for a file that never
		// existed.
		return file.delete() || !file.exists();
	}

	/**
	 * Deletes the file or tree at the path, then every parent directory that is left empty.
	 */
	public static final void removeEmptyParents(String path)
	{
		File file = new File(path);
		deleteAll(file);
		// File.delete removes a folder only when it is empty, so the walk stops at the first
		// parent that still holds something.
		for (file = file.getAbsoluteFile().getParentFile(); file != null && file.delete(); file = file.getParentFile())
			;
	}

	/**
	 * Tries up to the given number of times, a tenth of a second apart, to delete the file.
	 */
	public static final boolean deleteFile(File file, int tries)
	{
		// With zero tries nothing is tried and the result is false.
		for (int i = 0; i < tries; i++)
		{
			if (deleteAll(file))
				return true;
			try
			{
				Thread.sleep(100L);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the retries and gives false.
				break;
			}
		}
		return false;
	}

	/**
	 * True when the file was there and is gone.
	 */
	public static final boolean deleteIfExists(File file)
	{
		return file.exists() && deleteAll(file);
	}

	/**
	 * Renames, or copies and deletes where a rename can't (another file system); true on success.
	 */
	public static final boolean moveFile(File from, File to)
	{
		// renameTo can fail, for example across file systems; the copy is then made instead.
		if (from.renameTo(to))
			return true;
		try
		{
			copyFile(from, to, false);
		}
		catch (IOException e)
		{
			return false;
		}
		// The copy stays even when the source cannot be deleted; the result then is false.
		return deleteAll(from);
	}

	/**
	 * Deletes what in the directory was last modified before the given time; with recursive it
	 * also goes into the subdirectories, and an old one goes once it is left empty.
	 */
	public static final void deleteOlderThan(File dir, long time, boolean recursive)
	{
		File[] children = dir.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
		{
			File child = children[i];
			// Read before going in, since deleting entries inside a folder changes its
			// modification time.
			boolean old = child.lastModified() < time;
			// A folder that is a link is not entered.
			if (recursive && child.isDirectory() && !isSymlink(child))
				deleteOlderThan(child, time, true);
			if (old)
				child.delete(); // a directory only when empty
		}
	}

	public static final boolean delete(File file) { return deleteAll(file); }
	public static final boolean deleteDir(File file) { return deleteAll(file); }
	public static final boolean deleteTree(File file) { return deleteAll(file); }
	public static final boolean deleteFile(File file) { return deleteAll(file); }
	public static final boolean removeFile(File file) { return deleteAll(file); }
	public static final boolean delTree(String path) { return deleteAll(new File(path)); }
	/**
	 * Long.MAX_VALUE makes every entry old, so all of the contents go while the folder itself
	 * stays.
	 */
	public static final void clearDirectory(File dir) { deleteOlderThan(dir, Long.MAX_VALUE, true); }
	public static final void deleteFile(String path) { removeEmptyParents(path); }
	public static final void deleteLocalCopy(String path) { removeEmptyParents(path); }
	public static final boolean mkdirs(String path) { return mkdirs(new File(path)); }
	public static final boolean isDirectory(String path) { return isDirectory(new File(path)); }
	public static final boolean rename(File from, File to) { return moveFile(from, to); }
	public static final void deleteOldFiles(File dir, long time, boolean recursive) { deleteOlderThan(dir, time, recursive); }
	public static final void purge(File dir, long time, boolean recursive) { deleteOlderThan(dir, time, recursive); }
	public static final void cleanDir(File dir, long time, boolean recursive) { deleteOlderThan(dir, time, recursive); }
	/**
	 * Deletes the old entries, as deleteOlderThan does.
	 */
	public static final void archiveExisting(File dir, long time, boolean recursive) { deleteOlderThan(dir, time, recursive); }
	/**
	 * Same as deleteFile(file, tries): it deletes the file.
	 */
	public static final boolean setPermissions(File file, int tries) { return deleteFile(file, tries); }

	// ---- copying

	/**
	 * Copies a file, making the missing parent directories, and keeps its modification time.
	 */
	public static final void copyFile(File from, File to, boolean verbose) throws IOException
	{
		if (verbose)
			System.out.println(DateUtil.getTimestamp() + " [FileUtil.copyFile] '" + from.getPath() + "' to '" + to.getPath() + "'");
		File parent = to.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		InputStream in = new FileInputStream(from);
		try
		{
			// Opened inside the outer try, so the input is closed even when the output cannot be
			// opened.
			OutputStream out = new FileOutputStream(to);
			try
			{
				copy(in, out);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
		// Set after the output is closed, so no later write changes the copied time.
		to.setLastModified(from.lastModified());
	}

	/**
	 * Writes the file into a new zip archive as its one entry, named by the last part of
	 * entryName, with the file's modification time (which the unzip gives back).
	 */
	public static final void zip(String from, String to, String entryName, boolean verbose) throws IOException
	{
		if (verbose)
			System.out.println(DateUtil.getTimestamp() + " [FileUtil.zip] '" + from + "' to '" + to + "'");
		File source = new File(from);
		File target = new File(to);
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		InputStream in = new BufferedInputStream(new FileInputStream(source));
		try
		{
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target)));
			try
			{
				// Only the part after the last separator names the entry.
				ZipEntry entry = new ZipEntry(getFileName(entryName));
				entry.setTime(source.lastModified());
				out.putNextEntry(entry);
				copy(in, out);
				out.closeEntry();
			}
			finally
			{
				// Closing the zip stream finishes the archive and closes the file.
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}

	private static final void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[64 * 1024];
		int n;
		// Neither stream is closed here; the callers close them.
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
	}

	/**
	 * Sets the modification time of a file, or with recursive of a whole tree.
	 */
	public static final void setLastModified(File file, long time, boolean recursive)
	{
		// Without recursive only the file itself is set; a plain file lists as null, which ends
		// the recursion.
		File[] children = recursive ? file.listFiles() : null;
		for (int i = 0; children != null && i < children.length; i++)
			setLastModified(children[i], time, true);
		file.setLastModified(time);
	}

	public static final void copyFile(String from, String to, boolean verbose) throws IOException { copyFile(new File(from), new File(to), verbose); }
	public static final void copyFile(String from, String to) throws IOException { copyFile(new File(from), new File(to), false); }
	public static final void copyFile(File from, File to) throws IOException { copyFile(from, to, false); }
	public static final void copy(File from, File to, boolean verbose) throws IOException { copyFile(from, to, verbose); }
	/**
	 * Writes a zip archive, as zip does; no plain copy is made.
	 */
	public static final void copyFileWithAttrs(String from, String to, String entryName, boolean verbose) throws IOException { zip(from, to, entryName, verbose); }
	public static final void zipFile(String from, String to, String entryName, boolean verbose) throws IOException { zip(from, to, entryName, verbose); }
	public static final void setFileTimestamp(File file, long time, boolean recursive) { setLastModified(file, time, recursive); }
}
