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
		owner.eventOf.fireLogInfoEvent( owner.resOf.getString( "BS_START_DOWNLOAD_REMOTE_FILES" ) );

		long waitInstance = 300000l;
		long totalWaitInstance = 21600000l;
		for ( long i = 0; i < totalWaitInstance / waitInstance; i++ ) {
			try {
				if ( owner.cancelledOf ) {
					return;
				}

				PropertyConfigFile config = owner.contextOf.getConfig();
				String userID = config.getId();
				String password = config.getPassword();

				// get the server's file list
				InputStream inputStream = ( new GetFileListRequest( userID, password, owner.backupSetOf.getBackupSetId(), owner.timestampOf, owner.statsOf.getListOptions(),
						owner.contextOf ) ).openStream();
				inputStream = new CloseableStream( inputStream );
				try {
					owner.remoteTreeOf.load( inputStream );
				} finally {
					inputStream.close();
				}

				// fire finish downloading remote file list
				owner.eventOf.fireLogInfoEvent( owner.resOf.getString( "BS_FINISH_DOWNLOAD_REMOTE_FILES" ) );
				return;
			} catch ( Exception ex ) {
				if ( !owner.cancelledOf ) {
					owner.eventOf.fireLogInfoEvent( owner.resOf.getString( ex.getMessage() ) );

					owner.pauseLockOf.pause( waitInstance );
				}
			}
		}

		if ( !owner.cancelledOf ) {
			owner.eventOf.fireInterruptedBySystemEvent( "Cannot get remote file list" );
		}
	}
}
