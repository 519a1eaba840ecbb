package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the entries of a local file system listing by their files' modified times, oldest first.
 * (DateComparator is the restore's, for delta records.)
 */
class LfsDateComparator implements Comparator
{
    LfsDateComparator(LocalFileSystem fs)
    {
    }

    public final int compare(Object o1, Object o2)
    {
        // Each comparison reads the times from disk. A missing file gives 0 and so sorts first.
        long t1 = new File(((LfsFile) o1).getPath()).lastModified();
        long t2 = new File(((LfsFile) o2).getPath()).lastModified();
        // Compared rather than subtracted, so large time differences can't overflow an int result.
        return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
    }
}
