/*
 * Background thread that watches the owner task through two flag files of its backup set. It keeps
 * the running file touched while it waits, and it ends when the task stops or completes, or when
 * the stop flag reports alive. In that last case it reads the stop file to fire either a scheduler
 * or a user interruption event.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class InterruptMonitor3
    extends Thread {
    private final UploadMsExchangeTask owner;

    InterruptMonitor3(UploadMsExchangeTask owner) {
        this.owner = owner;
    }

    /**
     * Only a first line exactly equal to SCHEDULER counts as a scheduler stop. Any other line, a
     * null line from an empty file, or a read error is reported as a user interruption.
     */
    private final void readInterruptReason() {
        try {
            File file = UploadMsExchangeTask.getBackupSet(owner).getStopFile();
            // get reason from stop flag file, read and fire the event accordingly
            BufferedReader stopReader = new BufferedReader(new FileReader(file));
            try {
                String line = stopReader.readLine();
                if ("SCHEDULER".equals(line))
                    UploadMsExchangeTask.getBackupSetEvent(owner).fireInterruptedBySchedulerEvent(line);
                else
                    UploadMsExchangeTask.getBackupSetEvent(owner).fireInterruptedByUserEvent(line);
            }
            finally {
                stopReader.close();
            }
        }
        catch (IOException ioe) // error reading the stop flag file
        {
            UploadMsExchangeTask.getBackupSetEvent(owner).fireInterruptedByUserEvent("");
        }
    }

    public final void run() {
        try {
            FlagFile rf = new FlagFile(UploadMsExchangeTask.getBackupSet(owner).getRunningFile());
            FlagFile sf = new FlagFile(UploadMsExchangeTask.getBackupSet(owner).getStopFile());
            // The running file is touched once before the first pause, so it is fresh from the
            // start.
            rf.touch();

            try {
                int count = 1;

                while (!UploadMsExchangeTask.isStopped(owner)) {
                    UploadMsExchangeTask.getSleeper(owner).pause(2000L);

                    // Completion is checked right after the pause, so a task that finished during
                    // the wait exits without the stop file being read.
                    if (UploadMsExchangeTask.isCompleted(owner))
                        break;

                    if (sf.isAlive()) {
                        readInterruptReason();
                        break;
                    }

                    // With about 2 seconds per pass, the running file is touched roughly every 60
                    // seconds (count 30, 60, …), and System.gc runs roughly every 30 seconds.
                    if (count % 30 == 0) {
                        rf.touch();
                    }

                    if (count % 15 == 0) {
                        System.gc();
                    }

                    count++;
                }
            }
            finally {
                // Both flags are released however the loop ends. An IOException from creating or
                // touching them is reported as a log error event.
                rf.release();
                sf.release();
            }
        }
        catch (IOException ioe) {
            UploadMsExchangeTask.getBackupSetEvent(owner).fireLogErrorEvent(ioe);
        }
    }
}
