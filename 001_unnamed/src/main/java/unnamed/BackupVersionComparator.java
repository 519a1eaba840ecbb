/*
 * Orders ChunkInfo entries by their labels. A label equal to Current, ignoring case, sorts after
 * any dated label, and any other two labels are compared as yyyy-MM-dd-HH-mm-ss dates.
 */
package unnamed;

import java.util.Comparator;
import java.util.Date;

class BackupVersionComparator implements Comparator
{
    private final DecryptFileTask owner;

    BackupVersionComparator(DecryptFileTask task)
    {
        owner = task;
    }

    public final int compare(Object a, Object b)
    {
        if (a != null && b != null)
        {
            ChunkInfo chunk1 = (ChunkInfo)a;
            ChunkInfo chunk2 = (ChunkInfo)b;
            String label1 = chunk1.getLabel();
            String label2 = chunk2.getLabel();

            String currentLabel = "Current".toLowerCase();

            if (currentLabel.equals(label1.toLowerCase()) && !currentLabel.equals(label2.toLowerCase()))
            {
                return 1;
            }

            if (!currentLabel.equals(label1.toLowerCase()) && currentLabel.equals(label2.toLowerCase()))
            {
                return -1;
            }

            Date date1 = DateUtil.parse(label1, "yyyy-MM-dd-HH-mm-ss");
            Date date2 = DateUtil.parse(label2, "yyyy-MM-dd-HH-mm-ss");

            // Returns 1 only when the first date is later, so dated labels sort oldest first;
            // equal dates yield -1.
            return date2.getTime() < date1.getTime() ? 1 : -1;
        }
        else
        {
            // A null on either side compares as equal.
            return 0;
        }
    }
}
