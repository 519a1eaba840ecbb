/*
 * Runs SQL Server database backups on Windows through SQLServerMgr and reports progress on a
 * BackupSetEvent. The constructor binds the manager to an event this object's listener observes,
 * then reads the host name, SQL version, client tool paths from the registry and the osql.exe
 * location on the system PATH. Database listing calls first run checkAuthentication, whose
 * authState is then passed to listing and backup calls. The default instance is shown as
 * HOST\(local) and mapped back to "(local)" before manager calls. Failures become checked
 * exceptions rethrown undeclared through sneakyThrow, while backupDatabase logs its errors
 * instead.
 */
package unnamed;

import com.ixdaria.afc.microsoft.SQLServerBackupEvent;
import com.ixdaria.afc.microsoft.SQLServerBackupEvent$Listener;
import com.ixdaria.afc.microsoft.SQLServerExpt;
import com.ixdaria.afc.microsoft.SQLServerExpt$SQLServerNotInstalled;
import com.ixdaria.afc.microsoft.SQLServerExpt$UnableToLoadLibrary;
import com.ixdaria.afc.microsoft.SQLServerMgr;
import com.ixdaria.afc.microsoft.SQLServerMgr$SQLDataBase;
import com.ixdaria.afc.microsoft.SQLServerMgr$SQLInstance;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

public class SqlServerBackupManager
{
	private static final ObcRes resources = AppContext.getResources();
	/**
	 * 1 until checkAuthentication sees a first row named NAME, then 2; passed to SQLServerMgr as
	 * the authentication mode.
	 */
	private int authState;
	private String hostName;
	/**
	 * Stays the bare name unless loadSqlPaths finds osql.exe in a PATH directory.
	 */
	private String osqlPath = "osql.exe";
	private String setupSqlPath;
	private String clientSqlPath80;
	private String clientSqlPath90;
	private String wowSqlPath80;
	private String wowSqlPath90;
	private BackupFileTracker tracker = new BackupFileTracker();
	private BackupSetEvent backupSetEvent;
	private WindowsUtil windowsUtil;
	private SQLServerMgr sqlServerMgr;
	private boolean busy = false;
	private SQLServerBackupEvent sqlBackupEvent = new SQLServerBackupEvent();
	private String sqlVersion;
	private ObcRes messages = AppContext.getResources();
	/**
	 * Both listeners receive this manager, and the static accessors below give package code its
	 * event and busy flag.
	 */
	private SQLServerBackupEvent$Listener backupListener = new SqlBackupEventListener(this);
	private BackupSetListener2 dbListener = new SqlBackupSetListener(this);

	public SqlServerBackupManager()
		throws SQLServerExpt$SQLServerNotInstalled, SQLServerExpt$UnableToLoadLibrary
	{
		this(new BackupSetEvent());
	}

	/**
	 * authState starts at 1 and the listener is attached before SQLServerMgr.getInstance so events
	 * raised while it starts are heard. An IOException, such as an unresolved local host, is only
	 * logged, leaving the later fields unset; the not-installed and library errors propagate.
	 */
	public SqlServerBackupManager(BackupSetEvent event) throws SQLServerExpt$SQLServerNotInstalled, SQLServerExpt$UnableToLoadLibrary
	{
		this.authState = 1;
		this.backupSetEvent = event;
		this.sqlBackupEvent.addListener(this.backupListener);
		try
		{
			this.sqlServerMgr = SQLServerMgr.getInstance(this.sqlBackupEvent);

			if (AppConfig.isWindowsNtFamily)
			{
				this.windowsUtil = new WindowsUtil();
			}
			this.hostName = InetAddress.getLocalHost().getHostName().toUpperCase();

			this.sqlVersion = this.sqlServerMgr.getSQLVersion();
			// loadSqlPaths calls windowsUtil, which is only created when
			// AppConfig.isWindowsNtFamily is true.
			loadSqlPaths();
		}
		catch (IOException e)
		{
			event.fireLogErrorEvent(e.getMessage());
		}
	}

	/**
	 * Reads five SQLPath registry values, native and Wow6432Node, that listInstances and
	 * isLocalOnlyInstall test for emptiness, then scans the system PATH.
	 */
	private final void loadSqlPaths()
	{
		this.clientSqlPath80 = this.windowsUtil.getRegistryString("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Microsoft SQL Server\\80\\Tools\\ClientSetup\\SQLPath");

		this.setupSqlPath = this.windowsUtil.getRegistryString("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\MSSQLServer\\Setup\\SQLPath");

		this.clientSqlPath90 = this.windowsUtil.getRegistryString("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Microsoft SQL Server\\90\\Tools\\ClientSetup\\SQLPath");

		this.wowSqlPath80 = this.windowsUtil.getRegistryString("HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Microsoft\\Microsoft SQL Server\\80\\Tools\\ClientSetup\\SQLPath");

		this.wowSqlPath90 = this.windowsUtil.getRegistryString("HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Microsoft\\Microsoft SQL Server\\90\\Tools\\ClientSetup\\SQLPath");

		String systemPath = this.windowsUtil.getRegistryString("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment\\Path");

		String[] pathDirs = StringUtil.splitString(systemPath, File.pathSeparator);

		// Look for osql.exe in the directories of the system PATH
		for (int i = 0; (pathDirs != null) && (i < pathDirs.length); ++i)
		{
			String dir = pathDirs[i];
			// Trims a trailing separator so C:\Tools\ yields C:\Tools\osql.exe rather than a
			// doubled separator.
			dir = StringUtil.trimSuffix(dir, File.separator);
			File osqlFile = new File(dir + File.separator + "osql.exe");
			if (!osqlFile.exists())
				continue;
			this.osqlPath = osqlFile.getAbsolutePath();
			// The first hit in PATH order wins.
			break;
		}
	}

	/**
	 * A failed check is swallowed and keeps the previous authState.
	 */
	public final void checkAuthentication(String instanceName)
	{
		try
		{
			ArrayList result = this.sqlServerMgr.check_Authenticate(instanceName);
			if (result.size() == 0)
			{
				this.authState = 1;
			} else
			{
				// The first row may be a plain String or an SQLDataBase; a String is wrapped with
				// an empty second value. A name like " name " passes the trimmed, upper-cased test
				// and sets 2; a null, blank or other name sets 1.
				Object first = result.get(0);
				SQLServerMgr$SQLDataBase database = null;
				if ((first instanceof String))
				{
					database = new SQLServerMgr$SQLDataBase((String)first, "");
				}
				else
				{
					database = (SQLServerMgr$SQLDataBase)first;
				}
				String databaseName = database.getDataBaseName();

				if ((databaseName != null) && (!"".equals(databaseName.trim())) && (databaseName.trim().toUpperCase().equals("NAME")))
				{
					this.authState = 2;
				}
				else
					this.authState = 1;
			}
		}
		catch (Exception e)
		{
		}
	}

	public final ArrayList listInstances(String userName, String password)
	{
		try
		{
			// With all five registry paths null or empty, the not-found message is thrown before
			// the manager is asked for instances.
			if ((((this.clientSqlPath80 == null) || ("".equals(this.clientSqlPath80))) && ((this.setupSqlPath == null) || ("".equals(this.setupSqlPath))) && ((this.clientSqlPath90 == null) || ("".equals(this.clientSqlPath90))) && ((this.wowSqlPath80 == null) || ("".equals(this.wowSqlPath80))) && ((this.wowSqlPath90 == null) || ("".equals(this.wowSqlPath90)))))
			{
				String message = resources.getMessage("SQL_M_ERR_NOTFOUND");
				throw new Exception(message);
			}

			ArrayList result = new ArrayList(40);

			ArrayList instances = this.sqlServerMgr.listInstance();

			for (int i = 0; i < instances.size(); ++i)
			{
				SQLServerMgr$SQLInstance instance = (SQLServerMgr$SQLInstance)instances.get(i);

				String instanceName = instance.getInstanceName();
				// Skips the "." entry and, unless isLocalOnlyInstall holds, any name containing
				// "(local)".
				if ((instanceName.equals(".")) || ((!isLocalOnlyInstall()) && (instanceName.indexOf("(local)") != -1)))
					continue;
				if (instanceName.indexOf("MSSQLSERVER") != -1)
				{
					// Renames the listed object itself: host PC1 gives PC1\(local) on Windows.
					instanceName = this.hostName + File.separator + "(local)";
					instance.setInstanceName(instanceName);
				}
				result.add(instance);
			}

			return result;
		}
		catch (Throwable t)
		{
			// Rethrows the original throwable, checked or not, so callers may receive the plain
			// Exception made above though none is declared.
			throw sneakyThrow(t);
		}
	}

	public final ArrayList getDatabases(String userName, String password, String instanceName)
	{
		try
		{
			// Case-insensitive, since hostName was upper-cased but the caller's copy may not be.
			if (instanceName.equalsIgnoreCase(this.hostName + File.separator + "(local)"))
			{
				instanceName = "(local)";
			}

			checkAuthentication(instanceName);

			ArrayList databases = null;
			try
			{
				databases = this.sqlServerMgr.getDatabase(instanceName, userName, password, this.authState);
			}
			catch (Exception e)
			{
				// Any lookup failure is replaced by the not-found message; the original cause is
				// dropped.
				String message = resources.getMessage("SQL_M_ERR_NOTFOUND");
				throw new Exception(message);
			}
			// An empty list is an error naming the instance, not an empty result.
			if (databases.size() == 0)
			{
				String message = this.messages.formatMessage("SQL_DATABASE_NOT_FOUND", instanceName);

				throw new Exception(message);
			}

			// Removing and adding at the same index keeps size and order, so the index stays valid
			// and each String entry becomes an SQLDataBase.
			for (int i = 0; i < databases.size(); ++i)
			{
				Object item = databases.get(i);
				if (!(item instanceof String))
					continue;
				databases.remove(i);
				databases.add(i, new SQLServerMgr$SQLDataBase((String)item, ""));
			}

			return databases;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * tempdb returns without logging. master is always backed up as DATABASE, with a notice to
	 * both logs naming the requested type. Failures inside the try are logged to the event, not
	 * thrown.
	 */
	public final void backupDatabase(String userName, String password, String instanceName, String databaseName, String backupDir, String backupType, long timeMillis)
	{
		// Starts as the full-backup label; for master it is still that label when the notice is
		// built.
		String typeText = this.messages.getMessage("UI_V_BACKUP_DBFULL");

		if ("tempdb".equals(databaseName))
			return;
		if (("master".equals(databaseName)) && (!"DATABASE".equals(backupType)))
		{
			String requestedTypeText = "";
			if ("DIFFERENTIAL".equals(backupType))
			{
				requestedTypeText = this.messages.getMessage("SQL_V_DIFFERENTIAL");
			}

			if ("LOG".equals(backupType))
			{
				requestedTypeText = this.messages.getMessage("SQL_V_LOG");
			}

			backupType = "DATABASE";

			String masterMessage = this.messages.formatMessageWithArgs("SQL_BACKUP_MASTER_RUN_AS_FULL", databaseName, requestedTypeText, typeText);

			this.backupSetEvent.fireLogInfoEvent(masterMessage);

			this.backupSetEvent.fireLogServerInfoEvent(masterMessage);
		}

		// Instance and database become nested directories: backupDir C:\bak, instance PC1\(local)
		// and database sales give C:\bak\PC1\(local)\sales.
		File databaseDir = new File(backupDir, instanceName + File.separator + databaseName);

		if (!databaseDir.exists())
		{
			FileUtil.mkdirs(databaseDir);
		}
		try
		{
			if ("DIFFERENTIAL".equals(backupType))
			{
				typeText = this.messages.getMessage("UI_V_BACKUP_DBDIFF");
			}

			if ("LOG".equals(backupType))
			{
				typeText = this.messages.getMessage("UI_V_BACKUP_TL");
			}

			String startMessage = this.messages.formatMessageWithArgs("BS_DATABASE_BACKUP_START", instanceName + File.separator + databaseName, typeText, databaseDir.getAbsolutePath());

			this.backupSetEvent.fireLogInfoEvent(startMessage);

			this.backupSetEvent.fireLogServerInfoEvent(startMessage);

			// Uses whatever authState the last listing call left; no check is run here.
			runBackupCommand(userName, password, instanceName, databaseName, databaseDir.getCanonicalPath(), backupType, timeMillis, this.authState);

			String endMessage = this.messages.getMessage("BS_DATABASE_BACKUP_END");

			this.backupSetEvent.fireLogInfoEvent(endMessage);

			this.backupSetEvent.fireLogServerInfoEvent(endMessage);
		}
		catch (Exception e)
		{
			this.backupSetEvent.fireLogErrorEvent(e);
		}
	}

	/**
	 * Any type other than DATABASE, DIFFERENTIAL or LOG throws, which backupDatabase catches and
	 * logs.
	 */
	private final void runBackupCommand(String userName, String password, String instanceName, String databaseName, String backupDir, String backupType, long timeMillis, int authMode)
	{
		try
		{
			String description = "";
			String differentialOption = "";
			String dumpKind = "";

			if ("DATABASE".equals(backupType))
			{
				dumpKind = "DATABASE";
				description = "Complete Database Backup of " + databaseName;
			}
			else if ("DIFFERENTIAL".equals(backupType))
			{
				dumpKind = "DATABASE";
				description = "Differential Database Backup of " + databaseName;
				differentialOption = ", DIFFERENTIAL";
			}
			else if ("LOG".equals(backupType))
			{
				dumpKind = "LOG";
				description = "Transaction Log Backup of " + databaseName;
			}
			else
			{
				throw new Exception("Invalid Backup Type!");
			}

			String backupFileName = "";
			// Full backups reuse DATABASE_<db>.bak plus the tracker suffix; differential and log
			// files get a yyyy-MM-dd(HH-mm-ss)_ prefix from timeMillis, as in ..._LOG_sales.bak.
			if ("DATABASE".equals(backupType))
			{
				backupFileName = getBackupFileName(backupDir + File.separator + backupType + "_" + databaseName + ".bak", timeMillis);
			}
			else
			{
				backupFileName = getBackupFileName(backupDir + File.separator + formatDate("yyyy-MM-dd(HH-mm-ss)_", timeMillis) + backupType + "_" + databaseName + ".bak", timeMillis);
			}
			String backupQuery = "DECLARE @dbname char(64) SET @dbname = ''{1}'' DUMP {0} @dbname TO DISK = ''{2}'' WITH SKIP, DESCRIPTION = ''{3}''{4} ";

			backupQuery = MessageFormat.format(backupQuery, new Object[] { dumpKind, escapeSql(databaseName), escapeSql(backupFileName), escapeSql(description), differentialOption });

			Logger.log("Spooling", "Backup Query :" + backupQuery);

			if (instanceName.equalsIgnoreCase(this.hostName + File.separator + "(local)"))
			{
				instanceName = "(local)";
			}

			// Deleting a leftover file first makes the later exists check reflect this run only.
			File backupFile = new File(backupFileName);
			if (backupFile.exists())
			{
				backupFile.delete();
			}
			this.sqlServerMgr.backupDatabase(instanceName, userName, password, backupFileName, backupQuery, authMode);
			// A missing result is logged as an error, not thrown.
			if (!backupFile.exists())
			{
				String errorMessage = resources.formatMessage("BS_FILE_DOES_NOT_EXIST", backupDir);

				this.backupSetEvent.fireLogErrorEvent(errorMessage);
			}
			// Stamps the file with the current time; on a missing file File.setLastModified just
			// returns false.
			backupFile.setLastModified(System.currentTimeMillis());
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	// Doubles single quotes so the value stays inside an SQL string literal
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	public final String getHostName2()
	{
		return this.hostName;
	}

	/**
	 * Any failure to set the time surfaces as the not-found message.
	 */
	public final void setFileTime(long timeMillis, String path)
	{
		try
		{
			File file = new File(path);
			try
			{
				FileUtil.setLastModified(file, timeMillis, true);
			}
			catch (Exception e)
			{
				throw new Exception(this.messages.getMessage("SQL_M_ERR_NOTFOUND"));
			}
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	private final String formatDate(String pattern, long timeMillis)
	{
		return DateUtil.format(new Date(timeMillis), pattern);
	}

	/**
	 * listInstances uses this to decide whether names containing (local) are kept.
	 */
	private final boolean isLocalOnlyInstall()
	{
		return (((this.clientSqlPath80 == null) || ("".equals(this.clientSqlPath80))) && ((this.setupSqlPath != null) || (!"".equals(this.setupSqlPath))) && ((this.clientSqlPath90 == null) || ("".equals(this.clientSqlPath90))) && ((this.wowSqlPath80 == null) || ("".equals(this.wowSqlPath80))) && ((this.wowSqlPath90 == null) || ("".equals(this.wowSqlPath90))));
	}

	public final void setRecoveryModel(String instanceName, String userName, String password, SQLServerMgr$SQLDataBase database, String model)
	{
		// Matches by suffix, so PC1\(local) and plain (local) both map to (local).
		if (instanceName.endsWith("(local)"))
		{
			instanceName = "(local)";
		}
		this.sqlServerMgr.SetDataBaseRecoveryModel(instanceName, userName, password, database, model);
	}

	/**
	 * The tracker supplies a suffix for timeMillis that callers get appended after .bak.
	 */
	public final String getBackupFileName(String baseName, long timeMillis)
	{
		String suffix = this.tracker.getFileSuffix(timeMillis);

		return baseName + suffix;
	}

	public final String getRecoveryModel(String instanceName, String userName, String password, SQLServerMgr$SQLDataBase database)
	{
		if (instanceName.endsWith("(local)"))
		{
			instanceName = "(local)";
		}

		// This call loads the model into the manager's state, which getSQLDataBase then reads, so
		// the order matters.
		this.sqlServerMgr.GetDataBaseRecoveryModel(instanceName, userName, password, database.getDataBaseName(), this.sqlBackupEvent);

		return this.sqlServerMgr.getSQLDataBase(database.getDataBaseName()).getMode();
	}

	/**
	 * Same flow as getDatabases, but the list comes from getDataBaseList.
	 */
	public final ArrayList listDatabases(String userName, String password, String instanceName)
	{
		try
		{
			if (instanceName.equalsIgnoreCase(this.hostName + File.separator + "(local)"))
			{
				instanceName = "(local)";
			}

			checkAuthentication(instanceName);

			ArrayList databases = null;
			try
			{
				databases = this.sqlServerMgr.getDataBaseList(instanceName, userName, password, this.authState);
			}
			catch (Exception e)
			{
				String message = resources.getMessage("SQL_M_ERR_NOTFOUND");

				throw new Exception(message);
			}

			if (databases.size() == 0)
			{
				String message = this.messages.formatMessage("SQL_DATABASE_NOT_FOUND", instanceName);

				throw new Exception(message);
			}

			for (int i = 0; i < databases.size(); ++i)
			{
				Object item = databases.get(i);
				if (!(item instanceof String))
					continue;
				databases.remove(i);
				databases.add(i, new SQLServerMgr$SQLDataBase((String)item, ""));
			}

			return databases;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Static accessors giving package code this manager's event and busy flag; setBusyFlag returns
	 * the value it stored.
	 */
	static final BackupSetEvent getBackupSetEvent(SqlServerBackupManager manager)
	{
		return manager.backupSetEvent;
	}

	static final boolean setBusyFlag(SqlServerBackupManager manager, boolean busy)
	{
		manager.busy = busy;
		return busy;
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
	{
		throw (T) throwable;
	}
}
