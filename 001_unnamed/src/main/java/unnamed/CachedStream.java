package unnamed;

import java.io.OutputStream;

/**
 * A stream the redo of a log file keeps open between records (RedoManager), with the modified
 * time to give its file when it is closed and whether a record is using it.
 */
class CachedStream
{
    private final Object stream;
    private boolean inUse = false;
    private long lastModified = System.currentTimeMillis();

    CachedStream(Object stream)
    {
        this.stream = stream;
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

    public final boolean isInUse()
    {
        return inUse;
    }

    public final void setInUse(boolean inUse)
    {
        this.inUse = inUse;
    }

    public final long getLastModified()
    {
        return lastModified;
    }

    public final void setLastModified(long lastModified)
    {
        this.lastModified = lastModified;
    }
}
