/*
 * While the owning task runs, refreshes a running flag file with status UPLOAD and checks every 2
 * seconds for a stop flag file. When a stop file appears, reads its first line and fires a
 * scheduler or user interruption event. The loop ends on interruption, completion or a stop file,
 * and both flag files are then deleted.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Keeps the running flag file fresh, waits for the stop flag file and collects
 * the reason of interruption
 */
class WatchdogThread extends Thread {
    private final LotusBackupTask owner;

    WatchdogThread(LotusBackupTask lotusBackupTask) {
        owner = lotusBackupTask;
    }

    private final void readInterruptReason() {
        try {
            File stopFile = LotusBackupTask.getBackupSet(owner).getStopFile();
            BufferedReader reader = new BufferedReader(new FileReader(stopFile));
            try {
                String line = reader.readLine();
                // Only the exact line SCHEDULER is treated as a scheduler stop. Any other line,
                // including null for an empty file, is a user stop, and an unreadable file gives a
                // user stop with an empty reason.
                if ("SCHEDULER".equals(line)) {
                    LotusBackupTask.getEvent(owner).fireInterruptedBySchedulerEvent(line);
                } else {
                    LotusBackupTask.getEvent(owner).fireInterruptedByUserEvent(line);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            LotusBackupTask.getEvent(owner).fireInterruptedByUserEvent("");
        }
    }

    public final void run() {
        try {
            FlagFile runningFlag = new FlagFile(LotusBackupTask.getBackupSet(owner).getRunningFile());
            FlagFile stopFile = new FlagFile(LotusBackupTask.getBackupSet(owner).getStopFile());
            // writeStatus writes the text only when the file is missing; otherwise it just updates
            // the modification time.
            runningFlag.writeStatus("UPLOAD");
            try {
                int loop = 1;
                while (!LotusBackupTask.isInterrupted(owner)) {
                    LotusBackupTask.getSleeper(owner).sleep(2000);
                    if (LotusBackupTask.isCompleted(owner))
                        break;

                    // isAlive deletes a stop file not modified within the 5-minute default and
                    // treats it as absent.
                    if (stopFile.isAlive()) {
                        readInterruptReason();
                        break;
                    } else {
                        // With a 2-second sleep, every 30th pass (about 60 s) refreshes the
                        // running file's time, and every 15th pass (about 30 s) requests garbage
                        // collection.
                        if (loop % 30 == 0) {
                            runningFlag.writeStatus("UPLOAD");
                        }
                        if (loop % 15 == 0) {
                            System.gc();
                        }
                        loop++;
                    }
                }
            } finally {
                // Both flags are removed whichever way the loop ends.
                runningFlag.release();
                stopFile.release();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
