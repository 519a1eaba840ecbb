/*
 * Writes UPLOAD to the set's running file, then checks the owning task every 2 seconds until the
 * task is interrupted or finished, or the stop file appears, which becomes an interruption event.
 * Both flag files are closed after the loop, and an IOException becomes a log error event.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Runs beside an Exchange mail (MAPI) set's upload (MSExchangeMailBackupTask): marks the set as
 * uploading in its running file and watches for the stop file, whose first line tells whether the
 * scheduler or the user stopped the run.
 */
class MailWatchdogThread extends Thread
{
	private final MSExchangeMailBackupTask owner;

	MailWatchdogThread(MSExchangeMailBackupTask owner)
	{
		this.owner = owner;
	}

	private final void readInterruptReason()
	{
		try
		{
			File stopFile = MSExchangeMailBackupTask.getBackupSet(owner).getStopFile();
			BufferedReader br = new BufferedReader(new FileReader(stopFile));
			try
			{
				String reason = br.readLine();
				// Only an exact first line of SCHEDULER counts as the scheduler's; any other line,
				// or an empty file, counts as the user's.
				if ("SCHEDULER".equals(reason))
				{
					MSExchangeMailBackupTask.getEvent(owner).fireInterruptedBySchedulerEvent(reason);
				}
				else
				{
					MSExchangeMailBackupTask.getEvent(owner).fireInterruptedByUserEvent(reason);
				}
			}
			finally
			{
				br.close();
			}
		}
		catch (IOException e)
		{
			// A stop file that cannot be read still ends the run, reported as the user's with an
			// empty reason.
			MSExchangeMailBackupTask.getEvent(owner).fireInterruptedByUserEvent("");
		}
	}

	public final void run()
	{
		try
		{
			FlagFile runningFlag = new FlagFile(MSExchangeMailBackupTask.getBackupSet(owner).getRunningFile());
			FlagFile stopFlag = new FlagFile(MSExchangeMailBackupTask.getBackupSet(owner).getStopFile());
			runningFlag.write("UPLOAD");
			try
			{
				for (int count = 1; !MSExchangeMailBackupTask.isInterrupted(owner);)
				{
					MSExchangeMailBackupTask.getSleeper(owner).sleep(2000L);
					if (MSExchangeMailBackupTask.isFinished(owner))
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
						// With 2-second sleeps, the running file is rewritten about once a minute
						// and gc runs about every 30 seconds.
						if (count % 30 == 0) runningFlag.write("UPLOAD");
						if (count % 15 == 0) System.gc();
						count++;
					}
				}
			}
			finally
			{
				runningFlag.close();
				stopFlag.close();
			}
		}
		catch (IOException e)
		{
			MSExchangeMailBackupTask.getEvent(owner).fireLogErrorEvent(e);
		}
	}
}
