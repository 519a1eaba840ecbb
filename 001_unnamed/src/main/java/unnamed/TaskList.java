/*
 * Vector of BackupSetRef entries with typed access; the constructor arguments are Vector's initial
 * capacity and capacity increment.
 */
package unnamed;

import java.util.Vector;

public class TaskList extends Vector {
    public TaskList(int i, int j) {
        super(i, j);
    }

    public final BackupSetRef getTask(int i) {
        BackupSetRef setRef = (BackupSetRef) elementAt(i);
        return setRef;
    }

    public final void addTask(BackupSetRef setRef) {
        addElement(setRef);
    }
}
