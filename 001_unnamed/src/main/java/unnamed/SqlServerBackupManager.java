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
	private int authState;
	private String hostName;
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
	private SQLServerBackupEvent$Listener backupListener = new SqlBackupEventListener(this);
	private BackupSetListener2 dbListener = new SqlBackupSetListener(this);

	public SqlServerBackupManager()
		throws SQLServerExpt$SQLServerNotInstalled, SQLServerExpt$UnableToLoadLibrary
	{
		this(new BackupSetEvent());
	}

	public SqlServerBackupManager(BackupSetEvent paramBackupSetEvent) throws SQLServerExpt$SQLServerNotInstalled, SQLServerExpt$UnableToLoadLibrary
	{
		this.authState = 1;
		this.backupSetEvent = paramBackupSetEvent;
		this.sqlBackupEvent.addListener(this.backupListener);
		try
		{
			this.sqlServerMgr = SQLServerMgr.getInstance(this.sqlBackupEvent);

			if (AppConfig.isWindowsNonNt)
			{
				this.windowsUtil = new WindowsUtil();
			}
			this.hostName = InetAddress.getLocalHost().getHostName().toUpperCase();

			this.sqlVersion = this.sqlServerMgr.getSQLVersion();
			loadSqlPaths();
		}
		catch (IOException localIOException)
		{
			paramBackupSetEvent.fireLogErrorEvent(localIOException.getMessage());
		}
	}

	private final void loadSqlPaths()
	{
		this.clientSqlPath80 = this.windowsUtil.getRegistryString("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Microsoft SQL Server\\80\\Tools\\ClientSetup\\SQLPath");

		this.setupSqlPath = this.windowsUtil.getRegistryString("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\MSSQLServer\\Setup\\SQLPath");

		this.clientSqlPath90 = this.windowsUtil.getRegistryString("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Microsoft SQL Server\\90\\Tools\\ClientSetup\\SQLPath");

		this.wowSqlPath80 = this.windowsUtil.getRegistryString("HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Microsoft\\Microsoft SQL Server\\80\\Tools\\ClientSetup\\SQLPath");

		this.wowSqlPath90 = this.windowsUtil.getRegistryString("HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Microsoft\\Microsoft SQL Server\\90\\Tools\\ClientSetup\\SQLPath");

		String str1 = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment\\Path";
		str1 = this.windowsUtil.getRegistryString(str1);

		String[] arrayOfString = StringUtil.splitString(str1, File.pathSeparator);

		// Look for osql.exe in the directories of the system PATH
		for (int i = 0; (arrayOfString != null) && (i < arrayOfString.length); ++i)
		{
			String str2 = arrayOfString[i];
			str2 = StringUtil.trimSuffix(str2, File.separator);
			File localFile = new File(str2 + File.separator + "osql.exe");
			if (!localFile.exists())
				continue;
			this.osqlPath = localFile.getAbsolutePath();
			break;
		}
	}

	public final void checkAuthentication(String paramString)
	{
		try
		{
			ArrayList localArrayList2 = new ArrayList();

			ArrayList localArrayList1 = this.sqlServerMgr.check_Authenticate(paramString);
			if (localArrayList1.size() == 0)
			{
				this.authState = 1;
			} else
			{
				Object localObject1 = localArrayList1.get(0);
				Object localObject2 = null;
				if ((localObject1 instanceof String))
				{
					localObject2 = new SQLServerMgr$SQLDataBase((String)localObject1, "");
				}
				else
				{
					localObject2 = (SQLServerMgr$SQLDataBase)localObject1;
				}
				String str = ((SQLServerMgr$SQLDataBase)localObject2).getDataBaseName();

				if ((str != null) && (!"".equals(str.trim())) && (str.trim().toUpperCase().equals("NAME")))
				{
					this.authState = 2;
				}
				else
					this.authState = 1;
			}
		}
		catch (Exception localException)
		{
		}
	}

	public final ArrayList listInstances(String paramString1, String paramString2)
	{
		try
		{
			Object localObject1;
			if ((((this.clientSqlPath80 == null) || ("".equals(this.clientSqlPath80))) && ((this.setupSqlPath == null) || ("".equals(this.setupSqlPath))) && ((this.clientSqlPath90 == null) || ("".equals(this.clientSqlPath90))) && ((this.wowSqlPath80 == null) || ("".equals(this.wowSqlPath80))) && ((this.wowSqlPath90 == null) || ("".equals(this.wowSqlPath90)))))
			{
				localObject1 = resources.getMessage("SQL_M_ERR_NOTFOUND");
				throw new Exception((String)localObject1);
			}

			ArrayList localArrayList2 = new ArrayList(40);

			ArrayList localArrayList1 = new ArrayList(40);

			localArrayList2 = this.sqlServerMgr.listInstance();

			for (int i = 0; i < localArrayList2.size(); ++i)
			{
				SQLServerMgr$SQLInstance localSQLInstance = (SQLServerMgr$SQLInstance)localArrayList2.get(i);

				String str = localSQLInstance.getInstanceName();
				if ((str.equals(".")) || ((!isLocalOnlyInstall()) && (str.indexOf("(local)") != -1)))
					continue;
				if (str.indexOf("MSSQLSERVER") != -1)
				{
					str = this.hostName + File.separator + "(local)";
					localSQLInstance.setInstanceName(str);
				}
				localArrayList1.add(localSQLInstance);
			}

			return localArrayList1;
		}
		catch (Throwable localThrowable)
		{
			throw sneakyThrow(localThrowable);
		}
	}

	public final ArrayList getDatabases(String paramString1, String paramString2, String paramString3)
	{
		try
		{
			if (paramString3.equalsIgnoreCase(this.hostName + File.separator + "(local)"))
			{
				paramString3 = "(local)";
			}

			checkAuthentication(paramString3);

			ArrayList localArrayList2 = new ArrayList();

			ArrayList localArrayList = null;
			try
			{
				localArrayList = this.sqlServerMgr.getDatabase(paramString3, paramString1, paramString2, this.authState);
			}
			catch (Exception localObject1)
			{
				Object localObject2 = resources.getMessage("SQL_M_ERR_NOTFOUND");
				throw new Exception((String)localObject2);
			}
			if (localArrayList.size() == 0)
			{
				String str = this.messages.formatMessage("SQL_DATABASE_NOT_FOUND", paramString3);

				throw new Exception(str);
			}

			for (int i = 0; i < localArrayList.size(); ++i)
			{
				Object localObject1 = localArrayList.get(i);
				if (!(localObject1 instanceof String))
					continue;
				localArrayList.remove(i);
				localArrayList.add(i, new SQLServerMgr$SQLDataBase((String)localObject1, ""));
			}

			return localArrayList;
		}
		catch (Throwable localThrowable)
		{
			throw sneakyThrow(localThrowable);
		}
	}

	public final void backupDatabase(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, long paramLong)
	{
		String str1 = this.messages.getMessage("UI_V_BACKUP_DBFULL");

		if ("tempdb".equals(paramString4))
			return;
		if (("master".equals(paramString4)) && (!"DATABASE".equals(paramString6)))
		{
			String str3 = "";
			if ("DIFFERENTIAL".equals(paramString6))
			{
				str3 = this.messages.getMessage("SQL_V_DIFFERENTIAL");
			}

			if ("LOG".equals(paramString6))
			{
				str3 = this.messages.getMessage("SQL_V_LOG");
			}

			paramString6 = "DATABASE";

			String str2 = this.messages.formatMessageWithArgs("SQL_BACKUP_MASTER_RUN_AS_FULL", paramString4, str3, str1);

			this.backupSetEvent.fireLogInfoEvent(str2);

			this.backupSetEvent.fireLogServerInfoEvent(str2);
		}

		File localFile = new File(paramString5, paramString3 + File.separator + paramString4);

		if (!localFile.exists())
		{
			FileUtil.mkdirs(localFile);
		}
		try
		{
			if ("DIFFERENTIAL".equals(paramString6))
			{
				str1 = this.messages.getMessage("UI_V_BACKUP_DBDIFF");
			}

			if ("LOG".equals(paramString6))
			{
				str1 = this.messages.getMessage("UI_V_BACKUP_TL");
			}

			String str4 = this.messages.formatMessageWithArgs("BS_DATABASE_BACKUP_START", paramString3 + File.separator + paramString4, str1, localFile.getAbsolutePath());

			this.backupSetEvent.fireLogInfoEvent(str4);

			this.backupSetEvent.fireLogServerInfoEvent(str4);

			runBackupCommand(paramString1, paramString2, paramString3, paramString4, localFile.getCanonicalPath(), paramString6, paramLong, this.authState);

			String str5 = this.messages.getMessage("BS_DATABASE_BACKUP_END");

			this.backupSetEvent.fireLogInfoEvent(str5);

			this.backupSetEvent.fireLogServerInfoEvent(str5);
		}
		catch (Exception localException)
		{
			this.backupSetEvent.fireLogErrorEvent(localException);
		}
	}

	private final void runBackupCommand(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, long paramLong, int paramInt)
	{
		try
		{
			String str2 = "";
			String str5 = "";
			String str1 = "";

			if ("DATABASE".equals(paramString6))
			{
				str1 = "DATABASE";
				str2 = "Complete Database Backup of " + paramString4;
			}
			else if ("DIFFERENTIAL".equals(paramString6))
			{
				str1 = "DATABASE";
				str2 = "Differential Database Backup of " + paramString4;
				str5 = ", DIFFERENTIAL";
			}
			else if ("LOG".equals(paramString6))
			{
				str1 = "LOG";
				str2 = "Transaction Log Backup of " + paramString4;
			}
			else
			{
				throw new Exception("Invalid Backup Type!");
			}

			String str4 = "";
			if ("DATABASE".equals(paramString6))
			{
				str4 = getBackupFileName(paramString5 + File.separator + paramString6 + "_" + paramString4 + ".bak", paramLong);
			}
			else
			{
				str4 = getBackupFileName(paramString5 + File.separator + formatDate("yyyy-MM-dd(HH-mm-ss)_", paramLong) + paramString6 + "_" + paramString4 + ".bak", paramLong);
			}
			String str3 = "DECLARE @dbname char(64) SET @dbname = ''{1}'' DUMP {0} @dbname TO DISK = ''{2}'' WITH SKIP, DESCRIPTION = ''{3}''{4} ";

			str3 = MessageFormat.format(str3, new Object[] { str1, escapeSql(paramString4), escapeSql(str4), escapeSql(str2), str5 });

			Logger.log("Spooling", "Backup Query :" + str3);

			if (paramString3.equalsIgnoreCase(this.hostName + File.separator + "(local)"))
			{
				paramString3 = "(local)";
			}

			File localFile = new File(str4);
			if (localFile.exists())
			{
				localFile.delete();
			}
			this.sqlServerMgr.backupDatabase(paramString3, paramString1, paramString2, str4, str3, paramInt);
			if (!localFile.exists())
			{
				String str6 = resources.formatMessage("BS_FILE_DOES_NOT_EXIST", paramString5);

				this.backupSetEvent.fireLogErrorEvent(str6);
			}
			localFile.setLastModified(System.currentTimeMillis());
		}
		catch (Throwable localThrowable)
		{
			throw sneakyThrow(localThrowable);
		}
	}

	// Doubles single quotes so the value stays inside an SQL string literal
	private static String escapeSql(String paramString)
	{
		return paramString == null ? null : paramString.replace("'", "''");
	}

	public final String getHostName2()
	{
		return this.hostName;
	}

	public final void setFileTime(long paramLong, String paramString)
	{
		try
		{
			File localFile = new File(paramString);
			boolean bool = true;
			try
			{
				FileUtil.setLastModified(localFile, paramLong, bool);
			}
			catch (Exception localException1)
			{
				throw new Exception(this.messages.getMessage("SQL_M_ERR_NOTFOUND"));
			}
		}
		catch (Throwable localThrowable)
		{
			throw sneakyThrow(localThrowable);
		}
	}

	private final String formatDate(String paramString, long paramLong)
	{
		return DateUtil.format(new Date(paramLong), paramString);
	}

	private final boolean isLocalOnlyInstall()
	{
		return (((this.clientSqlPath80 == null) || ("".equals(this.clientSqlPath80))) && ((this.setupSqlPath != null) || (!"".equals(this.setupSqlPath))) && ((this.clientSqlPath90 == null) || ("".equals(this.clientSqlPath90))) && ((this.wowSqlPath80 == null) || ("".equals(this.wowSqlPath80))) && ((this.wowSqlPath90 == null) || ("".equals(this.wowSqlPath90))));
	}

	public final void setRecoveryModel(String paramString1, String paramString2, String paramString3, SQLServerMgr$SQLDataBase paramSQLDataBase, String paramString4)
	{
		if (paramString1.endsWith("(local)"))
		{
			paramString1 = "(local)";
		}
		this.sqlServerMgr.SetDataBaseRecoveryModel(paramString1, paramString2, paramString3, paramSQLDataBase, paramString4);
	}

	public final String getBackupFileName(String paramString, long paramLong)
	{
		String str = this.tracker.getFileSuffix(paramLong);

		return paramString + str;
	}

	public final String getRecoveryModel(String paramString1, String paramString2, String paramString3, SQLServerMgr$SQLDataBase paramSQLDataBase)
	{
		if (paramString1.endsWith("(local)"))
		{
			paramString1 = "(local)";
		}

		this.sqlServerMgr.GetDataBaseRecoveryModel(paramString1, paramString2, paramString3, paramSQLDataBase.getDataBaseName(), this.sqlBackupEvent);

		return this.sqlServerMgr.getSQLDataBase(paramSQLDataBase.getDataBaseName()).getMode();
	}

	public final ArrayList listDatabases(String paramString1, String paramString2, String paramString3)
	{
		try
		{
			if (paramString3.equalsIgnoreCase(this.hostName + File.separator + "(local)"))
			{
				paramString3 = "(local)";
			}

			checkAuthentication(paramString3);

			ArrayList localArrayList2 = new ArrayList();

			ArrayList localArrayList = null;
			try
			{
				localArrayList = this.sqlServerMgr.getDataBaseList(paramString3, paramString1, paramString2, this.authState);
			}
			catch (Exception localObject1)
			{
				Object localObject2 = resources.getMessage("SQL_M_ERR_NOTFOUND");

				throw new Exception((String)localObject2);
			}

			if (localArrayList.size() == 0)
			{
				String str = this.messages.formatMessage("SQL_DATABASE_NOT_FOUND", paramString3);

				throw new Exception(str);
			}

			for (int i = 0; i < localArrayList.size(); ++i)
			{
				Object localObject1 = localArrayList.get(i);
				if (!(localObject1 instanceof String))
					continue;
				localArrayList.remove(i);
				localArrayList.add(i, new SQLServerMgr$SQLDataBase((String)localObject1, ""));
			}

			return localArrayList;
		}
		catch (Throwable localThrowable)
		{
			throw sneakyThrow(localThrowable);
		}
	}

	static final BackupSetEvent getBackupSetEvent(SqlServerBackupManager paramSqlServerBackupManager)
	{
		return paramSqlServerBackupManager.backupSetEvent;
	}

	static final boolean setBusyFlag(SqlServerBackupManager paramSqlServerBackupManager, boolean paramBoolean)
	{
		paramSqlServerBackupManager.busy = paramBoolean;
		return paramBoolean;
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable) throws T
	{
		throw (T) paramThrowable;
	}
}
