package unnamed;

import java.io.OutputStream;

/**
 * An open stream kept by RedoManager: a BufferedRandomAccessFile or an OutputStream, the last
 * modification time to give its file when it is closed, and whether it is in use.
 */
public class CachedStream
{
	private Object stream;
	private long lastModified;
	/**
	 * A new entry starts out not in use.
	 */
	private boolean inUse = false;

	/**
	 * The stream is expected to be one of the two kinds; any other object answers false to both
	 * checks.
	 */
	public CachedStream(Object stream, long lastModified)
	{
		this.stream = stream;
		this.lastModified = lastModified;
	}

	public final Object getStream()
	{
		return stream;
	}

	public final boolean isRandomAccessFile()
	{
		return stream instanceof BufferedRandomAccessFile;
	}

	public final boolean isOutputStream()
	{
		return stream instanceof OutputStream;
	}

	public final long getLastModified()
	{
		return lastModified;
	}

	public final void setLastModified(long lastModified)
	{
		this.lastModified = lastModified;
	}

	public final boolean isInUse()
	{
		return inUse;
	}

	public final void setInUse(boolean inUse)
	{
		this.inUse = inUse;
	}
}
