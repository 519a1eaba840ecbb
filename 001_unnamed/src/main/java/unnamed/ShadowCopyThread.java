package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the shadow copy's running file (ipc/ShadowCopy/running, which other runs wait on) alive
 * while a seed load's snapshot is in use; ends when the seed load completes or is cancelled, or
 * when ipc/ShadowCopy/stop appears.
 */
class ShadowCopyThread extends Thread
{
	private final ShadowCopyBackupTask task;

	ShadowCopyThread(ShadowCopyBackupTask task, String name)
	{
		super(name);
		this.task = task;
	}

	public final void run()
	{
		try
		{
			File ipc = new File(ShadowCopyBackupTask.getContext(task).getInstallDir(), "ipc" + File.separator + "ShadowCopy");
			FlagFile flag = new FlagFile(new File(ipc, "running"));
			FlagFile stopFlag = new FlagFile(new File(ipc, "stop"));
			try
			{
				// The running file is created before the first wait, so other runs see it at once.
				flag.create();

				int count = 1;
				while (!ShadowCopyBackupTask.isCancelled(task))
				{
					// count starts at 1, so at 2 s a pass the running file is re-created at passes
					// 30, 60 and so on, about every 60 s.
					ShadowCopyBackupTask.getSleeper(task).sleep(2000L);

					if (ShadowCopyBackupTask.isCompleted(task) || stopFlag.exists())
					{
						return;
					}

					// touch the running file every 60 seconds
					if (count % 30 == 0)
					{
						flag.create();
					}
					count++;
				}
			}
			finally
			{
				// Both files are removed on every exit, including an IOException, so the next run
				// does not find a stale stop file.
				flag.delete();
				stopFlag.delete();
			}
		}
		catch (IOException ioe)
		{
			// An I/O failure is logged as an error and the thread ends.
			ShadowCopyBackupTask.getEvent(task).fireLogErrorEvent(ioe);
		}
	}
}
