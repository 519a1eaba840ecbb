/*
 * Loads the task's remote file tree by opening a file-list request with the account credentials,
 * backup set id, timestamp and current count, decoding the stream and reading it into the tree.
 * Each failed attempt logs a message and waits five minutes on the task's pause lock, until
 * attempts run out or the task is interrupted. Running out without interruption fires an
 * interrupted-by-system event.
 */
package unnamed;

import java.io.InputStream;

/**
 * Downloads the remote file list from the server, retrying on failure.
 */
class RemoteFileDownloader2 implements Runnable
{
    private final MssqlBackupTask downloadTask;
    
	
	RemoteFileDownloader2(MssqlBackupTask downloadTask)
    {
	     this.downloadTask = downloadTask;
    }
    
    
	public final void run()
	{
		MssqlBackupTask.getEvent(downloadTask).fireLogInfoEvent(MssqlBackupTask.getRes(downloadTask).getMessage("BS_START_DOWNLOAD_REMOTE_FILES"));
		int retry = 0;
		long retry_pause = 5 * 60 * 1000; // 5 mins
		long remaining_hrs = 6 * 60 * 60 * 1000; // 6 hrs

		// Attempts are capped at six hours divided by five minutes, 72 in all; an interrupted task
		// skips the pause and stops at the next check.
		while (retry < (remaining_hrs / retry_pause) && MssqlBackupTask.isInterrupted(downloadTask) == false)
		{
			try
			{
				final PropertyConfigFile account = MssqlBackupTask.getContext(downloadTask).getAccount();
				final String id = account.getId();
				final String password = account.getPassword();

				final InputStream decodeIn =
				    new GetFileListRequest2(id, password,
				                            MssqlBackupTask.getBackupSet(downloadTask).getBackupSetId(),
				                            MssqlBackupTask.getTimestamp(downloadTask),
				                            MssqlBackupTask.getCountTracker(downloadTask).getCount(),
				                            MssqlBackupTask.getContext(downloadTask)).openStream();
				final InputStream in = new DecodingStream(decodeIn);
				
				try
				{
					MssqlBackupTask.getRemoteTree(downloadTask).loadFrom(in);
				}
				finally
				{
					// Closed even when loading fails, before the failure reaches the retry
					// handler.
					in.close();
				}
				MssqlBackupTask.getEvent(downloadTask).fireLogInfoEvent(MssqlBackupTask.getRes(downloadTask).getMessage("BS_FINISH_DOWNLOAD_REMOTE_FILES"));
				// Returning here means the final failure event is fired only when no attempt
				// succeeded.
				return;
			}
			catch (Exception e)
			{
				if (MssqlBackupTask.isInterrupted(downloadTask) == false)
				{
					// The exception's message is used as a message key for the localized log text.
					MssqlBackupTask.getEvent(downloadTask).fireLogInfoEvent(MssqlBackupTask.getRes(downloadTask).getMessage(e.getMessage()));
					
					MssqlBackupTask.getPauseLock(downloadTask).pause(5 * 60 * 1000);
				}
				retry++;
			}
		}

		if (MssqlBackupTask.isInterrupted(downloadTask) == false)
			MssqlBackupTask.getEvent(downloadTask).fireInterruptedBySystemEvent("Cannot get remote file list");
	}
}
