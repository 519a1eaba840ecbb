package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Runs beside an Oracle database job (BackupJob): keeps the set's running file fresh and polls for
 * its stop file every 2 seconds until the job completes. The stop file's first line "SCHEDULER"
 * is a stop by the scheduler, anything else a stop by the user.
 */
class BackupThread extends Thread
{
	private final BackupJob owner;

	BackupThread(BackupJob owner)
	{
		this.owner = owner;
	}

	private final void readStopFile()
	{
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(BackupJob.getBackupSet(owner).getStopFile()));
			try
			{
				// readLine gives null for an empty file, and that counts as a stop by the user.
				String reason = in.readLine();
				if ("SCHEDULER".equals(reason))
					BackupJob.getEvent(owner).fireInterruptedBySchedulerEvent(reason);
				else
					BackupJob.getEvent(owner).fireInterruptedByUserEvent(reason);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			// A stop file that cannot be read still stops the job, as a user stop with an empty
			// reason.
			BackupJob.getEvent(owner).fireInterruptedByUserEvent("");
		}
	}

	public final void run()
	{
		try
		{
			FlagFile runFile = new FlagFile(BackupJob.getBackupSet(owner).getRunningFile());
			FlagFile stopFile = new FlagFile(BackupJob.getBackupSet(owner).getStopFile());
			// The running file is touched before the first wait so that it exists from the start.
			runFile.touch();
			try
			{
				for (int i = 1; !BackupJob.isCompleted(owner); i++)
				{
					BackupJob.getWaiter(owner).sleep(2000L);
					// Checked again after the sleep, so a job that ended during the wait is not
					// reported as stopped.
					if (BackupJob.isCompleted(owner))
						break;
					if (stopFile.exists())
					{
						readStopFile();
						break;
					}
					// With 2-second sleeps, every 30th pass refreshes the running file about once
					// a minute.
					if (i % 30 == 0)
						runFile.touch();
				}
			}
			finally
			{
				// Both files are removed on every exit, so a stop file left behind cannot stop the
				// next run.
				runFile.delete();
				stopFile.delete();
			}
		}
		catch (IOException e)
		{
			BackupJob.getEvent(owner).fireLogErrorEvent(e);
		}
	}
}
