package unnamed;

/**
 * An entry of a local file system listing (LocalFileSystem.listFiles2).
 */
public interface LfsFile
{
    /**
     * A file system path: LfsDateComparator opens it as a File to read its time.
     */
    public String getPath();
}
