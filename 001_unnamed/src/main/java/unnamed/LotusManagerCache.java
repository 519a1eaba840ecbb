/*
 * Creates on first use, and then caches in static fields, one Domino and one Notes backup manager
 * plus each one's data directory. The path argument only counts on the first successful call;
 * later calls return the cached value whatever path they pass. The data-directory getters go
 * through the manager getters, so they also create the manager when needed. If creation throws,
 * the field stays null and the next call tries again.
 */
package unnamed;

import com.ixdaria.afc.lotus.LotusBackupManager;
import com.ixdaria.afc.lotus.LotusExpt;

import java.io.File;
import java.io.IOException;

public abstract class LotusManagerCache
{

	static LotusBackupManager dominoManager = null;
	static LotusBackupManager notesManager = null;

	static String dominoDataDir = null;
	static String notesDataDir = null;

	/**
	 * Both keys are copied from static fields of other classes when this class is initialized.
	 */
	public static final String DOMINO_CONFIG_KEY = LotusDominoBackup.dataPath;
	public static final String NOTES_CONFIG_KEY = LotusNotesBackup.notesDataDir;

	public static final LotusBackupManager getDominoManager(String dataDirPath) throws LotusExpt, IOException
	{
		if (dominoManager == null)
		{
			dominoManager = LotusBackupManager.getDominoManager(dataDirPath, BrandResources.getSession().getHomeDir().getCanonicalPath());
		}
		return dominoManager;
	}

	public static final LotusBackupManager getNotesManager(String dataDirPath) throws LotusExpt, IOException
	{
		if (notesManager == null)
		{
			notesManager = LotusBackupManager.getNotesManager(dataDirPath, BrandResources.getSession().getHomeDir().getCanonicalPath());
		}
		return notesManager;
	}

	public static final String getDominoDataDir(String strDataDirPath) throws LotusExpt, IOException
	{
		if (dominoDataDir == null)
		{
			dominoDataDir = getDominoManager(strDataDirPath).getDataDir();
			// Only one trailing separator is removed: with separator "/", "/opt/data/" becomes
			// "/opt/data", and the trimmed value is what gets cached.
			if (dominoDataDir.endsWith(File.separator))
			{
				dominoDataDir = dominoDataDir.substring(0, dominoDataDir.length() - 1);
			}
		}
		return dominoDataDir;
	}

	public static final String getNotesDataDir(String strDataDirPath) throws LotusExpt, IOException
	{
		if (notesDataDir == null)
		{
			notesDataDir = getNotesManager(strDataDirPath).getDataDir();
			if (notesDataDir.endsWith(File.separator))
			{
				notesDataDir = notesDataDir.substring(0, notesDataDir.length() - 1);
			}
		}
		return notesDataDir;
	}

}
