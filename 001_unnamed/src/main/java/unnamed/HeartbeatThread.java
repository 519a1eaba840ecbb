package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Runs beside an MS SQL Server set's upload (MssqlBackupTask): marks the set as uploading in its running file and watches for the stop
 * file, whose first line tells whether the scheduler or the user stopped the run.
 */
class HeartbeatThread extends Thread
{
	private final MssqlBackupTask owner;

	HeartbeatThread(MssqlBackupTask owner)
	{
		this.owner = owner;
	}

	private final void readInterruptReason()
	{
		try
		{
			File stopFile = MssqlBackupTask.getBackupSet(owner).getStopFile();
			BufferedReader br = new BufferedReader(new FileReader(stopFile));
			try
			{
				String reason = br.readLine();
				// Only the exact first line "SCHEDULER" is a scheduler stop. Any other line, or an
				// empty file, is a user stop.
				if ("SCHEDULER".equals(reason))
				{
					MssqlBackupTask.getEvent(owner).fireInterruptedBySchedulerEvent(reason);
				}
				else
				{
					MssqlBackupTask.getEvent(owner).fireInterruptedByUserEvent(reason);
				}
			}
			finally
			{
				br.close();
			}
		}
		catch (IOException e)
		{
			// An unreadable stop file still ends the upload as a user stop, with an empty reason.
			MssqlBackupTask.getEvent(owner).fireInterruptedByUserEvent("");
		}
	}

	public final void run()
	{
		try
		{
			FlagFile runningFlag = new FlagFile(MssqlBackupTask.getBackupSet(owner).getRunningFile());
			FlagFile stopFlag = new FlagFile(MssqlBackupTask.getBackupSet(owner).getStopFile());
			runningFlag.write("UPLOAD");
			try
			{
				// Interruption is checked before each 2-second sleep; completion and the stop file
				// are checked after it.
				for (int count = 1; !MssqlBackupTask.isInterrupted(owner);)
				{
					MssqlBackupTask.getSleeper(owner).sleep(2000L);
					if (MssqlBackupTask.isCompleted(owner))
					{
						break;
					}
					else if (stopFlag.isPresent())
					{
						readInterruptReason();
						break;
					}
					else
					{
						// With count starting at 1, UPLOAD is rewritten every 30 passes (about 60
						// s) and garbage collection runs every 15 (about 30 s).
						if (count % 30 == 0) runningFlag.write("UPLOAD");
						if (count % 15 == 0) System.gc();
						count++;
					}
				}
			}
			finally
			{
				// Both flags are closed on every way out of the loop.
				runningFlag.close();
				stopFlag.close();
			}
		}
		catch (IOException e)
		{
			MssqlBackupTask.getEvent(owner).fireLogErrorEvent(e);
		}
	}
}
