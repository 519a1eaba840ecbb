/*
 * Watches a running backup task. It touches a running flag file, then every two seconds checks for
 * cancellation, completion or a stop file. When a stop file appears, it fires a scheduler or user
 * interruption event chosen by the file's first line. Both flag files are deleted whenever the
 * loop ends, and I/O errors become log error events.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Take care of the case in which backup was interrupted by scheduler or user
 *
 */
class BackupInterruptMonitor
  extends Thread {

	private final BackupTask owner;

	BackupInterruptMonitor( BackupTask owner ) {
		this.owner = owner;
	}

	/**
	 * An unreadable or deleted stop file still reports a user interruption, with an empty reason.
	 */
	private final void notifyInterrupted() {
		try {
			File runFile = BackupTask.getBackupSet( owner ).getStopFile();
			BufferedReader br = new BufferedReader( new FileReader( runFile ) );
			try {
				String reason = br.readLine();
				if( "SCHEDULER".equals( reason ) ) {
					BackupTask.getEvent( owner ).fireInterruptedBySchedulerEvent( reason );
				}
				else {
					BackupTask.getEvent( owner ).fireInterruptedByUserEvent( reason );
				}
			}
			finally {
				br.close();
			}
		}
		catch( IOException e ) {
			// File may have been deleted, still report interruption
			BackupTask.getEvent( owner ).fireInterruptedByUserEvent( "" );
		}
	}

	public final void run() {
		try {
			FlagFile backupFlag = new FlagFile( BackupTask.getBackupSet( owner ).getRunningFile() );
			FlagFile stopFlag = new FlagFile( BackupTask.getBackupSet( owner ).getStopFile() );
			backupFlag.touch();
			try {
				int retry = 1;
				while( BackupTask.isCancelled( owner ) == false ) {
					// sleep for 2 seconds
					BackupTask.getStateLock( owner ).sleep( 2000 );
					if( BackupTask.isCompleted( owner ) ) {
						return;
					}

					if( stopFlag.exists() ) {
						notifyInterrupted();
						return;
					}

					// At two seconds per pass, every 30th pass (about a minute) refreshes the
					// running flag and every 15th pass requests garbage collection.
					if( ( retry % 30 ) == 0 ) {
						backupFlag.touch();
					}
					if( ( retry % 15 ) == 0 ) {
						System.gc();
					}
					retry++;
				}
			}
			finally {
				backupFlag.delete();
				stopFlag.delete();
			}
		}
		catch( IOException ioe ) {
			BackupTask.getEvent( owner ).fireLogErrorEvent( ioe );
		}
	}
}
