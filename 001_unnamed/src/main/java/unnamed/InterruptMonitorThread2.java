/*
 * Background thread that watches a running backup set. It writes an UPLOAD status to a running
 * flag file, then polls every two seconds until the runner reports a user interruption or
 * completion, or until a stop flag file appears. When the stop file appears it reads the reason
 * from that file and fires a scheduler or user interruption event, then stops. Both flag files are
 * released however the loop ends.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class InterruptMonitorThread2 extends Thread
{
	private final BackupSetRunner owner;

	InterruptMonitorThread2(final BackupSetRunner owner_)
	{
		owner = owner_;
	}

	private final void notifyInterruptReason()
	{
		try
		{
			final File interruptFile = BackupSetRunner.getBackupSet(owner).getStopFile();
			final BufferedReader br = new BufferedReader(new FileReader(interruptFile));
			String reason;

			try
			{
				// Only a first line of exactly SCHEDULER counts as a scheduler stop. Any other
				// line, and a missing line, is reported as a user stop.
				if ("SCHEDULER".equals(reason = br.readLine()))
				{
					BackupSetRunner.getEvent(owner).fireInterruptedBySchedulerEvent(reason);
				}
				else
				{
					BackupSetRunner.getEvent(owner).fireInterruptedByUserEvent(reason);
				}
			}
			finally
			{
				br.close();
			}
		}
		catch (final IOException ioException)
		{
			// A stop file that cannot be read still ends in a user interruption, with an empty
			// reason.
			BackupSetRunner.getEvent(owner).fireInterruptedByUserEvent("");
		}
	}

	public final void run()
	{
		try
		{
			final FlagFile runningFile = new FlagFile(BackupSetRunner.getBackupSet(owner).getRunningFile());
			final FlagFile stopFile = new FlagFile(BackupSetRunner.getBackupSet(owner).getStopFile());
			runningFile.writeStatus("UPLOAD");
			try
			{
				int count = 1;
				loop:
				while (!BackupSetRunner.isUserInterrupted(owner))
				{
					BackupSetRunner.getSleeper(owner).sleep(2000);
					if (!BackupSetRunner.isCompleted(owner))
					{
						if (stopFile.isAlive())
						{
							notifyInterruptReason();
							break loop;
						}
						// With the two-second sleep, the status is rewritten every 30 polls, about
						// once a minute. Garbage collection is requested every 15 polls, about
						// every 30 seconds.
						if (count % 30 == 0)
						{
							runningFile.writeStatus("UPLOAD");
						}
						if (count % 15 == 0)
						{
							System.gc();
						}
						count++;
					}
					else
					{
						break loop;
					}
				}
			}
			finally
			{
				runningFile.release();
				stopFile.release();
			}
		}
		catch (final IOException ioe)
		{
			BackupSetRunner.getEvent(owner).fireLogErrorEvent(ioe.getMessage());
		}
	}
}
