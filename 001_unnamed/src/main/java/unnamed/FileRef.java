/*
 * Wraps a File for its owning ShadowDirectory and caches its path text. getPath fills the cache
 * from File.getPath on the first call, and getEncodedPath fills it if needed before returning
 * FileUtil.encodePath of the cached path.
 */
package unnamed;

import java.io.File;

public class FileRef
implements LfsFile
{

    public FileRef(ShadowDirectory shadowdirectory, File file)
    {
        owner = shadowdirectory;
        this.file = file;
        ready = false;
        path = null;
        fileLength = -1L;
        fileTime = -1L;
    }

    public final String getEncodedPath()
    {
        if(path == null)
            getPath();
        return FileUtil.encodePath(path);
    }

    public final String getPath()
    {
        if(path == null)
            path = file.getPath();
        return path;
    }

    private File file;
    private boolean ready;
    private String path;
    private long fileLength;
    private long fileTime;
    private final ShadowDirectory owner;
}
