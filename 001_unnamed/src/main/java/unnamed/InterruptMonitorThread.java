/*
 * Watches a backup set's flag files from a background thread while a backup runs. It touches the
 * running file once, then polls every 2000 ms until the backup is cancelled or completed or the
 * stop file appears. When the stop file is found, its first line decides whether an interruption
 * by the scheduler or by the user is reported, and polling ends. During polling the running file
 * is touched again periodically and garbage collection is requested. On any exit both flag files
 * are deleted, and I/O errors are reported as a log error event.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class InterruptMonitorThread extends Thread {

    private final BackupSetCmd backupSetCmd;
    
    InterruptMonitorThread(BackupSetCmd b, String title) {
        super(title);
        backupSetCmd = b;
    }
    
    /**
     * Only a first line equal to "SCHEDULER" gives a scheduler event. Any other line, including
     * null from an empty file, is passed on as a user interruption.
     */
    private final void checkInterruptFile() {
        try {
            BufferedReader reader = null;
            File interruptFile = BackupSetCmd.getBackupSet(backupSetCmd).getStopFile();
            
            try {
                reader = new BufferedReader(new FileReader(interruptFile));
                String type = reader.readLine();
                
                // Fire event based on type
                if ("SCHEDULER".equals(type)) {
                    BackupSetCmd.getBackupSetEvent(backupSetCmd).fireInterruptedBySchedulerEvent(type);
               
                } else {
                    BackupSetCmd.getBackupSetEvent(backupSetCmd).fireInterruptedByUserEvent(type);
                }
            
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
            
        } catch (IOException e) {
            // unable to read interrupt file for some reason
            // log the interruption by user
            BackupSetCmd.getBackupSetEvent(backupSetCmd).fireInterruptedByUserEvent("");
        }
    }
    
    public final void run() {
        try {
            FlagFile runningFlag = new FlagFile(BackupSetCmd.getBackupSet(backupSetCmd).getRunningFile());
            FlagFile interruptedFlag = new FlagFile(BackupSetCmd.getBackupSet(backupSetCmd).getStopFile());
            
            // Force update running flag file once
            runningFlag.touch();
            
            try {
                // Both counters start at 1, so the 30th and 15th polls are the first to trigger.
                // If each wait lasts 2000 ms, that is about 60 s and 30 s.
                int lastUpdateCheckPoint = 1;
                int gcCheckPoint = 1;
                
                while (!BackupSetCmd.isCancelled(backupSetCmd)) {
                    BackupSetCmd.getPollTimer(backupSetCmd).waitFor(2000);
                
                    // Completion is checked before the stop file, so a backup that finishes during
                    // the wait ends the loop without reporting an interruption.
                    if (BackupSetCmd.isCompleted(backupSetCmd)) {
                        break;
                    }
                
                    if (interruptedFlag.exists()) {
                        checkInterruptFile();
                        break;
                    }
                    
                    // Update the running flag file every 1 min
                    if (lastUpdateCheckPoint % 30 == 0) {
                        runningFlag.touch();
                    }
                    
                    // Garbage collect every 30 seconds
                    if (gcCheckPoint % 15 == 0) {
                        System.gc();
                        System.runFinalization();
                    }
                    // The two counters always advance together; each has its own modulus.
                    lastUpdateCheckPoint++;
                    gcCheckPoint++;
                }
                
            } finally {
                // Remove running and interrupted flag file on finished or thread died
                runningFlag.delete();
                interruptedFlag.delete();
            }
            
        } catch (IOException e) {
            // An IOException from the flag-file work is reported as a log error and not rethrown,
            // so the thread simply ends.
            BackupSetCmd.getBackupSetEvent(backupSetCmd).fireLogErrorEvent(e);
        }
    }
}
