/*
 * Runs BackupManager.startServerBackup on its own thread, with the set, handler and name given at
 * construction. Start it with start, not run, to keep the caller free.
 */
package unnamed;

class BackgroundRunner extends Thread {
    private final BackupSet source;
    private final ButtonActionHandler target;
    private final String name;

    BackgroundRunner(BackupSet source1, ButtonActionHandler target1, String name1) {
        source = source1;
        target = target1;
        name = name1;
    }

    public final void run() {
        BackupManager.startServerBackup(source, target, name);
    }
}
