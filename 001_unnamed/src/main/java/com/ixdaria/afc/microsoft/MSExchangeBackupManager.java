package com.ixdaria.afc.microsoft;

import java.io.File;
import java.util.Vector;

import unnamed.AppConfig;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * MS Exchange Server backup manager: lists the servers, storage groups and databases of the
 * Exchange organisation and backs up their databases and transaction logs through the Exchange
 * backup library bound here (Windows only). The library asks the BackupOption it is given what to
 * back up and where to write each file, and reports to the event the manager is made with.
 */
public class MSExchangeBackupManager
{
	/**
	 * This is passed to System.loadLibrary, so it is the bare name without prefix or ".dll".
	 */
	public static String JNI_LIBRARY = "MSExchangeJNI";
	/**
	 * This is shared by all managers and set only after a successful load, so a failed load is
	 * tried again on the next getInstance.
	 */
	public static boolean bDllLoaded = false;

	private MSExchangeBackupEvent backupEvent;

	private static native boolean isExchangeInstalled();
	public native boolean isExchange2007();
	private native void listNodes(Vector nodes, String sPath);
	public native void backupDatabase(MSExchangeBackupManager$BackupOption option);
	public native void backupLog(MSExchangeBackupManager$BackupOption option);

	private MSExchangeBackupManager(MSExchangeBackupEvent backupEvent) throws MSExchangeExpt, MSExchangeExpt$ExchangeFailLoadNativeDll
	{
		// The library must load before isExchangeInstalled can be called, since it is native.
		loadDLL();
		if (!bDllLoaded)
		{
			throw new MSExchangeExpt$ExchangeFailLoadNativeDll("Unable to load library " + JNI_LIBRARY);
		}
		if (!isExchangeInstalled())
		{
			throw new MSExchangeExpt("MS Exchange not Found!");
		}
		this.backupEvent = backupEvent;
	}

	/**
	 * Each call makes a new manager; only the library load is shared.
	 */
	public static final MSExchangeBackupManager getInstance(MSExchangeBackupEvent backupEvent) throws MSExchangeExpt, MSExchangeExpt$ExchangeFailLoadNativeDll
	{
		return new MSExchangeBackupManager(backupEvent);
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
			// With native loading off, nothing is thrown here; the constructor then throws
			// ExchangeFailLoadNativeDll.
			if (AppConfig.isNativeLoadEnabled)
			{
				System.loadLibrary(JNI_LIBRARY);
				bDllLoaded = true;
			}
		}
		catch (SecurityException e)
		{
			System.out.println("[MSExchangeBackupManager]SecurityException");
		}
		catch (UnsatisfiedLinkError e)
		{
			System.out.println("[MSExchangeBackupManager]UnsatisfiedLinkError");
		}
	}

	public final MSExchangeBackupEvent getBackupEvent()
	{
		return backupEvent;
	}

	/**
	 * The nodes under the path ("" for the servers; then server, storage group, database, each
	 * joined by the file separator).
	 */
	public final Vector list(String sPath)
	{
		Vector nodes = new Vector();
		listNodes(nodes, sPath);
		return nodes;
	}

	/**
	 * Called by the library for each node it lists under the path.
	 */
	public final void addNode(Vector nodes, String sParentPath, String sName, String sType)
	{
		// A top-level node (parent "") is named alone; parent "SRV" and name "SG1" give "SRV\SG1"
		// on Windows.
		String sPath = "".equals(sParentPath) ? sName : sParentPath + File.separator + sName;
		nodes.add(new MSExchangeBackupManager$Node(sName, sType, sPath, !"DATABASE_TYPE".equals(sType)));
	}
}
