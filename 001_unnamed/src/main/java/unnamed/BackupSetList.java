package unnamed;

/**
 * The backup sets found under a local copy's root: one BackupSetRef (name, root, ID, type) for
 * each, kept in a TaskList.
 */
public class BackupSetList extends TaskList
{
    public BackupSetList(int capacity, int increment)
    {
        super(capacity, increment);
    }

    public final void addBackupSet(BackupSetRef info)
    {
        // Kept as a task, in the capacity and growth steps given to the constructor.
        addTask(info);
    }
}
