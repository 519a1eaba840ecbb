/*
 * Watches a BackupSetRunner2 run from a separate thread through two flag files. run touches the
 * running file, then sleeps 2000 on the owner's delay timer in a loop until the owner is cancelled
 * or completed or the stop file appears. When the stop file appears, readInterruptReason turns its
 * first line into an interrupt event. Both flag files are deleted however the loop ends.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class BackupMonitorThread extends Thread
{
    private final BackupSetRunner2 owner;

    BackupMonitorThread(BackupSetRunner2 runner, String stopFileName)
    {
        super(stopFileName);
        owner = runner;
    }

    private final void readInterruptReason()
    {
        try
        {
            File stopFile = owner.getBackupSet().getStopFile();
            BufferedReader reader = new BufferedReader(new FileReader(stopFile));

            try
            {
                // A line of exactly SCHEDULER fires a scheduler interruption; any other line,
                // including null from an empty file, becomes a user interruption.
                String interruptReason = reader.readLine();

                if ("SCHEDULER".equals(interruptReason))
                {
                    owner.getEventSource().fireInterruptedBySchedulerEvent(interruptReason);
                }
                else
                {
                    owner.getEventSource().fireInterruptedByUserEvent(interruptReason);
                }
            }
            finally
            {
                reader.close();
            }
        }
        catch (IOException exception)
        {
            // An unreadable stop file still counts as a user interruption, with an empty reason.
            owner.getEventSource().fireInterruptedByUserEvent("");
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
                    owner.getDelayTimer().sleep(2000L);

                    // Completion is checked before the stop file, so a run that finished during
                    // the sleep ends without an interrupt event.
                    if (owner.isCompleted())
                    {
                        break;
                    }

                    if (stopFile.exists())
                    {
                        readInterruptReason();
                        break;
                    }

                    // The running file is refreshed on every 30th iteration and a collection is
                    // requested on every 15th; iteration 30 does both.
                    if (counter % 30 == 0)
                    {
                        runningFile.touch();
                    }

                    if (counter % 15 == 0)
                    {
                        System.gc();
                        System.runFinalization();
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
            owner.getEventSource().fireLogErrorEvent(exception);
        }
    }
}
