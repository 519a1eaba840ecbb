/*
 * Runs Oracle backups on top of the base engine. A full run backs up each named tablespace and
 * then supporting files and archived logs; a log-only run backs up and prunes archived logs. Both
 * attach the event and initialize, log begin and end messages locally and to the server, and in
 * finally always clean up and detach. purgeOldFiles removes files under the base directory that
 * are older than the oldest local data file copy.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class OracleDatabaseBackup extends OracleDbBackupEngine
{
	private static final ObcRes resources = AppContext.getObcRes();

	public OracleDatabaseBackup(AppContext context, String ip, String oracleSid, String port, String jdbcUrl, String baseDir, String installDir)
	                                                                                                                                           throws SQLException
	{
		super(context, ip, oracleSid, port, jdbcUrl, baseDir, installDir);
	}

	public final void backupDatabase(BackupSetEvent event, Collection tablespaces, int pArchiveLogKeepNum) throws IOException, SQLException
	{
		// A null collection returns before any listener is attached, so no begin or end message is
		// fired.
		if (tablespaces == null)
		{
			return;
		}

		attachEvents(event);
		initialize();

		try
		{
			String msg = resources.getMessage("ORA_BEGIN_DATABASE_BACKUP");
			event.fireLogInfoEvent(msg);
			event.fireLogServerInfoEvent(msg);

			for (Iterator<String> keys = tablespaces.iterator(); keys.hasNext();)
			{
				String tableSpace = (String) keys.next();
				this.backupTablespace(tableSpace);
			}

			// These steps run after all tablespaces, and old archive logs are removed only after
			// the archived logs have been backed up, keeping pArchiveLogKeepNum of them.
			generateAddTempFileScript();
			backupParameterFile();
			backupControlFiles();
			createDumpDirs();
			backupArchivedLogs();
			removeArchiveLogs(pArchiveLogKeepNum);
		}
		catch (SQLException ex)
		{
			String errCode = "ORA-29532";
			String exMsg = ex.getMessage();

			// An SQL error whose message starts with ORA-29532, in any letter case, becomes
			// NoJavaSysPrivException; any other SQL error is rethrown unchanged.
			if (exMsg.toUpperCase().startsWith(errCode))
			{
				throw new NoJavaSysPrivException();
			}

			throw ex;
		}
		finally
		{
			String msg = resources.getMessage("ORA_END_DATABASE_BACKUP");
			event.fireLogInfoEvent(msg);
			event.fireLogServerInfoEvent(msg);
			cleanup();
			detachListener();
		}
	}

	public final void runArchivedLogBackup(BackupSetEvent event, int pArchiveLogKeepNum) throws IOException, SQLException
	{
		attachEvents(event);
		initialize();

		try
		{
			String msg = resources.getMessage("ORA_BEGIN_ARCHIVED_LOG_BACKUP");
			event.fireLogInfoEvent(msg);
			event.fireLogServerInfoEvent(msg);
			backupArchivedLogs();
			removeArchiveLogs(pArchiveLogKeepNum);
		}
		catch (SQLException ex)
		{
			String errCode = "ORA-29532";
			String exMsg = ex.getMessage();

			if (exMsg.toUpperCase().startsWith(errCode))
			{
				throw new NoJavaSysPrivException();
			}

			throw ex;
		}
		finally
		{
			String msg = resources.getMessage("ORA_END_ARCHIVED_LOG_BACKUP");
			event.fireLogInfoEvent(msg);
			event.fireLogServerInfoEvent(msg);
			cleanup();
			detachListener();
		}
	}

	public final void purgeOldFiles() throws SQLException
	{
		Map tableSpaces = getDataFileTablespaces();
		// oldest stays 0 until an existing local data file is found; with none, deleteFiles gets 0
		// and removes nothing, since no modification time is below 0.
		long oldest = 0, current;

		for (Iterator i = tableSpaces.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry entry = (Map.Entry) i.next();
			String path = (String) entry.getKey();
			String lpath = toLocalPath(path);

			File tableSpaceFile = new File(lpath);

			// If dest file was already deleted, skip this.
			if (!tableSpaceFile.exists())
			{
				continue;
			}

			current = tableSpaceFile.lastModified();

			// Example: local copies modified at times 5000 and 3000 give oldest = 3000; a file
			// modified at 2999 is later deleted, while one at 3000 is kept.
			if (oldest == 0 || current < oldest)
			{
				oldest = current;
			}
		}

		deleteFiles(getBaseDir(), oldest);
	}

	private final static long deleteFiles(String filename, long oldTime)
	{
		return deleteRecursively(new File(filename), oldTime);
	}

	/**
	 * Walks the tree depth first and returns the summed length of the deleted files. A directory
	 * is removed only when it is older than oldTime, and File.delete succeeds on a directory only
	 * once it is empty.
	 */
	private final static long deleteRecursively(File f, long oldTime)
	{
		long deleted = 0;

		if (f != null && f.exists())
		{
			if (f.isFile())
			{
				// Leave the files not older than the given time as is.
				if (f.lastModified() >= oldTime)
				{
					return 0;
				}

				deleted = f.length();
				f.delete(); // Delete file if it's older.
			}
			else
			{
				String[] entries = f.list();
				int i = 0;
				while (entries != null && i < entries.length)
				{
					deleted += deleteRecursively(new File(f, entries[i++]), oldTime);
				}

				// Leave the directory if it is not older than the given time.
				if (f.lastModified() < oldTime)
				{
					f.delete(); // otherwise delete the dir too.
				}
			}
		}

		return deleted;
	}

}
