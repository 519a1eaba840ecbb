package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Watches a running Exchange backup and ends it on cancel, completion or a stop file.
 */
class BackupStopMonitor extends Thread
{
    private final ExchangeBackupJob2 owner;

    BackupStopMonitor(ExchangeBackupJob2 job)
    {
        owner = job;
    }

    /**
     * A "SCHEDULER" first line fires a scheduler interruption; any other reason, or a read
     * failure, fires a user interruption.
     */
    private final void readInterruptReason()
    {
        try
        {
            File stopFile = owner.getBackupSet().getStopFile();
            BufferedReader reader = new BufferedReader(new FileReader(stopFile));

            try
            {
                String reason = reader.readLine();

                if ("SCHEDULER".equals(reason))
                    owner.getEvent().fireInterruptedBySchedulerEvent(reason);
                else
                    owner.getEvent().fireInterruptedByUserEvent(reason);
            }
            finally
            {
                reader.close();
            }
        }
        catch (IOException exception)
        {
            owner.getEvent().fireInterruptedByUserEvent("");
        }
    }

    public final void run()
    {
        try
        {
            FlagFile runningFile = new FlagFile(owner.getBackupSet().getRunningFile());
            FlagFile stopFile = new FlagFile(owner.getBackupSet().getStopFile());
            runningFile.touch();

            try
            {
                int counter = 1;

                while (!owner.isCancelled())
                {
                    // With 2 second waits the running file is refreshed every 60 seconds and
                    // garbage collection runs every 30.
                    owner.getStatusHolder().sleep(2000L);

                    if (owner.isCompleted())
                    {
                        break;
                    }

                    if (stopFile.exists())
                    {
                        readInterruptReason();
                        break;
                    }

                    if (counter % 30 == 0)
                    {
                        runningFile.touch();
                    }

                    if (counter % 15 == 0)
                    {
                        System.gc();
                    }

                    counter++;
                }
            }
            finally
            {
                runningFile.delete();
                stopFile.delete();
            }
        }
        catch (IOException exception)
        {
            owner.getEvent().fireLogErrorEvent(exception);
        }
    }
}
