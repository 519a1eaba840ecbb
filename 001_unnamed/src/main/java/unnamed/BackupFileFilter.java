/*
 * Change-file generator that tracks deletions and decides when a recorded backup file counts as
 * missing.
 */
package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.util.Iterator;

public class BackupFileFilter extends ChangeFileGenerator
{
	public BackupFileFilter(BackupSet source, BackupSetEvent event)
		throws BackupException3
	{
		super(source, event);
	}

	protected final boolean isDeleteTracked()
	{
		return true;
	}

	/**
	 * Missing only if the info is invalid and the set includes all; with no updated files that
	 * suffices, otherwise the name part of getOwner must match no updated file's getComment name,
	 * so /a/x.txt is not missing beside /b/x.txt.
	 */
	protected final boolean isBackupFileMissing(BackupFileInfo fileInfo)
	{
		String filePath = fileInfo.getOwner();
		if (fileInfo.isValid()) {
			return false;
		}
		if (!this.source.isIncludeAll()) {
			return false;
		}
		Iterator updatedFiles = getUpdatedFiles();
		if (!updatedFiles.hasNext()) {
			return true;
		}
		// Missing unless an updated file has the same file name
		while (updatedFiles.hasNext()) {
			String updatedPath = ((BackupFileInfo)updatedFiles.next()).getComment();

			File file = new File(filePath);
			File updatedFile = new File(updatedPath);
			if (updatedFile.getName().equals(file.getName())) {
				return false;
			}
		}

		return true;
	}
}
