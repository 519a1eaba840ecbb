package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Runs beside the dump of a MySQL backup (BackupTask): it keeps the set's running file fresh and
 * polls for its stop file, whose first line tells whether the scheduler or the user stopped it.
 */
class BackupInterruptMonitor extends Thread
{
    private final BackupTask owner;

    BackupInterruptMonitor(BackupTask owner)
    {
        this.owner = owner;
    }

    private final void readInterruptReason()
    {
        try
        {
            File file = BackupTask.getBackupSet(owner).getStopFile();
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try
            {
                String line = reader.readLine();
                if ("SCHEDULER".equals(line))
                {
                    BackupTask.getEvent(owner).fireInterruptedBySchedulerEvent(line);
                }
                else
                {
                    BackupTask.getEvent(owner).fireInterruptedByUserEvent(line);
                }
            }
            finally
            {
                reader.close();
            }
        }
        catch (IOException e)
        {
            BackupTask.getEvent(owner).fireInterruptedByUserEvent("");
        }
    }

    public final void run()
    {
        try
        {
            FlagFile lockFile = new FlagFile(BackupTask.getBackupSet(owner).getRunningFile());
            FlagFile reasonFile = new FlagFile(BackupTask.getBackupSet(owner).getStopFile());

            lockFile.touch();
            try
            {
                // Two seconds a pass: the running file is touched about every minute.
                for (int count = 1; !BackupTask.isCancelled(owner); count++)
                {
                    BackupTask.getStateLock(owner).sleep(2000);
                    if (BackupTask.isCompleted(owner))
                    {
                        break;
                    }
                    if (reasonFile.exists())
                    {
                        readInterruptReason();
                        break;
                    }
                    if (count % 30 == 0)
                    {
                        lockFile.touch();
                    }
                }
            }
            finally
            {
                lockFile.delete();
                reasonFile.delete();
            }
        }
        catch (IOException ex)
        {
            BackupTask.getEvent(owner).fireLogErrorEvent(ex);
        }
    }
}
