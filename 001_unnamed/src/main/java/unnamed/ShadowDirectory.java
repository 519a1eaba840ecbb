/*
 * A LogStore over a directory path whose write and close calls go straight to the stream object
 * passed in, which must be a BufferedRandomAccessFile or an OutputStream. A null stream makes
 * either call do nothing, and any other type raises LogException. clear deletes the whole
 * directory tree, and the three-argument constructor can call it right after storing the path.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ShadowDirectory implements LogStore
{
	private static final byte[] buffer = new byte[1536];
	private static final int deltaSuffixLength = ".dlt".length();

	private String path;
	
	public ShadowDirectory(File path)
	{
		this(path.getPath());
	}

	public ShadowDirectory(String path)
	{
		this(path, false);
	}

	/**
	 * When FileUtil.getPathRoot finds a root, the path is passed through StringUtil.trimSuffix
	 * with the separator, and this happens before clear may run on it.
	 */
	public ShadowDirectory(String path, boolean clear)
	{
		this.path = path;
		if (FileUtil.getPathRoot(path) != null)
			this.path = StringUtil.trimSuffix(this.path, File.separator);
		if (clear)
			clear();

	} //ShadowDirectory(String, boolean)

	public final FileRef createFile(File file)
	{
		return new FileRef(this, file);
	}

	public final void clear()
	{
		if (debug)
			System.out.println("[ShadowDirectory.clear] Deleting '"+path+"'");
		FileUtil.delTree(path);
	} //clear()

	public final void logWrite(
		long jobId, String file, byte[] buffer, int start, int len, Object objStream)
		throws IOException
	{
		// Writes len bytes starting at buffer[start]; this buffer parameter shadows the static
		// buffer field.
		if (objStream == null)
		{
			return;
		}

		// BufferedRandomAccessFile is checked first, so an object that matches both types is
		// written through that branch.
		if (objStream instanceof BufferedRandomAccessFile)
		{
			((BufferedRandomAccessFile)objStream).write(buffer, start, len);
		}
		else if (objStream instanceof OutputStream)
		{
			((OutputStream)objStream).write(buffer, start, len);
		}
		else
		{
			throw new LogException("[ShadowDirectory.logWrite] 'objStream' must be either RandomAccessFile or OutputStream");
		}
	} //logWrite(long, String, byte[], int, int, Object)

	/**
	 * Closes the stream, following the same null and type rules as logWrite.
	 */
	public final void logCloseFile(long jobId, String file, Object objStream)
			throws IOException
	{
		if (objStream == null)
		{
			return;
		}

		if (objStream instanceof BufferedRandomAccessFile)
		{
			((BufferedRandomAccessFile)objStream).close();
		}
		else if (objStream instanceof OutputStream)
		{
			((OutputStream)objStream).close();
		}
		else
		{
			throw new LogException("[ShadowDirectory.logCloseFile] 'objStream' must be either RandomAccessFile or OutputStream");
		}
	} //logCloseFile(long, String, Object)

} //ShadowDirectory
