/*
 * Sorts ChunkInfo entries by name in reverse alphabetical order, ignoring case, because the second
 * name is compared to the first; nulls compare as equal.
 */
package unnamed;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator
{
    public final int compare(Object a, Object b)
    {
        if (a != null && b != null)
        {
            ChunkInfo chunk1 = (ChunkInfo)a;
            ChunkInfo chunk2 = (ChunkInfo)b;
            String name1 = chunk1.getName();
            String name2 = chunk2.getName();
            return name2.compareToIgnoreCase(name1);
        }
        else
        {
            return 0;
        }
    }
}
