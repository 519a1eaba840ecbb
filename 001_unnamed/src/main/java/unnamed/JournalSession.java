package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.EOFException;
import java.io.IOException;

/**
 * The change lists of a MySQL set's upload (BackupSetTask): opened once the trees are built,
 * filled by comparing the server's file list with the dumps, closed at the end of the run.
 */
public class JournalSession extends ChangeFileGenerator
{
	public JournalSession(BackupSet backupSet, BackupSetEvent event, String backupType) throws BackupException3
	{
		super(backupSet, event);
	}

	/**
	 * flush only opens the lists. compareTrees then fills them, and close ends them, in that
	 * order.
	 */
	public final void flush() throws EOFException
	{
		openLists();
	}

	/**
	 * The server's tree comes first and the dumps' tree second.
	 */
	public final void compareTrees(FileEntry remoteRoot, FileEntry localRoot) throws IOException
	{
		generateChangeFile(remoteRoot, localRoot);
	}

	public final void close()
	{
		closeLists();
	}
}
