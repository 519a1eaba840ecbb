package unnamed;

import java.util.Vector;

/**
 * The backup sets found under a local copy's root: one BackupSetInfo (name, root, ID, type) for
 * each.
 */
public class BackupSetList extends Vector
{
    public BackupSetList(int capacity, int increment)
    {
        super(capacity, increment);
    }

    public final void addBackupSet(BackupSetInfo info)
    {
        add(info);
    }
}
