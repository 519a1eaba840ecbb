/*
 * Watches an ExchangeBackupJob2 run from a separate thread, reading the job's state only through
 * its static accessors. After each 2000 sleep on the job's status holder it stops on cancellation,
 * on completion or when the stop file appears, and turns the stop file's first line into a
 * scheduler or user interruption event. The running file is touched at the start and on every 30th
 * iteration, and both flag files are removed on exit.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class BackupStopMonitor extends Thread
{
    private final ExchangeBackupJob2 owner;

    BackupStopMonitor(ExchangeBackupJob2 job)
    {
        owner = job;
    }

    private final void readInterruptReason()
    {
        try
        {
            File stopFile = ExchangeBackupJob2.getBackupSet(owner).getStopFile();
            BufferedReader reader = new BufferedReader(new FileReader(stopFile));

            try
            {
                String reason = reader.readLine();

                if ("SCHEDULER".equals(reason))
                    ExchangeBackupJob2.getEvent(owner).fireInterruptedBySchedulerEvent(reason);
                else
                    ExchangeBackupJob2.getEvent(owner).fireInterruptedByUserEvent(reason);
            }
            finally
            {
                reader.close();
            }
        }
        catch (IOException exception)
        {
            // A failed read still reports a user interruption, with an empty reason.
            ExchangeBackupJob2.getEvent(owner).fireInterruptedByUserEvent("");
        }
    }

    public final void run()
    {
        try
        {
            FlagFile runningFile = new FlagFile(ExchangeBackupJob2.getBackupSet(owner).getRunningFile());
            FlagFile stopFile = new FlagFile(ExchangeBackupJob2.getBackupSet(owner).getStopFile());
            // If this first touch throws, the outer catch logs the error and the flag files are
            // not deleted, because the cleanup try has not yet been entered.
            runningFile.touch();

            try
            {
                int counter = 1;

                while (!ExchangeBackupJob2.isCancelled(owner))
                {
                    ExchangeBackupJob2.getStatusHolder(owner).sleep(2000L);

                    if (ExchangeBackupJob2.isCompleted(owner))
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

                    // A garbage collection is requested on every 15th iteration, without the
                    // finalization step.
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
            ExchangeBackupJob2.getEvent(owner).fireLogErrorEvent(exception);
        }
    }
}
