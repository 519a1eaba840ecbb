/*
 * Orders BackupFileInfo objects by comparing their getOwner values. Objects of other types fail
 * with ClassCastException, and a null owner on the left throws NullPointerException.
 */
package unnamed;

import java.util.Comparator;

class SortKeyComparator
    implements Comparator {
    private final RequestGenerator2 owner;

    SortKeyComparator(RequestGenerator2 owner) {
        this.owner = owner;
    }

    public final int compare(Object left, Object right) {
        BackupFileInfo file1 = (BackupFileInfo) left;
        BackupFileInfo file2 = (BackupFileInfo) right;

        return file1.getOwner().compareTo(file2.getOwner());
    }
}
