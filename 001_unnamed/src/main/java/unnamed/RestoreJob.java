package unnamed;

import java.io.File;
import java.util.ArrayList;

/**
 * What a decrypt of a local copy restores: one backup set of the copy, the entries selected in it
 * and, for a point-in-time decrypt, the time (the base path) it is decrypted as of; an empty base
 * path decrypts the versions selected one by one. A selection is the entry's path, its job, the
 * backup folder it is kept in ("Current" or a job) and its type (T folder, F file, D/I delta), as
 * BackupRestoreUtil reads them.
 */
public class RestoreJob extends PathSet
{
	private boolean restorePermissions = true;

	public RestoreJob(AppContext configuration, BackupSetRef info)
	{
		super(configuration, info);
	}

	/**
	 * The folder of the set in the copy, under the root directory.
	 */
	public final String getJobName()
	{
		return getId();
	}

	/**
	 * The folder of the copy that holds a folder for each backup set.
	 */
	public final String getRootDirectory()
	{
		return backupInfo.getDir();
	}

	public final File getTreeName()
	{
		return getStorageDir();
	}

	/**
	 * The name of the tree's root: the application type of the set.
	 */
	public final String getRootName()
	{
		return backupInfo.getType();
	}

	public final String getBackupSetName()
	{
		return getSetName();
	}

	public final String getPath()
	{
		return getBasePath();
	}

	public final ArrayList getIncludedNames()
	{
		return getIncludedPaths();
	}

	public final ArrayList getExcludedNames()
	{
		return getExcludedPaths();
	}

	public final void setRestorePermissions(boolean restorePermissions)
	{
		this.restorePermissions = restorePermissions;
	}

	public final boolean getOptions()
	{
		// True unless setRestorePermissions turned it off. It says whether file permissions are
		// restored.
		return restorePermissions;
	}

	/**
	 * The paths of the files selected.
	 */
	public final ArrayList getFiles()
	{
		return selectedPaths(false);
	}

	/**
	 * The paths of the folders selected.
	 */
	public final ArrayList getFolders()
	{
		return selectedPaths(true);
	}

	/**
	 * The folders selected that are not under another one selected.
	 */
	public final ArrayList getTopFolders()
	{
		ArrayList folders = getFolders();
		// Changes the list in place. It is a fresh list from selectedPaths, so includedPaths is
		// untouched.
		removeNested(folders);
		return folders;
	}

	private final ArrayList selectedPaths(boolean folders)
	{
		ArrayList paths = new ArrayList();
		for (int i = 0; i < includedPaths.size(); i++)
		{
			String selection = (String) includedPaths.get(i);
			// Drops the one-letter type at the end (T, F, D or I).
			String path = selection.substring(0, selection.length() - 1);
			// Drops the backup folder: "Current", or a job name of TIMESTAMP_LENGTH characters.
			path = path.substring(0, path.length() - (path.endsWith("Current") ? CURRENT_SUFFIX_LENGTH : TIMESTAMP_LENGTH));
			// Drops the entry's job, leaving the path. A selection shorter than these parts
			// throws.
			path = path.substring(0, path.length() - TIMESTAMP_LENGTH);
			if (folders == selection.endsWith("T"))
			{
				paths.add(path);
			}
		}
		return paths;
	}
}
