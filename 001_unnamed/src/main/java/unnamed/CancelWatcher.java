package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Watches a seed load (ShadowCopyBackupTask) while it runs: touches the set's running file about
 * once a minute and, when the set's stop file appears, reports the stop (a first line
 * "SCHEDULER" for the scheduler, anything else for the user). Checks every 2 seconds.
 */
class CancelWatcher extends Thread
{
	private final ShadowCopyBackupTask task;

	CancelWatcher(ShadowCopyBackupTask task)
	{
		this.task = task;
	}

	private final void reportStop(File stopFile)
	{
		try
		{
			BufferedReader rd = new BufferedReader(new FileReader(stopFile));
			try
			{
				String s = rd.readLine();
				if ("SCHEDULER".equals(s))
				{
					ShadowCopyBackupTask.getEvent(task).fireInterruptedBySchedulerEvent(s);
				}
				else
				{
					ShadowCopyBackupTask.getEvent(task).fireInterruptedByUserEvent(s);
				}
			}
			finally
			{
				rd.close();
			}
		}
		catch (IOException ex)
		{
			// A stop file that cannot be read counts as a user stop, with an empty message.
			ShadowCopyBackupTask.getEvent(task).fireInterruptedByUserEvent("");
		}
	}

	public final void run()
	{
		try
		{
			BackupSet set = ShadowCopyBackupTask.getBackupSet(task);
			FlagFile running = new FlagFile(set.getRunningFile());
			FlagFile stop = new FlagFile(set.getStopFile());

			running.touch();
			try
			{
				int count = 1;
				while (!ShadowCopyBackupTask.isCompleted(task) && !ShadowCopyBackupTask.isCancelled(task))
				{
					ShadowCopyBackupTask.getSleeper(task).sleep(2000L);

					if (stop.exists())
					{
						reportStop(set.getStopFile());
						// Once a stop is reported the watcher ends; it does not wait for the task
						// to finish.
						break;
					}

					// The loop sleeps 2 seconds a pass, so every 30th pass, about 60 seconds,
					// touches the running file.
					if (count % 30 == 0)
					{
						running.touch();
					}
					count++;
				}
			}
			finally
			{
				// Both flag files are closed however the loop ends.
				running.close();
				stop.close();
			}
		}
		catch (IOException e)
		{
			ShadowCopyBackupTask.getEvent(task).fireLogErrorEvent(e);
		}
	}
}
