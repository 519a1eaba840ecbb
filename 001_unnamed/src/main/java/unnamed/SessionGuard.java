package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.EOFException;
import java.io.IOException;

/**
 * The change lists of a System State set's upload (BackupSetRunner): open from begin() to end(),
 * filled by comparing the server's file list with the local one.
 */
public class SessionGuard extends BackupFileFilter
{
	public SessionGuard(BackupSet backupSet, BackupSetEvent event) throws BackupException3
	{
		super(backupSet, event);
	}

	public final void begin() throws EOFException
	{
		// begin must precede compareTrees, and end must follow it, so the lists are open while the
		// change file is generated.
		openLists();
	}

	public final void compareTrees(FileEntry remoteRoot, FileEntry localRoot) throws IOException
	{
		// The remote tree comes first and the local one second.
		generateChangeFile(remoteRoot, localRoot);
	}

	public final void end()
	{
		closeLists();
	}
}
