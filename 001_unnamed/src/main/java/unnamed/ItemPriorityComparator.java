/*
 * Orders DeltaRecords so those without priority sort before those with priority; equal priority,
 * or a null argument, compares as equal. Sorting [priority, plain] ascending gives [plain,
 * priority].
 */
package unnamed;

import java.util.Comparator;

class ItemPriorityComparator
    implements Comparator
{

    ItemPriorityComparator(BackupRestoreCmd backuprestorecmd)
    {
        table = backuprestorecmd;
    }

    public final int compare(Object obj, Object obj1)
    {
        if(obj == null || obj1 == null)
        {
            return 0;
        } else
        {
            DeltaRecord deltarecord = (DeltaRecord)obj;
            DeltaRecord deltarecord1 = (DeltaRecord)obj1;
            if(deltarecord.hasPriority() && !deltarecord1.hasPriority())
                return 1;
            return !deltarecord.hasPriority() && deltarecord1.hasPriority() ? -1 : 0;
        }
    }

    private final BackupRestoreCmd table;
}
