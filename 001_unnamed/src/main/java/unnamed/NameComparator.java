/*
 * Orders ChunkInfo objects alphabetically by name, ignoring case.
 */
package unnamed;

import java.util.Comparator;

class NameComparator implements Comparator
{
    private final RestoreFileTask task;

    NameComparator(RestoreFileTask aSuper)
    {
        task = aSuper;
    }

    public final int compare(Object left, Object right)
    {
        // A null on either side compares as equal rather than throwing; arguments that are not
        // ChunkInfo fail the cast below.
        if (left == null || right == null)
        {
            return 0;
        }

        ChunkInfo leftMeta = (ChunkInfo) left;
        ChunkInfo rightMeta = (ChunkInfo) right;

        return leftMeta.getName().compareToIgnoreCase(rightMeta.getName());
    }
}
