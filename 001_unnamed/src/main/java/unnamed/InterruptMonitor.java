/*
 * Background thread that locks the run flag file with UPLOAD while a task runs and checks for a
 * stop flag file after each 2000 ms pause. When the stop file appears, it reads the first line as
 * the reason. That reason fires a scheduler interrupt when it equals SCHEDULER and a user
 * interrupt otherwise. The loop also ends once the owner reports interrupted or finished, and both
 * flag files are removed on the way out.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class InterruptMonitor extends Thread
{
	private final LotusNotesBackupTask owner;
	InterruptMonitor(LotusNotesBackupTask owner)
	{
		this.owner = owner;
	}

	private final void readInterruptReason()
	{
		try
		{
			File f = LotusNotesBackupTask.getBackupSet(this.owner).getStopFile();
			BufferedReader br = new BufferedReader(new FileReader(f));
			try
			{
				// readLine returns null for an empty file; null is not SCHEDULER, so that case is
				// reported as a user interrupt.
				String reason = br.readLine();

				if("SCHEDULER".equals(reason))
				{
					LotusNotesBackupTask.getEvent(this.owner).fireInterruptedBySchedulerEvent(reason);
				}
				else
				{
					LotusNotesBackupTask.getEvent(this.owner).fireInterruptedByUserEvent(reason);
				}


			}
			finally
			{
				br.close();
			}
		}
		catch(IOException ioe)
		{
			// If the stop file cannot be read, the reason is unknown, so a user interrupt with an
			// empty reason is fired.
			LotusNotesBackupTask.getEvent(this.owner).fireInterruptedByUserEvent("");
		}
	}
	public final void run()
	{
		try
		{
			FlagFile flag = new FlagFile(LotusNotesBackupTask.getBackupSet(this.owner).getRunFile());
			FlagFile flag1 = new FlagFile(LotusNotesBackupTask.getBackupSet(this.owner).getStopFile());

			flag.lock("UPLOAD");
			try
			{
				int loopCount = 1;
				while(! LotusNotesBackupTask.isInterrupted(this.owner))
				{
					LotusNotesBackupTask.getSleeper(this.owner).pause(2000L);

					if(LotusNotesBackupTask.isFinished(this.owner))
					{
						break;
					}

					if(flag1.exists())
					{
						this.readInterruptReason();
						break;
					}

					// Lock file every minute.
					if((loopCount % 30) == 0)
					{
						flag.lock("UPLOAD");
					}

					// At 2000 ms per pass, 15 passes is about 30 seconds between garbage
					// collection requests, and 30 passes is about one minute between re-locks.
					if((loopCount % 15) == 0)
					{
						System.gc();
					}

					loopCount++;
				}
			}
			finally
			{
				// Remove lock.
				flag.remove();
				flag1.remove();
			}

		}
		catch(IOException ioe)
		{
			LotusNotesBackupTask.getEvent(this.owner).fireLogErrorEvent(ioe);
		}
	}
}
