package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Runs beside an MS Exchange Server set's upload (ExchangeBackupJob): marks the set as uploading in its running file and watches for the stop
 * file, whose first line tells whether the scheduler or the user stopped the run.
 */
class ExchangeBackupWorker extends Thread
{
	private final ExchangeBackupJob owner;

	ExchangeBackupWorker(ExchangeBackupJob owner)
	{
		this.owner = owner;
	}

	/**
	 * A first line of SCHEDULER means a scheduler stop. Any other line, no line at all, or a read
	 * failure counts as a user stop.
	 */
	private final void readInterruptReason()
	{
		try
		{
			File stopFile = ExchangeBackupJob.getBackupSet(owner).getStopFile();
			BufferedReader br = new BufferedReader(new FileReader(stopFile));
			try
			{
				String reason = br.readLine();
				if ("SCHEDULER".equals(reason))
				{
					ExchangeBackupJob.getEvent(owner).fireInterruptedBySchedulerEvent(reason);
				}
				else
				{
					ExchangeBackupJob.getEvent(owner).fireInterruptedByUserEvent(reason);
				}
			}
			finally
			{
				br.close();
			}
		}
		catch (IOException e)
		{
			ExchangeBackupJob.getEvent(owner).fireInterruptedByUserEvent("");
		}
	}

	public final void run()
	{
		try
		{
			FlagFile runningFlag = new FlagFile(ExchangeBackupJob.getBackupSet(owner).getRunningFile());
			FlagFile stopFlag = new FlagFile(ExchangeBackupJob.getBackupSet(owner).getStopFile());
			runningFlag.write("UPLOAD");
			try
			{
				// Each round waits on the job's lock with 2000 ms, so 30 rounds (running file
				// rewritten) are about a minute and 15 rounds (gc) about 30 s.
				for (int count = 1; !ExchangeBackupJob.isCancelled(owner);)
				{
					ExchangeBackupJob.getWaitLock(owner).waitFor(2000L);
					// Completion is checked before the stop file, so it wins when both are seen in
					// the same round.
					if (ExchangeBackupJob.isCompleted(owner))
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
			ExchangeBackupJob.getEvent(owner).fireLogErrorEvent(e);
		}
	}
}
