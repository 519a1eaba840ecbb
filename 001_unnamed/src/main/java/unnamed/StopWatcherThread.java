/*
 * Watches a running local backup job until it completes, is stopped, or a stop file appears. While
 * it runs it refreshes a running flag file. It checks about every 2 seconds, waiting on the job's
 * state lock. When a stop file is found, its first line chooses whether a scheduler interrupt
 * event or a user interrupt event is fired. Both flag files are released however the loop ends.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class StopWatcherThread extends Thread
{
    final private LocalBackupJob owner;

    StopWatcherThread(LocalBackupJob owner)
    {
        this.owner = owner;
    }

    private final void checkInterruptFile()
    {
        BufferedReader br;
        try
        {
            File stopFile = LocalBackupJob.getBackupSet(owner).getStopFile();
            br = new BufferedReader(new FileReader(stopFile));
            try
            {
                String stmp = br.readLine();
                // Only the exact first line "SCHEDULER" counts as a scheduler interrupt. Any other
                // line, including an empty file, is reported as a user interrupt with that text.
                if("SCHEDULER".equals(stmp))
                    LocalBackupJob.getEvent(owner).fireInterruptedBySchedulerEvent(stmp);
                else
                    LocalBackupJob.getEvent(owner).fireInterruptedByUserEvent(stmp);
            }
            finally
            {
                br.close();
            }
        }
        catch(IOException ioex)
        {
            // If the stop file cannot be read, a user interrupt with empty text is still fired.
            LocalBackupJob.getEvent(owner).fireInterruptedByUserEvent("");
        }
    }

    public final void run()
    {
        try
        {
            FlagFile runningFile = new FlagFile(LocalBackupJob.getBackupSet(owner).getRunningFile());
            FlagFile stopFile = new FlagFile(LocalBackupJob.getBackupSet(owner).getStopFile());
            runningFile.touch();
            try
            {
                int count = 1;
                while(!LocalBackupJob.isCompleted(owner))
                {
                    // wait up to 2 seconds between checks
                    LocalBackupJob.getStateLock(owner).waitFor(2000L);

                    // A stopped job ends the loop without reading the stop file.
                    if(LocalBackupJob.isStopped(owner))
                        break;
                    if(stopFile.exists())
                    {
                        checkInterruptFile();
                        break;
                    }
                    // The running file is refreshed every 30 checks, about 60 seconds when each
                    // wait lasts the full 2 seconds. Garbage collection is requested every 15
                    // checks.
                    if(count % 30 == 0)
                        runningFile.touch();
                    if(count % 15 == 0)
                        System.gc();
                    count++;
                }
            }
            finally
            {
                // Releasing in finally frees both flags even if an IOException escapes the loop.
                runningFile.release();
                stopFile.release();
            }
        }
        catch(IOException t)
        {
            // Flag-file I/O failures are reported as a log error event rather than thrown.
            LocalBackupJob.getEvent(owner).fireLogErrorEvent(t);
        }
    }
}
