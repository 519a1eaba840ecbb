/*
 * Runs a background loop that keeps a "running" flag file under the data directory's
 * ipc/ShadowCopy folder while a backup runs. The loop ends when the runner is cancelled or
 * completes, or when a "stop" flag file appears. Both flag files are deleted on exit, and I/O
 * failures are reported as error events through the runner.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

class ShadowCopyMonitorThread extends Thread
{
    private final BackupSetRunner2 owner;

    ShadowCopyMonitorThread(BackupSetRunner2 owner, String name)
    {
    	super(name);
        this.owner = owner;
    }

    public final void run()
    {
        try
        {
            boolean finished = false;

            String sNativePipeFileNamePrefix = BackupSetRunner2.getSession(owner).getDataDir()
                    + File.separator + "ipc" + File.separator + "ShadowCopy" + File.separator;

            // touched periodically to signal that the process is still running
            FlagFile flag = new FlagFile(new File(sNativePipeFileNamePrefix + "running"));
            FlagFile stopFlag = new FlagFile(new File(sNativePipeFileNamePrefix + "stop"));

            try
            {
                flag.create();

                // count advances once per 2000 ms pause, so 30 ticks is about 60 s and 15 ticks is
                // about 30 s.
                int count = 1;
                while (!BackupSetRunner2.isCancelled(owner))
                {
                    BackupSetRunner2.getDelayTimer(owner).pause(2000L);

                    finished = BackupSetRunner2.isCompleted(owner) || stopFlag.exists();
                    // Returning inside the try still runs the finally block below.
                    if (finished) return;

                    // touch this file every 60 seconds
                    if (count % 30 == 0)
                    {
                        flag.create();
                    }

                    // call garbage collection & finalization every 30 seconds
                    if (count % 15 == 0)
                    {
                        System.gc();
                        System.runFinalization();
                    }

                    count++;
                }
            }
            finally
            {
                // The stop flag is deleted as well, so a leftover stop file cannot end a later
                // monitor straight away.
                flag.delete();     // remove flag file from HD
                stopFlag.delete(); // remove stop flag file from HD
            }
        }
        catch (IOException ioe)
        {
            BackupSetRunner2.getEventSource(owner).fireLogErrorEvent(ioe);
        }
    }
}
