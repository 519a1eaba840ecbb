package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.EOFException;
import java.io.IOException;

/**
 * The change lists of a Lotus Domino, Lotus Notes, Oracle or MS Exchange Server set's upload, under
 * the names its tasks call (LotusBackupTask, LotusNotesBackupTask, LocalBackupTask, ExchangeBackupJob):
 * open, compareTrees and close are ChangeFileGenerator's openLists, generateChangeFile and closeLists.
 * A database backup also lists the unchanged files, which LocalBackupTask copies on the server into
 * the run's job.
 */
public class DatabaseBackup extends ChangeFileGenerator
{
	private String backupType;

	public DatabaseBackup(BackupSet backupSet, BackupSetEvent event, String backupType) throws BackupException3
	{
		super(backupSet, event);
		this.backupType = backupType;
	}

	/**
	 * Deletions are tracked only in a DATABASE backup.
	 */
	protected final boolean isDeleteTracked()
	{
		// Any other type, a null one included, leaves deletions untracked.
		return "DATABASE".equals(backupType);
	}

	public final void setDatabaseMode(boolean databaseMode)
	{
		// Database mode lists the unchanged files too.
		setUnchangedEnabled(databaseMode);
	}

	public final void open() throws EOFException
	{
		openLists();
	}

	public final void compareTrees(FileEntry remoteRoot, FileEntry localRoot) throws IOException
	{
		// The remote tree comes first, then the local one.
		generateChangeFile(remoteRoot, localRoot);
	}

	public final void close()
	{
		closeLists();
	}
}
