package com.ixdaria.afc.microsoft;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppConfig;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * MS SQL Server backup manager: lists the instances and databases of the SQL Server on this
 * computer, reads and sets their recovery models and runs the backup statements, through the
 * SQL Server client library bound here (Windows only). Each manager reports to the event it is
 * made with.
 */
public class SQLServerMgr
{
	public static String JNI_LIBRARY = "SQLServerJNI";
	/**
	 * This is shared by all managers; a failed load is tried again on the next getInstance.
	 */
	public static boolean bDllLoaded = false;

	private SQLServerBackupEvent backupEvent;

	// Databases whose recovery model the library has read, by name
	private HashMap hmDataBase = new HashMap();

	private static native boolean isSQLServerInstalled();
	public native String getSQLVersion();
	public native ArrayList check_Authenticate(String sInstance);
	public native ArrayList listInstance();
	public native ArrayList getDatabase(String sInstance, String sUser, String sPassword, int iAuth);
	public native ArrayList getDataBaseList(String sInstance, String sUser, String sPassword, int iAuth);
	public native void backupDatabase(String sInstance, String sUser, String sPassword, String sBackupFile, String sSql, int iAuth);
	public native void SetDataBaseRecoveryModel(String sInstance, String sUser, String sPassword, SQLServerMgr$SQLDataBase dataBase, String sModel);
	public native void GetDataBaseRecoveryModel(String sInstance, String sUser, String sPassword, String sDataBase, SQLServerBackupEvent event);

	private SQLServerMgr(SQLServerBackupEvent backupEvent) throws SQLServerExpt$SQLServerNotInstalled, SQLServerExpt$UnableToLoadLibrary
	{
		// The library is loaded before isSQLServerInstalled, which is native.
		loadDLL();
		if (!bDllLoaded)
		{
			throw new SQLServerExpt$UnableToLoadLibrary("Unable to load library " + JNI_LIBRARY);
		}
		if (!isSQLServerInstalled())
		{
			throw new SQLServerExpt$SQLServerNotInstalled("MS SQL Server not Found!");
		}
		this.backupEvent = backupEvent;
	}

	/**
	 * Every call makes a new manager with its own empty database map; only the library load is
	 * shared.
	 */
	public static final SQLServerMgr getInstance(SQLServerBackupEvent backupEvent) throws SQLServerExpt$SQLServerNotInstalled, SQLServerExpt$UnableToLoadLibrary
	{
		return new SQLServerMgr(backupEvent);
	}

	/**
	 * Loads the library once; a failed load is printed and leaves bDllLoaded false. With native
	 * loading disabled the library is never loaded.
	 */
	private static final synchronized void loadDLL()
	{
		if (bDllLoaded)
		{
			return;
		}

		try
		{
			// With native loading off there is no load and no exception; the constructor then
			// throws UnableToLoadLibrary.
			if (AppConfig.isNativeLoadEnabled)
			{
				System.loadLibrary(JNI_LIBRARY);
				bDllLoaded = true;
			}
		}
		catch (SecurityException e)
		{
			System.out.println("[SQLServerMgr]SecurityException");
		}
		catch (UnsatisfiedLinkError e)
		{
			System.out.println("[SQLServerMgr]UnsatisfiedLinkError");
		}
	}

	public final SQLServerBackupEvent getBackupEvent()
	{
		return backupEvent;
	}

	/**
	 * Called by the library for each database whose recovery model it reads.
	 */
	public final void addSQLDataBase(String sName, String sMode)
	{
		// A later entry for the same name replaces the earlier one.
		hmDataBase.put(sName, new SQLServerMgr$SQLDataBase(sName, sMode));
	}

	/**
	 * The database as GetDataBaseRecoveryModel last read it, or null.
	 */
	public final SQLServerMgr$SQLDataBase getSQLDataBase(String sName)
	{
		// This holds only what this manager's library calls added, and names must match exactly,
		// case included.
		return (SQLServerMgr$SQLDataBase) hmDataBase.get(sName);
	}
}
