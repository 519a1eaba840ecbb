package unnamed;

import java.util.Comparator;

/**
 * Orders the entries of a local file system listing by path.
 */
class PathComparator implements Comparator
{
    /**
     * The file system argument is not used; only paths are compared.
     */
    PathComparator(LocalFileSystem fs)
    {
    }

    public final int compare(Object o1, Object o2)
    {
        // Plain string order, so case counts: "B" sorts before "a".
        return ((LfsFile) o1).getPath().compareTo(((LfsFile) o2).getPath());
    }
}
