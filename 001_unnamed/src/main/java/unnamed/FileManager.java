package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file system whose changes can be journaled for replication (LocalFileSystem). The abstract
 * methods are the local file system's; the others are the names its callers use for them
 * (FileHeader, TimestampFileOutputStream, the replication sender).
 */
abstract class FileManager
{
    public abstract boolean isDirectory2(String path) throws BackupIOException;

    public abstract void makeDirectories(String path) throws BackupIOException;

    public abstract boolean fileExists(String path);

    public abstract boolean deleteFile(String path) throws BackupIOException;

    public abstract InputStream openInputStream(String path) throws FileNotFoundException, BackupIOException;

    public abstract OutputStream openOutputStream(String path, boolean append, boolean journal, String message)
        throws IOException;

    public abstract boolean isJournalActive();

    public abstract void setBackupEnabled(boolean enabled) throws BackupIOException;

    /**
     * Package-private and abstract, so only a subclass in this package can implement it; the same
     * holds for closeStream's callers through recordClose.
     */
    abstract void writeStream(OutputStream stream, String path, byte[] bytes, int offset, int length)
        throws IOException;

    public abstract void closeStream(String path, long timeStamp, byte flag, long lastModified, Object stream,
                                     boolean journal, String message) throws IOException;

    /**
     * The final methods only pass their arguments on to the abstract ones, so a subclass changes
     * what any of them does only through the abstract methods.
     */
    public final boolean existsDirectory(String path) throws BackupIOException
    {
        return isDirectory2(path);
    }

    public final boolean exists(String path)
    {
        return fileExists(path);
    }

    public final boolean delete(String path) throws BackupIOException
    {
        return deleteFile(path);
    }

    public final InputStream getInputStream(String path) throws FileNotFoundException, BackupIOException
    {
        return openInputStream(path);
    }

    public final OutputStream getOutputStream(String path, boolean append, boolean journal, String message)
        throws IOException
    {
        return openOutputStream(path, append, journal, message);
    }

    /**
     * Gives the same answer as isInitialized; both report whether the journal is active.
     */
    public final boolean isLoggingEnabled()
    {
        return isJournalActive();
    }

    /**
     * True while the journal runs: then every change since it started is in its log files, and the
     * replication sender need not scan all files again.
     */
    public final boolean isInitialized()
    {
        return isJournalActive();
    }

    /**
     * Turns the journal on or off; the replication sender turns it off before it scans all files.
     */
    public final void setActive(boolean active) throws BackupIOException
    {
        setBackupEnabled(active);
    }

    /**
     * Package-private, so code outside the package cannot write or close through the journal by
     * these names.
     */
    final void appendData(OutputStream stream, String path, byte[] bytes, int offset, int length)
        throws IOException
    {
        writeStream(stream, path, bytes, offset, length);
    }

    final void recordClose(String path, long timeStamp, byte flag, long lastModified, Object stream,
                           boolean journal, String message) throws IOException
    {
        closeStream(path, timeStamp, flag, lastModified, stream, journal, message);
    }
}
