package unnamed;

import java.util.Vector;

/**
 * The backup sets found under a local copy's root: one BackupSetRef (name, root, ID, type) for
 * each.
 */
public class BackupSetList extends Vector
{
    public BackupSetList(int capacity, int increment)
    {
        super(capacity, increment);
    }

    public final void addBackupSet(BackupSetRef info)
    {
        add(info);
    }
}
