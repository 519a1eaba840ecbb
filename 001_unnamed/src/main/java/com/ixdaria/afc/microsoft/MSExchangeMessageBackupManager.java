package com.ixdaria.afc.microsoft;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.AppConfig;
import unnamed.ExchangeMessageInputStream;
import unnamed.StringUtil;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * MS Exchange 2000/2003 mail level backup manager: browses the domains, mailboxes and public folders
 * of the Exchange store ("file://./backofficestorage/" URLs) and reads and restores its messages,
 * through the Exchange store library bound here (Windows only). The library lists into the
 * ExMessageNodes it is given through their add methods.
 */
public class MSExchangeMessageBackupManager
{
	public static String JNI_LIBRARY = "MSExMessageJNI";
	public static boolean bDllLoaded = false;

	//singleton instance
	private static MSExchangeMessageBackupManager mgr = null;

	private MSExchangeMessageBackupEvent backupEvent;

	public native static boolean isExchangeInstalled();
	private native void listDomains(ExMessageNodes nodes);
	private native void listMailboxes(ExMessageNodes nodes, String sDomain);
	private native void listItems(ExMessageNodes nodes, String sDomain, String sUrl, boolean bSingle);
	private native void listPrimarySMTPDomains(MSExchangeMessageBackupManager$RecipientPoliciesMgr policies, String sDomain);
	public native boolean pathExist(String sUrl, String sFolderUrl);
	public native String getMailboxType(String sPath);
	public native long getExStreamSize(String sPath);
	public native long openMessage(String sUrl);
	public native int readMessage(long lMessage, byte[] b, int off, int len);
	public native void closeMessage(long lMessage);
	public native void restoreMSExchangeMessage(String sPath, String sFile);

	/**
	 * The library is loaded first because isExchangeInstalled is native; the event is kept only
	 * when both checks pass.
	 */
	private MSExchangeMessageBackupManager(MSExchangeMessageBackupEvent backupEvent) throws MSExMessageExpt, MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary
	{
		loadDLL();
		if (!bDllLoaded)
		{
			throw new MSExMessageExpt$UnableToLoadLibrary();
		}
		if (!isExchangeInstalled())
		{
			throw new MSExMessageExpt$ExchangeNotInstalled();
		}
		this.backupEvent = backupEvent;
	}

	/**
	 * The first call makes the manager, which loads the library; later calls return the same one.
	 */
	public static final synchronized MSExchangeMessageBackupManager getInstance(MSExchangeMessageBackupEvent backupEvent) throws MSExMessageExpt, MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary
	{
		// Later calls ignore their event argument, so the first caller's event is kept for good. A
		// failed first call leaves mgr null, so the next call tries again.
		if (mgr == null)
		{
			mgr = new MSExchangeMessageBackupManager(backupEvent);
		}
		return mgr;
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
			// UnableToLoadLibrary.
			if (AppConfig.isNativeLoadEnabled)
			{
				System.loadLibrary(JNI_LIBRARY);
				bDllLoaded = true;
			}
		}
		catch (SecurityException e)
		{
			System.out.println("[MSExchangeMessageBackupManager]SecurityException");
		}
		catch (UnsatisfiedLinkError e)
		{
			System.out.println("[MSExchangeMessageBackupManager]UnsatisfiedLinkError");
		}
	}

	public final MSExchangeMessageBackupEvent getBackupEvent()
	{
		return backupEvent;
	}

	/**
	 * The nodes under the path: "" gives the domains, "domain" its mailbox and public folder trees,
	 * "domain/MBX" the mailboxes, and deeper paths the folders and messages there.
	 */
	public final ExMessageNodes list(String sPath) throws MSExMessageExpt, MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary
	{
		// The root has no domain, so its path manager is made without one.
		if ("".equals(sPath))
		{
			ExMessageNodes nodes = new ExMessageNodes(new ExDomainPathMgr(this));
			listDomains(nodes);
			return nodes;
		}

		// For every path below the root, parts[0] is taken as the domain.
		String[] parts = StringUtil.splitString(sPath, "/");
		ExDomainPathMgr pathMgr = new ExDomainPathMgr(this, parts[0]);
		ExMessageNodes nodes = new ExMessageNodes(pathMgr);
		if (parts.length == 1)
		{
			nodes.addTypeNode(parts[0]);
		}
		else if (parts.length == 2 && "MBX".equals(parts[1]))
		{
			listMailboxes(nodes, parts[0]);
		}
		else
		{
			// Deeper paths go to the store as a URL: sHeaderPath followed by the domain path from
			// getValidDomainPath.
			listItems(nodes, parts[0], ExMessageNodes.sHeaderPath + pathMgr.getValidDomainPath(sPath), false);
		}
		return nodes;
	}

	/**
	 * The node of the item at the path itself, or null when the store has none.
	 */
	public final ExMessageNodes$Node getSingleNode(String sPath)
	{
		String[] parts = StringUtil.splitString(sPath, "/");
		ExDomainPathMgr pathMgr = new ExDomainPathMgr(this, parts[0]);
		// The list is sized for one node, and bSingle true asks for the path's own item rather
		// than its contents.
		ExMessageNodes nodes = new ExMessageNodes(1, pathMgr);
		listItems(nodes, parts[0], ExMessageNodes.sHeaderPath + pathMgr.getValidDomainPath(sPath), true);
		return nodes.isEmpty() ? null : (ExMessageNodes$Node) nodes.get(0);
	}

	public final MSExchangeMessageBackupManager$RecipientPoliciesMgr getRecipientPoliciesMgr(String sDomain)
	{
		MSExchangeMessageBackupManager$RecipientPoliciesMgr policies = new MSExchangeMessageBackupManager$RecipientPoliciesMgr();
		listPrimarySMTPDomains(policies, sDomain);
		return policies;
	}

	/**
	 * Writes the message at the path (domain/...) from the store into the folder, under the last
	 * part of its path, for the local copy of an Exchange mail set.
	 */
	public final File getMailLocalCopyFile(String sPath, String sDestFolder) throws IOException
	{
		// The file takes the message's last path element as its name; an existing file of that
		// name is overwritten.
		File file = new File(sDestFolder, new File(sPath).getName());
		InputStream in = new ExchangeMessageInputStream(sPath);
		try
		{
			// The output is opened after the input, so a failed open still closes the message
			// stream in the outer finally.
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				byte[] buffer = new byte[8192];
				// The copy ends on -1 at the end of the stream; a read returning 0 would also end
				// it.
				for (int n = in.read(buffer); n > 0; n = in.read(buffer))
				{
					out.write(buffer, 0, n);
				}
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
		return file;
	}
}
