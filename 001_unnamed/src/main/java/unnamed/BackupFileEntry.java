package unnamed;

import java.io.File;

/**
 * One entry of a local backup folder as BackupFileTracker lists it: the file on disk (a copy whose
 * name carries the time of the backup that wrote it, or a folder) and the path it stands for,
 * without that time.
 */
public class BackupFileEntry
{
    private File file;
    private String path;
    private long time;

    /**
     * time is 0 when the name has no suffix; path is then the file's own path.
     */
    public BackupFileEntry(File file, String path, long time)
    {
        this.file = file;
        this.path = path;
        this.time = time;
    }

    /**
     * The file or folder on disk.
     */
    public final File getFile()
    {
        return file;
    }

    /**
     * The path the entry stands for, without the time suffix.
     */
    public final String getPath()
    {
        return path;
    }

    /**
     * The same as getPath: the path without the time suffix, not the path on disk.
     */
    public final String getFilePath()
    {
        return path;
    }

    /**
     * The time of the backup that wrote the copy; 0 for a folder or a file without a time suffix.
     */
    public final long getTime()
    {
        return time;
    }
}
