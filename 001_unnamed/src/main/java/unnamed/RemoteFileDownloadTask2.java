package unnamed;

import com.ixdaria.obc.core.ObcRes;

import java.io.InputStream;

/**
 * Downloads the server's file list of a file backup set into the run's remote tree, in its own
 * thread while the local files are read. A failure is retried every 5 minutes for 6 hours.
 */
class RemoteFileDownloadTask2 implements Runnable {

	private final BackupSetCmd owner;

	RemoteFileDownloadTask2( BackupSetCmd owner ) {
		this.owner = owner;
	}

	public final void run() {
		ObcRes res = AppContext.getObcResources();
		BackupSetCmd.getBackupSetEvent( owner ).fireLogInfoEvent( res.getString( "BS_START_DOWNLOAD_REMOTE_FILES" ) );

		// 5 minutes between tries over 6 hours: 21600000 / 300000 = 72 tries at most.
		long waitInstance = 300000l;
		long totalWaitInstance = 21600000l;
		for ( long i = 0; i < totalWaitInstance / waitInstance; i++ ) {
			try {
				// Checked before each try. A cancel ends the thread without the interrupted event.
				if ( BackupSetCmd.isCancelled( owner ) ) {
					return;
				}

				AppContext context = BackupSetCmd.getContext( owner );
				PropertyConfigFile config = context.getConfigFile();

				// get the server's file list
				InputStream inputStream = ( new GetFileListRequest3( config.getId(), config.getPassword(),
						BackupSetCmd.getBackupSet( owner ).getBackupSetId(), BackupSetCmd.getSessionId( owner ),
						BackupSetCmd.getClientInfo( owner ).nextValue(), context ) ).openStream();
				inputStream = new CloseableStream( inputStream );
				try {
					BackupSetCmd.getRemoteTree( owner ).load( inputStream );
				} finally {
					// Closed even when load fails, so a failed try leaves no open stream behind.
					inputStream.close();
				}

				BackupSetCmd.getBackupSetEvent( owner ).fireLogInfoEvent( res.getString( "BS_FINISH_DOWNLOAD_REMOTE_FILES" ) );
				return;
			} catch ( Exception ex ) {
				// After a cancel, the failure is neither logged nor waited on, and the next pass
				// returns at the check.
				if ( !BackupSetCmd.isCancelled( owner ) ) {
					BackupSetCmd.getBackupSetEvent( owner ).fireLogInfoEvent( res.getString( ex.getMessage() ) );

					BackupSetCmd.getRetryTimer( owner ).pause( waitInstance );
				}
			}
		}

		// The loop ends here only when all tries failed or a cancel came late. Only the first case
		// reports it.
		if ( !BackupSetCmd.isCancelled( owner ) ) {
			BackupSetCmd.getBackupSetEvent( owner ).fireInterruptedBySystemEvent( "Cannot get remote file list" );
		}
	}
}
