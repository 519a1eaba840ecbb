/*
 * Connects Java callers to a native JNI library that drives MAPI against an Exchange server, to
 * list, back up, check and restore mail. All native handles live in static fields: the session,
 * the private and public stores, and the opened user mailboxes. A single lazily created instance
 * shares them, and getInstance builds it by loading the library, checking for Exchange and logging
 * on. Callers pass backslash-separated display paths of the form server\store type\encoded
 * user\folders; the store-type segment picks the public-store or per-user mailbox handles, and
 * removePrefixToValidPath rewrites the path into the store-relative form the native calls take.
 * Mailbox handles are opened on demand and cached by user name, while addMAPIUser fills the user
 * map that list and getAllUsers read. releaseSession and refreshSession tear down mailboxes, then
 * stores, then session, then MAPI.
 */
package com.ixdaria.afc.microsoft;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import unnamed.AppConfig;
import unnamed.DateUtil;
import unnamed.StringCodec;
import unnamed.StringUtil;

public class MAPIExMessageBackupManager implements MAPIConstants
{
	/**
	 * Read once when the class loads; MAPI_DEBUG is true only when the property equals "true"
	 * ignoring case, and it guards every console trace below.
	 */
	public static final String MAPI_DEBUG_PROP = "com.ixdaria.afc.microsoft.MAPI.debug";
	public static final String MAPI_DEBUG_VALUE = System.getProperty(MAPI_DEBUG_PROP);
	public static final boolean MAPI_DEBUG = "true".equalsIgnoreCase( MAPI_DEBUG_VALUE );
	
	/**
	 * Set by loadDLL only after System.loadLibrary returns, so it stays false when native loading
	 * is disabled or linking fails.
	 */
	public static boolean bDllLoaded = false;
	/**
	 * Base library name handed to System.loadLibrary, which maps it to the platform's file name.
	 */
	public static String JNI_LIBRARY = "MSMailJNI";
	/**
	 * Names longer than this are cut to MAX_FILENAME_LEN - 1, that is 127 characters.
	 */
	public static final int MAX_FILENAME_LEN = 128;

	/**
	 * Private store handle; null means not opened, and list, getInstance and loadSession reopen it
	 * lazily from the session.
	 */
	private static MAPIPtr mdbPtr = null;
	/**
	 * Public store handle, null until opened; releaseStores nulls it together with mdbPtr.
	 */
	private static MAPIPtr publicPtr = null;
	/**
	 * Logon session handle that every native call takes as its first argument; most methods
	 * dereference it without a null check, so a session must be loaded first.
	 */
	private static MAPIPtr sessionPtr = null;
	/**
	 * Set by loadSession once logon has run; on teardown it chooses releaseResources over
	 * MAPIPtr.release for the session handle.
	 */
	private static boolean isSession = false;
	/**
	 * Upper-cased user distinguished name mapped to display name; raw HashMap shared by every
	 * caller.
	 */
	private static HashMap hmUser = new HashMap();
	/**
	 * User name mapped to a boxed mailbox handle; a failed open is stored as -1, so the same user
	 * is not retried until closeAllUserMailbox clears the map.
	 */
	private static HashMap hmMailBoxPtr = new HashMap();
	public static boolean isRefresh = false;
	/**
	 * True while initialize() has succeeded; releaseSession calls releaseMAPI only when it is set.
	 */
	private static boolean bInitialized = false;
	
	//singleton instance
	public static MAPIExMessageBackupManager mgr = null;
	
	/**
	 * Entry IDs go to the native side as a byte count plus the byte array for each one.
	 */
	public native boolean compareEntryIDs(long lsession, int cb1, byte[] lpb1, int cb2, byte[] lpb2);
	private native MAPIPtr logonSession(String profileName, String password);
	/**
	 * Returns a native mailbox handle, which getUserMailboxPtr caches; failure surfaces as
	 * MSExMessageExpt.
	 */
	public native long openUserMailbox(long lsession, long lmdb, String serverName, String userName) throws MSExMessageExpt;
	public native void createProfileWithIProfAdmin(String profileName, String serverName, String userName);
	private native MAPIPtr getExchangePrivateStore(long lsession);
	private native MAPIPtr getExchangePublicStore(long lptr);
	private native void listUser(long lsession, long lptr, String serverName);
	public native void saveToMessage(long lsession, long MdbPTr, String userName, long lpmailboxptr, String sFolderPath,int cb, byte[] lpb, String fileName);
	public native String getServerName(long lptr);
	public native static boolean isMAPIMessageObjectExist(long lsession,long MdbPTr, String userName, long mailboxPtr, String sFolderPath, int cb, byte[] lpb,boolean isPublic);
	public native boolean isUserExist(long lsession,long MdbPTr, String serverName, String userName);
	public native static boolean isExchangeInstalled();
	public native static void release(long ptr);
	
	public static native boolean initialize();
	public native static boolean releaseMAPI();
	
	/**
	 * Fills subFolderList in place; lPTr is the user's mailbox handle and isRecural is chosen by
	 * list from the path depth.
	 */
	private native void listFolder(MAPINodes subFolderList, long lsession, long lptr, String sparentFolderPath, String sUserName, long lPTr,String FullServerName, boolean isRecural);
	private native void listPublicFolder(MAPINodes subFolderList, long lsession, long lptr, String sparentFolderPath, String FullServerName, boolean isRecural);
	private static native boolean releaseResources(long ptr);
	private static native boolean closeUserMailBox(long userPtr);
	
	public native void restoreMessage(long lsession, long MdbPTr,  String userName, long lpmailboxptr, String sParentFolderPath, String sFilePath);
	public native void createFolder(long lsession, long MdbPTr,  String userName, long lpmailboxptr, String sPath, String sFolderName);
	public native boolean isFolderExist(long lsession, long MdbPTr,  String userName, long lpmailboxptr, String sPath);

	
	
	/**
	 * Converts both string IDs to PT_BINARY and compares them through the current session, so a
	 * session must already be loaded.
	 */
	public final boolean compareTwoEntryIDs(String entryID1, String entryID2){
		PT_BINARY pEntryID1 = new PT_BINARY (entryID1);
		PT_BINARY pEntryID2 = new PT_BINARY (entryID2);
		
		return compareEntryIDs(sessionPtr.getRef(), pEntryID1.getCB(), pEntryID1.getLPB(), pEntryID2.getCB(), pEntryID2.getLPB());
		
	}
	
	/**
	 * Order matters: the 64-bit check comes first, then the library load, then the native Exchange
	 * check, which needs the library, and logon last. Each failure throws its own exception type,
	 * so no instance is produced and mgr stays null.
	 */
	private MAPIExMessageBackupManager() throws MSExMessageExpt ,MSExMessageExpt$ExchangeFailLoadNativeDll, MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary
	{

		if(AppConfig.is64Bit)
			throw new MSExMessageExpt$ExchangeFailLoadNativeDll("Mail Level Backup does not support 64 bit Application");
		
		loadDLL();
		if (!bDllLoaded)
		{
				throw new MSExMessageExpt$UnableToLoadLibrary("UnableToLoadLibrary");

		}
		if (!MAPIExMessageBackupManager.isExchangeInstalled())
		{
				throw new MSExMessageExpt$ExchangeNotInstalled("MS Exchange not Found!");
		}
		loadSession();
	}
	
	
	/**
	 * Synchronized on the instance while the flag is static. Load errors are printed rather than
	 * thrown, which leaves bDllLoaded false so the constructor throws UnableToLoadLibrary.
	 */
	private final synchronized void loadDLL()
	{
		//Avoid reloading of dlls
		if (bDllLoaded)
		{
			return;
		}
		
		try 
		{	
			//load dll
			if (AppConfig.isNativeLoadEnabled)
			{

				System.loadLibrary( JNI_LIBRARY );
				bDllLoaded = true;
			}
		}
		catch (java.lang.SecurityException e) 
		{	
			System.out.println("[MAPICaller]SecurityException");
		} 
		catch (UnsatisfiedLinkError e) 
		{
			System.out.println("[MAPICaller]UnsatisfiedLinkError");
		}
	}
	
	private final synchronized void loadSession(String profileName, String password) throws MSExMessageExpt
	{
		// MAPI is initialized at most once per bInitialized cycle; the logon, store and user-list
		// steps below run only while isSession is false.
		if (!bInitialized)
		{
			bInitialized = initialize();
		}
		
		if (!bInitialized)
			throw new MSExMessageExpt("Fail to initial MAPI");
		
		if(!isSession){

			if( sessionPtr == null)
			{

				// The session is opened before the stores because both store calls take its
				// handle.
				sessionPtr = logonSession(profileName, password);
				isSession = true;
			}
	    	if(sessionPtr != null)
				isSession = true;
	    	

			// The user list is read right after the private store opens, since listUser needs
			// mdbPtr.
			if (mdbPtr == null)
			{
				//load the mdb path
				mdbPtr = getExchangePrivateStore(sessionPtr.getRef());
				listUsers();
			}

			if (publicPtr == null)
			{
				publicPtr =  getExchangePublicStore(sessionPtr.getRef());
			}
		}
		
	}

	private final synchronized void loadSession() throws MSExMessageExpt
	{
		// Logs on with a fixed profile name and the upper-cased application user name as the
		// password argument.
		loadSession("Online Backup Manager", AppConfig.getUserName().toUpperCase());
	}
		
	public final static synchronized void releaseSession(){


		try
		{
			// Like refreshSession, but the session is freed only while the singleton exists; the
			// stores are released before the session. MAPI itself is always shut down in the finally
			// block, even if an earlier step throws, and the singleton is dropped.
			if (isSession)
			{
				if( MAPI_DEBUG )
					System.out.println(DateUtil.getCurrentDateTime() + "[MAPIEXMessageBackupManager.releaseSession] :isSession");
				
				if (mgr != null){
					
					// Cached mailbox handles are closed and the cache emptied before the stores
					// go, so a later getUserMailboxPtr reopens them against the new session.
					closeAllUserMailbox();
					releaseStores();
					if(releaseResources(sessionPtr.getRef())){
						if( MAPI_DEBUG )
							System.out.println(DateUtil.getCurrentDateTime() + "[MAPIEXMessageBackupManager.releaseSession] Release Session");

						// sessionPtr is cleared only when the native release reports success, but
						// isSession is reset either way.
						sessionPtr = null;
					}
	
					isSession = false;
				}
			}
			else
			{
				if(sessionPtr != null){
					if( MAPI_DEBUG )
						System.out.println(DateUtil.getCurrentDateTime() + "[MAPIEXMessageBackupManager.releaseSession] Release Session");
					
					releaseStores();
					sessionPtr.release();
					sessionPtr = null;
				}
			}
		}
		finally
		{
			if (bInitialized)
			{
				if( MAPI_DEBUG )
					System.out.println(DateUtil.getCurrentDateTime() + "[MAPIEXMessageBackupManager.releaseSession] Release MAPI");

				releaseMAPI();
				bInitialized = false;
			}
			// Clearing mgr makes the next getInstance run the constructor again, which reloads
			// MAPI and logs on.
			mgr = null;
		}

	}

	/**
	 * Releases each store that is open and nulls the field, which lets list, getInstance and
	 * loadSession reopen it later.
	 */
	private static void releaseStores()
	{
		if( mdbPtr != null )
		{
			mdbPtr.release();
			mdbPtr = null;
		}
		if( publicPtr != null )
		{
			publicPtr.release();
			publicPtr = null;
		}
	}

	/**
	 * Reset the session to refresh entry ID.
	 * @throws MSExMessageExpt
	 */
	public final synchronized void refreshSession() throws MSExMessageExpt, InterruptedException
	{
		// Tears down as releaseSession does but keeps mgr. bInitialized is left set, so
		// loadSession at the end skips initialize and only logs on again and reopens the stores
		// and user list.
		closeAllUserMailbox();

		releaseStores();
		
		if (isSession)
		{
			if( releaseResources(sessionPtr.getRef()) )
			{
				sessionPtr = null;
			}

			isSession = false;
		}	
		else
		{
			if( sessionPtr != null )
			{
				sessionPtr.release();
				sessionPtr = null;
			}
		}
		
		releaseMAPI();
		// Fixed pauses of 3 s and 1 s separate MAPI shutdown, the direct initialize call and the
		// new logon; the initialize result is not checked here.
		Thread.sleep(3000);
		
		initialize();
		Thread.sleep(1000);
		
		loadSession();
	}
	
	public final synchronized void saveToMessage(long lsession, long MdbPTr,  String serverName,String userName, String sFolderPath, PT_BINARY sMessage, String fileName) throws MSExMessageExpt
	{
		// The handle comes from the per-user cache; -1 means the mailbox could not be opened and
		// becomes an exception.
		long mailboxPtr = getUserMailboxPtr(serverName,userName);
		
		if (mailboxPtr != -1){
			saveToMessage(lsession, MdbPTr, userName, mailboxPtr, removePrefixToValidPath(sFolderPath), sMessage.getCB(), sMessage.getLPB(), fileName);	
		}
		else{
			throw new MSExMessageExpt("User not find " + userName );
		}
	}
	
	public final synchronized void savePublicToMessage(long lsession, long MdbPTr,  String serverName, String sFolderPath, PT_BINARY sMessage, String fileName)
	{
		// The public store is addressed with an empty user name and mailbox handle 0, as the other
		// public-store calls here do.
		saveToMessage(lsession, MdbPTr, "", 0, removePrefixToValidPath(sFolderPath), sMessage.getCB(), sMessage.getLPB(), fileName);		
	}

	
	/**
	 * Save the message with the given entry ID in the folder path to a file
	 * @param sFolderPath
	 * @param entryID
	 * @param fileName
	 * @throws MSExMessageExpt
	 */
	public final synchronized void saveToMessage(String sFolderPath, PT_BINARY entryID, String fileName) throws MSExMessageExpt
	{
		// The path needs at least two segments; for "Mailbox Store" the third segment is the
		// encoded user name, decoded with StringCodec. The full display path is passed on and
		// converted to a store path further down.
		String[] path = StringUtil.splitString(sFolderPath,"\\");
		
		if(path.length > 1){
			
			if("Mailbox Store".equals(path[1])){	
				saveToMessage(sessionPtr.getRef(), mdbPtr.getRef(), path[0], new String(StringCodec.decode(path[2])), sFolderPath, entryID, fileName);
			}
			else if("Public Folder Store".equals(path[1])){
				savePublicToMessage(sessionPtr.getRef(), publicPtr.getRef(), path[0], sFolderPath, entryID, fileName);
			}
			else{
				throw new MSExMessageExpt("[MAPIExMessageBackupManager] invalid path syntax");
			}
		}	
		else{
			throw new MSExMessageExpt("[MAPIExMessageBackupManager] invalid path syntax");
		}

	}
	
	public final String saveToMessage(String sFolderPath, PT_BINARY entryID, String sParentPath, String fileName) throws MSExMessageExpt
	{

		// The length check uses the raw name while the cut applies to the encoded name, so only
		// raw names over 128 characters are trimmed, down to 127 encoded characters. The result is
		// parent + "\" + encoded name + ".msg".
		String encodedName = StringCodec.encode(fileName);

		//truncate the file name length according to 128
		if( fileName.length() > MAX_FILENAME_LEN )
			encodedName = encodedName.substring(0, MAX_FILENAME_LEN - 1);
		
		String filePath = sParentPath + "\\"+ encodedName + ".msg";
		saveToMessage(sFolderPath, entryID, filePath);

		return filePath;
	}
	
	
	/**
	 * Same as above, with the entry ID given as a string
	 * @param sFolderPath
	 * @param entryID
	 * @param sParentPath
	 * @param fileName
	 * @return the path of the saved file
	 * @throws MSExMessageExpt
	 */
	public final String saveToMessage(String sFolderPath, String entryID, String sParentPath, String fileName) throws MSExMessageExpt
	{
		// The string entry ID is converted with PT_BINARY before delegating.
		return saveToMessage(sFolderPath, new PT_BINARY(entryID), sParentPath, fileName);
	}
	

	/**
	 * Save the email and return a local copy file object
	 * @param sDestFolderPath
	 * @return
	 * @throws MSExMessageExpt
	 */
	public final File getMailLocalCopyFile(String sDestFolderPath, String sFolderDisplayPath, String entryID, String fileName) throws MSExMessageExpt
	{
		// The local directory is the destination root joined with the translated display path, and
		// it is created if absent. The name is truncated but not encoded and gets no extension,
		// unlike the string-returning saveToMessage.
		sDestFolderPath = translatePath(sDestFolderPath, MAPINodes.getDisplayPath(sFolderDisplayPath));
		
		File dirFolder = new File(sDestFolderPath);
		if (!dirFolder.exists())
			dirFolder.mkdirs();

		//truncate the file name length according to 128
		if( fileName.length() > MAX_FILENAME_LEN )
			fileName = fileName.substring(0, MAX_FILENAME_LEN - 1);
		
		fileName = sDestFolderPath + File.separator + fileName;

		saveToMessage(sFolderDisplayPath, new PT_BINARY(entryID), fileName);
		
		return new File(fileName);
	}
	
	public final synchronized void restoreMessage(String sDestFolderPath, String sFolderName)
	{
		// Checked failures are rethrown undeclared through sneakyThrow. A session handle of 0
		// makes this a no-op, and any store type other than "Public Folder Store" is treated as a
		// user mailbox.
		try{
			if( MAPI_DEBUG )
				System.out.println("[restoreMessage] Start");
			long lsession = sessionPtr.getRef();
			if( MAPI_DEBUG )
				System.out.println("lsession: " +  lsession);
			if(lsession != 0){
				
				String sValidPath = removePrefixToValidPath(sDestFolderPath);
	
				String[]  path = StringUtil.splitString(sDestFolderPath,"\\");
				
				if (path.length >=3){
			
					String serverName = path[0];
					String type = path[1];
					
					// The whole destination folder chain is created before sFolderName is restored
					// into it.
					mkdirs(sDestFolderPath);
					
					if( type.equals("Public Folder Store")){					
						restoreMessage(lsession, publicPtr.getRef(), "", 0, sValidPath, sFolderName);
					}				
					else{
	
						String userName = new String(StringCodec.decode(path[2]));
						long mailboxPtr = getUserMailboxPtr(serverName,userName);
	
						if(mailboxPtr != -1)
							restoreMessage(lsession, mdbPtr.getRef(), userName, mailboxPtr, sValidPath, sFolderName);
						else
							throw new Exception("User not find " + userName );
					}
				}
				else{
					throw new Exception(" Cannot create " + sValidPath);

				}
			}
	
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}
	
	
	/**
	 * Not synchronized. The first call constructs the manager and logs on; later calls only reopen
	 * a store handle that is null, using the existing session.
	 */
	public final static MAPIExMessageBackupManager getInstance() throws MSExMessageExpt, MSExMessageExpt$ExchangeFailLoadNativeDll, MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary
	{
		if (mgr==null)
		{
			mgr = new MAPIExMessageBackupManager();

		}
		else
		{			
			if (mdbPtr == null)
			{
				//load the mdb path
				mdbPtr = mgr.getExchangePrivateStore(sessionPtr.getRef());
			}

			if (publicPtr == null)
			{
				publicPtr =  mgr.getExchangePublicStore(sessionPtr.getRef());
			}
		}
		
		return mgr;
	}
	
	//the format of the user defined path is as follow:
	//"Servername\Public Folder Store" or "Servername\Mailbox Store"
	//return valid path according to mapi
	private final String removePrefixToValidPath(String input)
	{
		// Worked cases: "S\Public Folder Store" gives "IPM_SUBTREE"; "S\Public Folder Store\A\B"
		// drops two leading segments to give "IPM_SUBTREE\A\B"; "S\Mailbox Store\U" gives
		// "@PR_IPM_SUBTREE_ENTRYID"; "S\Mailbox Store\U\Inbox\X" drops three to give
		// "@PR_IPM_SUBTREE_ENTRYID\Inbox\X". Anything else, including "S\Mailbox Store", is
		// returned unchanged.
		String path[]  = StringUtil.splitString(input,"\\");
		if (path.length > 1)
		{
			if("Public Folder Store".equals(path[1]))
			{
				//This is valid for mapi.  
				if (path.length == 2)
				{
					//return IPM subtree
					return "IPM_SUBTREE"; 
				}
				int firstIndex = input.indexOf("\\");
				String validPath = input.substring(firstIndex+1,input.length());
				firstIndex = validPath.indexOf("\\");
				validPath = validPath.substring(firstIndex+1,validPath.length());
	
				return "IPM_SUBTREE\\"+validPath;
			}
			else if ("Mailbox Store".equals(path[1]))
			{	
				if (path.length == 3)
				{
					//return IPM subtree entryID
					return "@PR_IPM_SUBTREE_ENTRYID"; 
				}
				else if (path.length  > 3)//third level
				{
					int firstIndex = input.indexOf("\\");
					String validPath = input.substring(firstIndex+1,input.length());
					firstIndex = validPath.indexOf("\\");
					validPath = validPath.substring(firstIndex+1,validPath.length());
					firstIndex = validPath.indexOf("\\");
								
					validPath = validPath.substring(firstIndex+1,validPath.length());
					return "@PR_IPM_SUBTREE_ENTRYID\\"+validPath; 
				}
			}
		}
		return input;
	}
	
	
	public final boolean isMessageExist(String sSourceFolderPath,  String entryID)
	{
		// Expects at least server and store type, plus the encoded user for mailbox paths. An
		// unknown type or a mailbox that cannot be opened yields false.
		String[]  path = StringUtil.splitString(sSourceFolderPath, "\\");
		//Servername\PublicFolderStore
		String serverName = path[0];
		String type = path[1];
		
		PT_BINARY binEntryID = new PT_BINARY(entryID);

			
		if(type.equals("Public Folder Store"))
			return isMAPIMessageObjectExist(sessionPtr.getRef(), publicPtr.getRef(), "", 0, removePrefixToValidPath(sSourceFolderPath), binEntryID.getCB(), binEntryID.getLPB(),true);
		else if(type.equals("Mailbox Store"))
		{
			String userName = new String(StringCodec.decode(path[2]));
			// The second getUserMailboxPtr call is served from the cache filled by the first.
			if(getUserMailboxPtr(serverName, userName) != -1)
				return isMAPIMessageObjectExist(sessionPtr.getRef(), mdbPtr.getRef(), userName, getUserMailboxPtr(serverName, userName), removePrefixToValidPath(sSourceFolderPath), binEntryID.getCB(), binEntryID.getLPB(), false);
		}
		
		return false;
	}

	public final synchronized MAPINodes list(String parentFolderPath) throws MSExMessageExpt
	{
		// The path depth decides what is returned: "" gives one server node, one segment gives the
		// store-type nodes, and two segments give the public store's top folders or one node per
		// known user. Deeper paths list that folder's contents.
		MAPINodes folderList = new MAPINodes();
		if( MAPI_DEBUG )
		{
			System.out.println("List: " + parentFolderPath );
			System.out.println("Public Store ptr " + publicPtr );
			System.out.println("Private Store ptr " + mdbPtr );
		}

		// A store released earlier is reopened before listing.
		if (mdbPtr == null)
		{
			//load the mdb path
			mdbPtr = getExchangePrivateStore(sessionPtr.getRef());
		}

		if (publicPtr == null)
		{
			publicPtr =  getExchangePublicStore(sessionPtr.getRef());
		}
		
		if (parentFolderPath.equals(""))
		{
			
			//listServer
			String serverName = getServerName(sessionPtr.getRef());
			folderList.addMAPINode(serverName, serverName, "SERVER_TYPE", true);
			return folderList;
		}else{

			
			String[] nodePath = StringUtil.splitString(parentFolderPath,"\\");
			
			if (nodePath.length == 1)
			{
				folderList.addMAPITypeNode(nodePath[0]);
				return folderList;
			}
			else {
				
				String serverName = nodePath[0];
				String type = nodePath[1];
				
				if(type.equals("Public Folder Store")){							
					if (nodePath.length == 2) 
					{	
					listPublicFolder(folderList, sessionPtr.getRef(), publicPtr.getRef(), "", serverName, false);

					}else
					{
						//list the subf folder
						String sValidPath = removePrefixToValidPath(parentFolderPath);
						
						if( MAPI_DEBUG )
							System.out.println("sValidPath: " + sValidPath);
						
						// With three segments, e.g. "S\Public Folder Store\A", the flag is false;
						// any deeper path passes true.
						listPublicFolder(folderList, sessionPtr.getRef(), publicPtr.getRef(), sValidPath, serverName, nodePath.length == 3 ? false:true);

					}
				}
				else if(type.equals("Mailbox Store")){

					// loadSession reopens the private store only while isSession is false.
					if (mdbPtr == null)
					{
						//load the mdb path
						loadSession();
					}
					
					if(nodePath.length == 2){

						// Users come from hmUser, so this level is empty until the native user
						// listing has filled it.
						Set userList = hmUser.entrySet();
						
						for (Iterator i = userList.iterator(); i.hasNext();)
						{						
							Map.Entry entry = (Map.Entry) i.next();
							 String userDN = (String) entry.getKey();
							 folderList.addMAPIUserNode(serverName, (String) entry.getValue(), "USER_TYPE", userDN);
						}
						return folderList;
					}
					else if(nodePath.length == 3){
						if( MAPI_DEBUG )
							System.out.println("Level 3 Private Store");
						String userName = new String(StringCodec.decode(nodePath[2]));
						long lpPTr = getUserMailboxPtr(serverName,userName);
						if (lpPTr != -1)
							{
							listFolder(folderList, sessionPtr.getRef(), mdbPtr.getRef(), "", userName, lpPTr, serverName, false);
						}
					}
					else{

						String userName = new String(StringCodec.decode(nodePath[2]));
						
						//list the subf folder
						String sValidPath = removePrefixToValidPath(parentFolderPath);
						
						if( MAPI_DEBUG )
							System.out.println("sValidPath: " + sValidPath);

						long lpPTr = getUserMailboxPtr(serverName,userName);
						if (lpPTr != -1)
							listFolder(folderList, sessionPtr.getRef(), mdbPtr.getRef(), sValidPath, userName, lpPTr, serverName, nodePath.length == 4 ? false:true);
					}	
				}
			}
		}
		
		return folderList;
	}

	//mapi path
	//servername\folderPath
	
	public final boolean isFolderExist(String sDestFolderPath) throws MSExMessageExpt, MSExMessageExpt$UserNotFoundExpt
	{
		// One segment must match the session's server name or an exception is thrown, and two
		// segments are accepted without a check. With three segments a mailbox user is checked
		// with isUserExist and throws UserNotFoundExpt when absent. Deeper mailbox paths give
		// false when the mailbox cannot be opened.
		String[] nodePath = StringUtil.splitString(sDestFolderPath,"\\");
		if (nodePath.length == 1){

			if(nodePath[0].equals(getServerName(sessionPtr.getRef())))
				return true;
			else
				throw new MSExMessageExpt("Server Not Found");
			
		}
		else if(nodePath.length == 2){
			return true;
		}
		else if(nodePath.length == 3)
		{
			String serverName = nodePath[0];
			String type = nodePath[1];
			
			if(type.equals("Public Folder Store")){							

				sDestFolderPath = removePrefixToValidPath(sDestFolderPath);
				return isFolderExist(sessionPtr.getRef(), publicPtr.getRef(), "", 0,sDestFolderPath);
			}
			else if(type.equals("Mailbox Store")){

				String userName = new String(StringCodec.decode(nodePath[2]));
				
				if(isUserExist(sessionPtr.getRef(), mdbPtr.getRef(), serverName,userName))
					return true;
				else
					throw new MSExMessageExpt$UserNotFoundExpt();
			}	
		}else{
			String serverName = nodePath[0];
			String type = nodePath[1];
			
			if(type.equals("Public Folder Store")){							

				sDestFolderPath = removePrefixToValidPath(sDestFolderPath);
				return isFolderExist(sessionPtr.getRef(), publicPtr.getRef(), "", 0,sDestFolderPath);
			}
			else if(type.equals("Mailbox Store")){

				String userName = new String(StringCodec.decode(nodePath[2]));
				
				sDestFolderPath = removePrefixToValidPath(sDestFolderPath);
				long mailboxPtr = getUserMailboxPtr(serverName,userName);
				if(mailboxPtr != -1)
					return isFolderExist(sessionPtr.getRef(), mdbPtr.getRef(), userName, mailboxPtr, sDestFolderPath);
			}	
		}
		return false;
	}
	
	//mapi path
	//servername\folderPath

	public final void createFolder(String sDestFolderPath, String sFolderName){
		// Creates one folder, sFolderName, under an existing parent. A three-segment mailbox path
		// uses "\@PR_IPM_SUBTREE_ENTRYID" with a leading backslash as the parent. Unknown store
		// types do nothing, and fewer than three segments throw.
		try{
			
		
			String[] path = StringUtil.splitString(sDestFolderPath,"\\");
			
			if (path.length >=3){
			
				String serverName = path[0];
				String type = path[1];
				
				 if( type.equals("Public Folder Store")){							
					 sDestFolderPath = removePrefixToValidPath(sDestFolderPath);
					 createFolder(sessionPtr.getRef(), publicPtr.getRef(), "", 0 , sDestFolderPath, sFolderName);
				}
				else if( type.equals("Mailbox Store")){
					String userName = new String(StringCodec.decode(path[2]));
		
					long mailboxPtr;
					if (path.length == 3)
					{
						mailboxPtr = getUserMailboxPtr(serverName,userName);
						if( mailboxPtr != -1 )
							createFolder(sessionPtr.getRef(), mdbPtr.getRef(), userName, mailboxPtr , "\\@PR_IPM_SUBTREE_ENTRYID" , sFolderName);
						else
							throw new MSExMessageExpt("User not find " + userName );
					}
					else
					{
						mailboxPtr = getUserMailboxPtr(serverName,userName);
						if( mailboxPtr != -1 )
						{
							sDestFolderPath = removePrefixToValidPath(sDestFolderPath);
							createFolder(sessionPtr.getRef(), mdbPtr.getRef(), userName, mailboxPtr, sDestFolderPath, sFolderName);
						}
						else
							throw new MSExMessageExpt("User not find " + userName );
					}
	
				}
			}
			else{
				
				throw new Exception(" Cannot create " + sFolderName);
			}
		}

		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}
	

	
	public final String BuildFileName(String dbPath, String displayPath, String fileName, boolean isZIP)
	{
	   // Example: fileName " Re a.b " trims to "Re a.b", then dots become underscores to give "Re
	   // a_b". If "Re a_b.msg" and "Re a_b_1.msg" already exist, the probe stops at 2 and "...\Re
	   // a_b_2.msg" is returned. A blank name becomes "No Subject".
	   String strZipExt = ".zip";
	   // The truncation runs before trim, so a padded name can end up shorter than 127 characters.
	   if( fileName.length() > MAX_FILENAME_LEN )
		   fileName = fileName.substring(0, MAX_FILENAME_LEN - 1 );
		   
	   String msgFile = fileName.trim();
	   
	   if( "".equals(msgFile) )
			msgFile = "No Subject";
	   
		
		String tempDestFolderPath = translatePath(dbPath, MAPINodes.getDisplayPath(displayPath));
	
		File dirFolder = new File(tempDestFolderPath);
		if (!dirFolder.exists())
			dirFolder.mkdirs();
		
		//prevent accidental extension change, no need translate back when retrieved 
		msgFile = msgFile.replace('.', '_');
		
		int multipleOccurance = 0;
		tempDestFolderPath +=  File.separator + msgFile;
		
		File file = null;
		while (true){
			String candidatePath = tempDestFolderPath;
			if (multipleOccurance != 0)
				candidatePath += "_" + multipleOccurance;

			// isZIP only changes which file is probed for a clash; the returned path always ends
			// in ".msg" without ".zip".
			if (isZIP)
			{
				file = new File(candidatePath +".msg" + strZipExt);
			}
			else
			{
				file = new File(candidatePath +".msg" );
			}
			
			if (file.exists()){
				multipleOccurance++;
			}
			else{
				break;
			}
		}
		
		//treat for multiple occurance
		if (multipleOccurance != 0)
		{
			tempDestFolderPath +="_" + multipleOccurance;
			
		}
		
		
		tempDestFolderPath +=".msg";
		
	
		return tempDestFolderPath;
	}

	
	public final static String translatePath(String dbPath, String displayPath)
	{
		// Example with "\" as separator: dbPath "C:\bak" and displayPath "\\host\a:b" become
		// "\\host\a_b", then "__\host\a_b", and finally "C:\bak\__\host\a_b". A trailing separator
		// on dbPath is not doubled.
		File f = new File(dbPath);
		
		//we convert \\\\host\\user1 to \\__\\host\\user1
		//if we get \\\\ at the beginning, then change \\ to \\__\\
		//follow the format of local disk file selection
		//to follow windows format = : is reserved
		String tempDestFolderPath = StringUtil.replaceString(displayPath, ":", "_");
		
		if (tempDestFolderPath.startsWith("\\\\"))
			tempDestFolderPath = "__" + File.separator +tempDestFolderPath.substring(2);
		
		String tempStr;
		if (dbPath.endsWith(File.separator))
			tempStr = dbPath;
		else
			tempStr = dbPath + File.separator;
	
		return tempStr + tempDestFolderPath;
	}

	public final boolean isUserExist(String userDisplayPath){
		
		// Expects server\store\encoded user; checking a user also opens and caches that user's
		// mailbox handle.
		String[] path = StringUtil.splitString(userDisplayPath,"\\");
		
		//Servername\MailboxStore\Username
		String serverName = path[0];
		// The user segment is decoded before use.
		String userName = new String(StringCodec.decode(path[2]));
		 	
		if(getUserMailboxPtr(serverName, userName) != -1)
			return true;
		else
			return false;
		
	}
	/**
	 * Populate the HashMap for the userlist and display name
	 *
	 */
	public final synchronized void listUsers()
	{
		// Needs a loaded session and private store; the session's own server name is passed to the
		// native listing.
		String serverName = getServerName(sessionPtr.getRef());
		listUser(sessionPtr.getRef(),  mdbPtr.getRef(), serverName);
	}
	public final void addMAPIUser(String userDN, String displayName)
	{
		// Keys are upper-cased, so lookups must use upper-case DNs. Entries whose DN contains
		// "CN=CONFIGURATION" are skipped, and a repeated DN overwrites the earlier display name.
		String key = userDN.toUpperCase();
		
		if (key.indexOf("CN=CONFIGURATION") == -1)
		{
			hmUser.put(key, displayName);
		}
		
	}
	
	/**
	 * Builds the same user nodes that list returns for a two-segment mailbox path, but tagged with
	 * the session's server name; an empty user map gives an empty list.
	 */
	public final synchronized MAPINodes getAllUsers(){
		
		MAPINodes folderList = new MAPINodes();
		String serverName = getServerName(sessionPtr.getRef());
		
		Set userList = hmUser.entrySet();
		
		for (Iterator i = userList.iterator(); i.hasNext();)
		{						
			Map.Entry entry = (Map.Entry) i.next();
			 String userDN = (String) entry.getKey();
			 folderList.addMAPIUserNode(serverName, (String) entry.getValue(), "USER_TYPE", userDN);
		}
		
		return folderList;
	}

	
	/**
	 * Get the Message store for the user
	 * @param userName
	 */
	public final synchronized long getUserMailboxPtr(String fullServerName,String userName){
		
		// An empty user name means the public store and returns -1 without touching the cache.
		// Otherwise a cache miss opens the mailbox and caches the result even when it is -1.
		long mailboxPtr;
		if (!"".equals(userName)) //the user is not a public store
		{
			if (hmMailBoxPtr.containsKey(userName)){
				mailboxPtr = ((Long) hmMailBoxPtr.get(userName)).longValue();
			}
			else{
				try {
					mailboxPtr = openUserMailbox(sessionPtr.getRef(), mdbPtr.getRef(), fullServerName, userName);
				} catch (MSExMessageExpt e) {
					mailboxPtr = -1;
				}
				hmMailBoxPtr.put(userName, new Long(mailboxPtr));
			}
			
		}else{
			mailboxPtr = -1;

		}
		if( MAPI_DEBUG )
			System.out.println("ADD userptr: " + userName + "-" + mailboxPtr);
		return mailboxPtr;
	}
	
	/**
	 * Static so the static releaseSession can call it. Every cached value is passed to
	 * closeUserMailBox, including -1 entries, before the map is cleared.
	 */
	public final static void closeAllUserMailbox(){

		long mailboxPtr;
		String key;
		Set mailboxList = hmMailBoxPtr.entrySet();
		
		for (Iterator i = mailboxList.iterator(); i.hasNext();){						
			Map.Entry entry = (Map.Entry) i.next();

			mailboxPtr =  ((Long)entry.getValue()).longValue();
			if( MAPI_DEBUG )
			{
				key = (String) entry.getKey();
				System.out.println("Close userptr: " + key + "-" + mailboxPtr);
			}
			closeUserMailBox(mailboxPtr);
		}
		
		hmMailBoxPtr.clear();
	}
	
	/**
	 * Manual run: gets the instance, lists a fixed mailbox folder and up to four levels beneath it
	 * while printing paths and mail details, then releases the session.
	 */
	public static final void main(String[] args)
	{
		String entryID = "";
		
		
		entryID= "SYSTEMMAILBOX{227BBF3F-49AD-4E90-B3A2-C4ADEA8F30DD}";
		
		System.out.println("Start");
		
		try {
			int count = 0;
			MAPIExMessageBackupManager mgr = null;
			mgr = MAPIExMessageBackupManager.getInstance();

			System.out.println("Test1");
			mgr.loadSession();
			System.out.println("Test2");

			//Show Mailbox Store
			Vector nodeList2 = mgr.list("testserver.example\\Mailbox Store\\%2fO%3dEXAMPLE%2dORG%2fOU%3dFIRST+ADMINISTRATIVE+GROUP%2fCN%3dRECIPIENTS%2fCN%3dEUSER\\Inbox\\testing");
			for (int i = 0 ; i< nodeList2.size(); i++)
			{
				MAPINodes$MAPINode mapiNode2 = (MAPINodes$MAPINode) nodeList2.elementAt(i);
				
				Vector nodeList3 = mgr.list(mapiNode2.getPath());
				
				System.out.println(" Path: " + mapiNode2.getPath());
				if ( mapiNode2 instanceof MAPINodes$MAPIMailNode)
				{
					
					MAPINodes$MAPIMailNode mapiMailNode = (MAPINodes$MAPIMailNode)mapiNode2;
					System.out.println("Path: " + mapiMailNode.getPath());
				}
				
				//Show Private Store,  Public Store
				for ( int j = 0 ; j < nodeList3.size() ; j++)
				{
					MAPINodes$MAPINode mapiNode3 = (MAPINodes$MAPINode) nodeList3.elementAt(j);
					
					System.out.println(" type node: " +mapiNode3.getPath());
					if ( mapiNode3 instanceof MAPINodes$MAPIMailNode)
					{
						MAPINodes$MAPIMailNode mapiMailNode = (MAPINodes$MAPIMailNode)mapiNode3;
						System.out.println("[Show]Server: " +mapiMailNode.getServerName() + " userDN: " +mapiMailNode.getUserDN() + " subject: " +mapiMailNode.getSubject());
					}	
					
					Vector nodeList4 = mgr.list(mapiNode3.getPath());
					
					//Show Inbox... folder
					for (int k = 0 ; k < nodeList4.size() ; k++)
					{
						MAPINodes$MAPINode mapiNode4 = (MAPINodes$MAPINode) nodeList4.elementAt(k);
						System.out.println(" first level folder: " +mapiNode4.getPath());
						
						Vector nodeList5 = mgr.list(mapiNode4.getPath());
						
						//Show sub folder
						for (int l = 0 ; l < nodeList5.size() ; l++)
						{
							
							MAPINodes$MAPINode mapiNode5 = (MAPINodes$MAPINode) nodeList5.elementAt(l);
							System.out.println("second level folder: " +mapiNode5.getPath());
							
							if ( mapiNode5 instanceof MAPINodes$MAPIMailNode)
							{
								MAPINodes$MAPIMailNode mapiMailNode = (MAPINodes$MAPIMailNode)mapiNode5;
								System.out.println("[mapiNode4]Server: " +mapiMailNode.getServerName() + " ID: " +mapiMailNode.getEntryID());
							}
							//recursive
							if (mapiNode5.isDir())
							{
								Vector nodeList6 = mgr.list(mapiNode5.getPath());
								for (int m = 0; m < nodeList6.size() ; m++)
								{
									MAPINodes$MAPINode mapiNode6 = (MAPINodes$MAPINode) nodeList6.elementAt(m);
									if ( mapiNode6 instanceof MAPINodes$MAPIMailNode)
									{
										MAPINodes$MAPIMailNode mapiMailNode = (MAPINodes$MAPIMailNode)mapiNode6;
										System.out.println("[mapiNode5]Server: " +mapiMailNode.getServerName() + " ID: " +mapiMailNode.getEntryID());
										count++;
									}
								}
							}
								
						}
					}
				}
			}
			
			// Releasing here also resets mgr, so a later getInstance would log on again.
			mgr.releaseSession();
		} 
		catch (Exception e1) {
			System.out.println(e1.getMessage());
		}
		System.out.println("End");

	}
	
	public static final String getDisplayName(String sDistinguishedName){
		
		// The decoded DN is the lookup key; when it is absent, the fallback is given the original
		// still-encoded argument.
		String distinguishedName = new String(StringCodec.decode(sDistinguishedName));
		
		if(hmUser.containsKey(distinguishedName)){

			String displayName = (String)hmUser.get(new String(StringCodec.decode(distinguishedName)));
			return displayName;
		}
		return MAPINodes.getUserDisplayName(sDistinguishedName);
	}

	/**
	 * Creates each missing folder along the path one level at a time, each under the previous
	 * level, so parents always exist before children. A session handle of 0 does nothing.
	 */
	public final synchronized void mkdirs(String sDestFolderPath)
	{
		try{
			
			long lsession = sessionPtr.getRef();
			if(lsession != 0){

				//handle building path
				if( MAPI_DEBUG )
					System.out.println("mkdirs " + sDestFolderPath);
		
				String sValidPath = removePrefixToValidPath(sDestFolderPath);
				
				String[]  path = StringUtil.splitString(sDestFolderPath,"\\");		
				
				if (path.length >= 3 ){
					
					String serverName = path[0];
					
					String type = path[1];
					if( MAPI_DEBUG )
						System.out.println("[restoration process] sValidPath " + sValidPath + " sDestFolderPath " + sDestFolderPath);
					
					if( !type.equals("Public Folder Store")){
						String sDestPath = "@PR_IPM_SUBTREE_ENTRYID";
						String sTempDestPath = sDestPath;
	
						// A three-segment mailbox path names the mailbox root, which always
						// exists.
						if( path.length == 3 ){
							//do nothing on top level
							return;
						}else
						{
							String userName = new String(StringCodec.decode(path[2]));
							long mailboxPtr;
							sTempDestPath = sDestPath;

							if((mailboxPtr = getUserMailboxPtr(serverName,userName)) != -1){
								// Example: for "S\Mailbox Store\U\A\B",
								// "@PR_IPM_SUBTREE_ENTRYID\A" is checked and, if missing, A is
								// created under the root. Then "...\A\B" is checked and B is
								// created under "...\A".
								for ( int i = 3; i < path.length ; i++)
								{
	
						    		//must be start with a root has been declared
									sTempDestPath = sTempDestPath + "\\"+ path[i];
									if( MAPI_DEBUG )
										System.out.println("sTempPath= " + sTempDestPath + ", sBuildPath= " + sDestPath );								
		
									if( !isFolderExist(lsession,mdbPtr.getRef(), userName, mailboxPtr, sTempDestPath))
									{
										
										if( MAPI_DEBUG )
										{
											System.out.println("BuildPath: " + sDestPath + " Foldername: " +  path[i]);
										}
										createFolder(lsession,mdbPtr.getRef(), userName, mailboxPtr, sDestPath, path[i]);

										if( MAPI_DEBUG )
											System.out.println("Building sDestPath: " + sDestPath);

										sDestPath = sTempDestPath;
									}
									else
									{
										sDestPath = sTempDestPath;
									}
								}
							}
							else{
								throw new Exception( "User not find " + userName );
							}
						}
					}
					else
					{
						// For public folders the full path is checked once and the walk from
						// "IPM_SUBTREE" starts only when it is missing; segments start at index 2
						// because there is no user segment.
						if( !isFolderExist(lsession, publicPtr.getRef(), "", 0, sValidPath)){
							
							String sDestPath = "IPM_SUBTREE";
							String sTempDestPath = sDestPath;
							
							for(int i = 2; i < path.length ; i++)
							{
	
					    		//must be start with a root has been declared
								sTempDestPath = sTempDestPath + "\\"+ path[i];
	
								if( !isFolderExist(lsession, publicPtr.getRef(), "", 0, sTempDestPath))
								{
									createFolder(lsession, publicPtr.getRef(), "", 0, sDestPath, path[i]);
									
									sDestPath = sTempDestPath;
								}
								else
								{
									sDestPath = sTempDestPath;
								}
							}
						}
					}
				}
				else{
					throw new Exception(" Cannot create " + sValidPath);
				}
			}
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	//rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so the original throwable leaves unchanged whether checked or
		// not. The RuntimeException return type only lets callers write "throw sneakyThrow(e)";
		// the method never returns.
		throw (T) thrown;
	}
}
