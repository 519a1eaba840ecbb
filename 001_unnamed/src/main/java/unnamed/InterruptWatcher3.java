/*
 * Runs as a background thread that watches a running task through flag files. Each round it waits
 * on the task's lock with a 2000 ms argument. It ends when the task is stopped or finished, or
 * reports an interrupt once the interrupt file exists. While running it touches the update file
 * every 30th round and calls System.gc every 15th. It releases both flag files once the loop ends,
 * normally or by an exception.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class InterruptWatcher3 extends Thread {
    //~ Instance/static variables --------------------------------------------------------------------

    private final SqlServerBackupTask owner;

    InterruptWatcher3(SqlServerBackupTask owner) {
        this.owner = owner;
    }

    /**
     * The first line of the interrupt file selects the event: exactly SCHEDULER gives a scheduler
     * interrupt, and anything else, including an empty file, gives a user interrupt carrying that
     * line; a read failure becomes a user interrupt with an empty message.
     */
    private final void checkInterruptFile() {
        try {
            File ff = SqlServerBackupTask.accessSettings(owner).getInterruptFile();
            BufferedReader br = new BufferedReader(new FileReader(ff));

            try {
                String msg = br.readLine();

                if ("SCHEDULER".equals(msg)) {
                    SqlServerBackupTask.accessEventSource(owner).fireInterruptedBySchedulerEvent(msg);
                } else {
                    SqlServerBackupTask.accessEventSource(owner).fireInterruptedByUserEvent(msg);
                }
            } finally {
                br.close();
            }
        } catch (IOException e) {
            SqlServerBackupTask.accessEventSource(owner).fireInterruptedByUserEvent("");
        }
    }

    public final void run() {
        try {
            FlagFile updater = new FlagFile(SqlServerBackupTask.accessSettings(owner).getUpdateFile());
            FlagFile interrupter = new FlagFile(SqlServerBackupTask.accessSettings(owner).getInterruptFile());

            updater.touch();

            try {
                int i = 1;

                while (!SqlServerBackupTask.isStopped(owner)) {
                    SqlServerBackupTask.accessLock(owner).waitFor(2000L);

                    if (SqlServerBackupTask.isFinished(owner)) {
                        break;
                    }

                    if (interrupter.exists()) {
                        checkInterruptFile();
                        break;
                    }

                    if ((i % 30) == 0) {
                        updater.touch();
                    }

                    if ((i % 15) == 0) {
                        System.gc();
                    }

                    i++;
                }
            } finally {
                updater.release();
                interrupter.release();
            }
        } catch (IOException ioe) {
            SqlServerBackupTask.accessEventSource(owner).fireLogErrorEvent(ioe);
        }
    }
}
