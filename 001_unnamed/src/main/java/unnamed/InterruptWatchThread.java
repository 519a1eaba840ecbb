package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Polls the stop file while a backup runs and keeps the running file's timestamp fresh.
 */
class InterruptWatchThread extends Thread
{
    final private BackupWatcher owner;

    InterruptWatchThread(BackupWatcher owner)
    {
        this.owner = owner;
    }

    private final void checkInterruptFile()
    {
        // A stop file holding "SCHEDULER" on its first line is reported as a scheduler interrupt;
        // any other content counts as a user interrupt.
        BufferedReader br;
        try
        {
            File stopFile = BackupWatcher.peekSettings(owner).getStopFile();
            br = new BufferedReader(new FileReader(stopFile));
            try
            {
                String stmp = br.readLine();
                if("SCHEDULER".equals(stmp))
                    BackupWatcher.peekEventSource(owner).fireInterruptedBySchedulerEvent(stmp);
                else
                    BackupWatcher.peekEventSource(owner).fireInterruptedByUserEvent(stmp);
            }
            finally
            {
                br.close();
            }
        }
        catch(IOException ioex)
        {
            BackupWatcher.peekEventSource(owner).fireInterruptedByUserEvent("");
        }
    }

    public final void run()
    {
        try
        {
            FlagFile runningFile = new FlagFile(BackupWatcher.peekSettings(owner).getRunningFile());
            FlagFile stopFile = new FlagFile(BackupWatcher.peekSettings(owner).getStopFile());
            runningFile.touch();
            try
            {
                // Each pass waits about 2 s, so the running file is touched about every 60 s (30
                // passes) and gc runs about every 30 s (15 passes).
                int count = 1;
                while(!BackupWatcher.peekFinished(owner))
                {
                    // wait up to 2 seconds between checks
                    BackupWatcher.peekLock(owner).waitFor(2000L);

                    if(BackupWatcher.peekAborted(owner))
                        break;
                    if(stopFile.exists())
                    {
                        checkInterruptFile();
                        break;
                    }
                    if(count % 30 == 0)
                        runningFile.touch();
                    if(count % 15 == 0)
                        System.gc();
                    count++;
                }
            }
            finally
            {
                runningFile.release();
                stopFile.release();
            }
        }
        catch(IOException t)
        {
            BackupWatcher.peekEventSource(owner).fireLogErrorEvent(t);
        }
    }
}
