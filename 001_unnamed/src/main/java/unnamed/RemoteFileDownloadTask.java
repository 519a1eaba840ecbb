/*
 * Downloads the server's file list for the owner's backup set into its remote tree, retrying after
 * failures. Each attempt reads credentials from the current config, opens a GetFileListRequest
 * stream and loads it. Success logs a finish message and returns, while cancellation stops the
 * task without further events.
 */
package unnamed;

import java.io.InputStream;

/**
 * Remote file download task.
 */
class RemoteFileDownloadTask implements Runnable {

	private final BackupSetRunner3 owner;

	RemoteFileDownloadTask( BackupSetRunner3 owner ) {
		this.owner = owner;
	}

	public final void run() {
		// fire start downloading remote file list
		BackupSetRunner3.eventOf(owner).fireLogInfoEvent( BackupSetRunner3.resOf(owner).getString( "BS_START_DOWNLOAD_REMOTE_FILES" ) );

		long waitInstance = 300000l;
		long totalWaitInstance = 21600000l;
		// totalWaitInstance / waitInstance gives 72 attempts, with a pause of waitInstance after
		// each failed one. After the last failure the interrupted-by-system event fires unless the
		// task was cancelled.
		for ( long i = 0; i < totalWaitInstance / waitInstance; i++ ) {
			try {
				if ( BackupSetRunner3.cancelledOf(owner) ) {
					return;
				}

				PropertyConfigFile config = BackupSetRunner3.contextOf(owner).getConfig();
				String userID = config.getId();
				String password = config.getPassword();

				// get the server's file list
				InputStream inputStream = ( new GetFileListRequest( userID, password, BackupSetRunner3.backupSetOf(owner).getBackupSetId(), BackupSetRunner3.timestampOf(owner), BackupSetRunner3.statsOf(owner).getListOptions(),
						BackupSetRunner3.contextOf(owner) ) ).openStream();
				inputStream = new CloseableStream( inputStream );
				try {
					BackupSetRunner3.remoteTreeOf(owner).load( inputStream );
				} finally {
					inputStream.close();
				}

				// fire finish downloading remote file list
				BackupSetRunner3.eventOf(owner).fireLogInfoEvent( BackupSetRunner3.resOf(owner).getString( "BS_FINISH_DOWNLOAD_REMOTE_FILES" ) );
				return;
			} catch ( Exception ex ) {
				// When the task is cancelled, the pause is skipped and the next iteration's check
				// returns.
				if ( !BackupSetRunner3.cancelledOf(owner) ) {
					// The exception message is used as a resource key for the logged text.
					BackupSetRunner3.eventOf(owner).fireLogInfoEvent( BackupSetRunner3.resOf(owner).getString( ex.getMessage() ) );

					BackupSetRunner3.pauseLockOf(owner).pause( waitInstance );
				}
			}
		}

		if ( !BackupSetRunner3.cancelledOf(owner) ) {
			BackupSetRunner3.eventOf(owner).fireInterruptedBySystemEvent( "Cannot get remote file list" );
		}
	}
}
