package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.util.Iterator;

public class BackupFileFilter extends ChangeFileGenerator
{
	public BackupFileFilter(BackupSet paramBackupSet, BackupSetEvent paramBackupSetEvent)
		throws BackupException3
	{
		super(paramBackupSet, paramBackupSetEvent);
	}

	protected final boolean isDeleteTracked()
	{
		return true;
	}

	protected final boolean isBackupFileMissing(BackupFileInfo paramBackupFileInfo)
	{
		String str1 = paramBackupFileInfo.getOwner();
		if (paramBackupFileInfo.isValid()) {
			return false;
		}
		if (!this.source.isIncludeAll()) {
			return false;
		}
		Iterator localIterator = getUpdatedFiles();
		if (!localIterator.hasNext()) {
			return true;
		}
		// Missing unless an updated file has the same file name
		while (localIterator.hasNext()) {
			String str2 = ((BackupFileInfo)localIterator.next()).getComment();

			File localFile1 = new File(str1);
			File localFile2 = new File(str2);
			if (localFile2.getName().equals(localFile1.getName())) {
				return false;
			}
		}

		return true;
	}
}
