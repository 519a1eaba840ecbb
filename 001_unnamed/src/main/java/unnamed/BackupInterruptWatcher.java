/*
 * Runs beside a backup task and turns a stop file into an interruption event. run touches the
 * running file and then loops. Each pass leaves if the task is cancelled, waits 2000 on the
 * owner's lock, and leaves if the task has finished. If the stop file has appeared, it reads that
 * file's first line to pick a scheduler or user interruption, then leaves. Both flag files are
 * deleted when the loop ends, and an IOException from them is logged as an error.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class BackupInterruptWatcher extends Thread
{
    private final BackupTask3 owner;
    BackupInterruptWatcher(BackupTask3 b)
    {
        this.owner = b;
    }

    private final void readInterruptReason()
    {
        try
        {
            File file = BackupTask3.getBackupSet(owner).getStopFile();
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try
            {
                String line = reader.readLine();
                // Only the exact line SCHEDULER counts as the scheduler; any other text, or null
                // from an empty file, is reported as a user interruption.
                if ("SCHEDULER".equals(line))
                {
                    BackupTask3.getEvent(owner).fireInterruptedBySchedulerEvent(line);
                }
                else
                {
                    BackupTask3.getEvent(owner).fireInterruptedByUserEvent(line);
                }
            }
            finally
            {
                reader.close();
            }
        }
        catch (IOException e)
        {
            // An unreadable stop file still ends the wait, reported as a user interruption with an
            // empty reason.
            BackupTask3.getEvent(owner).fireInterruptedByUserEvent("");
        }
    }

    public final void run()
    {
        try
        {
            FlagFile lockFile = new FlagFile(BackupTask3.getBackupSet(owner).getRunningFile());
            FlagFile reasonFile = new FlagFile(BackupTask3.getBackupSet(owner).getStopFile());

            lockFile.touch();
            try
            {
                int count = 1;
                do
                {
                    if (BackupTask3.isCancelled(owner))
                    {
                        break;
                    }

                    // The cancel check comes before this wait and the finish and stop-file checks
                    // after it, so a stop file is noticed at most one wait after it appears.
                    BackupTask3.getLock(owner).sleep(2000);
                    if (BackupTask3.isFinished(owner))
                    {
                        break;
                    }
                    if (reasonFile.exists())
                    {
                        readInterruptReason();
                        break;
                    }
                    // The running file is refreshed on every 30th pass, e.g. counts 30 and 60, and
                    // garbage collection is requested on every 15th.
                    if (count % 30 == 0)
                    {
                        lockFile.touch();
                    }
                    if (count % 15 == 0)
                    {
                        System.gc();
                    }
                    count++;
                }
                while (true);
            }
            finally
            {
                // Deleting the stop file in finally consumes the request, so it cannot stop a
                // later run.
                lockFile.delete();
                reasonFile.delete();
            }
            return;
        }
        catch (IOException ex)
        {
            BackupTask3.getEvent(owner).fireLogErrorEvent(ex);
        }
    }
}
