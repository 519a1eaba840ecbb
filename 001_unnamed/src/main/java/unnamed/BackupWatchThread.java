/*
 * Watches a running backup job from its own thread. Every two seconds it checks whether the job
 * has finished or stopped, or whether a stop file has appeared, in which case it reports who asked
 * for the stop and exits. It touches the running file at start and about once a minute, keeping
 * its modification time fresh.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class BackupWatchThread extends Thread{

	private final BackupSetJob monitor;

	BackupWatchThread(BackupSetJob monitor)
	{
		this.monitor = monitor;
	}


    private final void reportInterruptReason()
	{
    	try
    	{
			File stopFile = BackupSetJob.getBackupSet(monitor).getStopFile();

    		BufferedReader rd = new BufferedReader(new FileReader(stopFile));
    		try
    		{
    			// An empty stop file gives null here, which is reported as a user interrupt.
    			String s = rd.readLine();
    			if ("SCHEDULER".equals(s))
    			{
    				BackupSetJob.getEvent(monitor).fireInterruptedBySchedulerEvent(s);
    			}
    			else
				{
    				BackupSetJob.getEvent(monitor).fireInterruptedByUserEvent(s);
				}
    		}
    		finally
    		{
    			rd.close();
    		}
    	}
    	catch (IOException ex)
    	{
			// A stop file that cannot be read still counts as a user interrupt, with an empty
			// reason.
			BackupSetJob.getEvent(monitor).fireInterruptedByUserEvent("");
    	}
	}

    /**
     * Periodically touches the running file while the backup runs.
     * If the stop file appears, the interrupted event will be fired.
     * Tests every 2 seconds to determine the status.
     */
    public final void run()
    {
    	try
    	{
			FlagFile running = new FlagFile(BackupSetJob.getBackupSet(monitor).getRunningFile());
			FlagFile stop = new FlagFile(BackupSetJob.getBackupSet(monitor).getStopFile());

			running.touch();
			try
			{
				int count = 1;
				while (!BackupSetJob.isFinished(monitor))
				{
					//sleep 2 seconds between checks
					BackupSetJob.getLock(monitor).sleep(2000L);

					if (BackupSetJob.isStopped(monitor))
						break;

					if (stop.exists())
					{
 						reportInterruptReason();
						break;
					}

					// count starts at 1, so the touch happens after the 30th, 60th and later
					// sleeps, about every 60 seconds; a GC request follows every 15th sleep, about
					// every 30 seconds.
					if (count % 30 == 0)
					{
						running.touch();
					}

					if (count % 15 == 0)
					{
		                System.gc();
					}

					count++;
				}
			}
			finally
			{
				running.close();
				stop.close();
			}
    	}
    	catch (IOException e)
    	{
			BackupSetJob.getEvent(monitor).fireLogErrorEvent(e);
    	}
    }
}
