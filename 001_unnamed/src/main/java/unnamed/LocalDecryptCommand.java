package unnamed;

import com.ixdaria.afc.microsoft.ExMessageNodes$ExMessageMailNode;
import com.ixdaria.afc.microsoft.ExMessageNodes$Node;
import com.ixdaria.afc.microsoft.ExMessageNodes;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExchangeMessageBackupEvent;
import com.ixdaria.afc.microsoft.MSExchangeMessageBackupManager;
import com.ixdaria.afc.util.nix.NixUtil;
import com.ixdaria.obc.core.ObcRes;

import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class LocalDecryptCommand
{
	/**
	 * Major and minor version numbers are compared numerically, so for example "10.10" counts as
	 * 10.2 or later.
	 */
	protected static boolean isMacOs10_2Plus = AppConfig.isMac && AppConfig.isOsVersionAtLeast(10, 2);
	
	protected static final ObcRes resources = AppContext.getResources();

	private final String userInterruptedMsg = resources.YP("USER_INTERRUPTED");

	private final String fileDecryptedMsg = resources.YP("DECRYPT_MGR_FILE_DECRYPTED");

	private static WindowsUtil windowsUtil = null;
	private static NixUtil nixUtil = null;
	private static MacUtil macUtil = null;

	protected static boolean isNix = (!AppConfig.isMac && !AppConfig.isWindows && !AppConfig.isNixUnsupported);
	 static {
		if (!AppConfig.isWindows) {
			if (!isMacOs10_2Plus)
			{
				if (!AppConfig.isNixUnsupported)
				nixUtil = NixUtil.getInstance();
			} else {
				macUtil = new MacUtil();
			}
		} else if (AppConfig.isWindowsNative) {
			windowsUtil = new WindowsUtil();
		}
	}
	
	private static final boolean isWinSecurityEnabled = AppConfig.isWinSecuritySupported;

	private static final boolean isWindows = System.getProperty("os.name").startsWith("Windows");
	
	private final String mergeDecryptMsg = resources.YP("MERGE_DECRYPT_FILE");

	private InterruptHandler eventHandler = new InterruptHandler(this, null);

	private File baseDir;

	private String basePath = "";

	public String encryptKey;

	private long timestamp = 0L;

	public int overwriteMode = -1;

	private boolean skipExisting;

	private Dialog parentDialog;

	protected EventDispatcher progressCallback;

	protected Object lock = null;
	boolean cancelled = false;

	private DeltaContext tracker = null;

	private ListenerRegistry eventSource = new ListenerRegistry();

	private AppEventListener listener = new ContextWrapper(this);

	public LocalDecryptCommand(String paramString, File paramFile, String paramString1, EventDispatcher paramEventDispatcher, boolean paramBoolean) {
		this(paramString, paramFile, paramString1, paramEventDispatcher, null, paramBoolean);
	}

	public LocalDecryptCommand(String paramString, File paramFile, String paramString1, EventDispatcher paramEventDispatcher, Dialog paramDialog, boolean paramBoolean) {
		this.baseDir = paramFile;
		this.encryptKey = paramString1;
		this.parentDialog = paramDialog;

		this.basePath = paramString;
		this.progressCallback = paramEventDispatcher;

		this.skipExisting = paramBoolean;
	}

	/**
	 * Restores every entry under the node, dispatching on the application name. Folders recurse
	 * through new DownloadSetTreeNode instances with the same parent and app name.
	 */
	public final void restoreTree(DownloadSetTreeNode paramDownloadSetTreeNode) throws com.ixdaria.afc.microsoft.MSExMessageExpt, com.ixdaria.afc.microsoft.MSExMessageExpt$ExchangeFailLoadNativeDll, com.ixdaria.afc.microsoft.MSExMessageExpt$ExchangeNotInstalled, com.ixdaria.afc.microsoft.MSExMessageExpt$UnableToLoadLibrary, com.ixdaria.afc.microsoft.MSExMessageExpt$UserNotFoundExpt,CancelledException
	{
		// The interrupt handler and listener are registered for the duration of the call and
		// removed in the finally block, including on cancellation.
		this.progressCallback.registerInterruptHandler(this.eventHandler);
		this.eventSource.addListener(this.listener);
		try
		{
			File localFile1;

			// Exchange entries of type "T" have their children restored recursively. Other entries
			// are restored as messages. Any exception propagates to the caller.
			if ("Microsoft Exchange Mail".equals(paramDownloadSetTreeNode.getAppName())) {
				MSExchangeMessageBackupEvent localMSExchangeMessageBackupEvent = new MSExchangeMessageBackupEvent();
				MSExchangeMessageBackupManager localMSExchangeMessageBackupManager = MSExchangeMessageBackupManager.getInstance(localMSExchangeMessageBackupEvent);
				try {
					Iterator localIterator1 = paramDownloadSetTreeNode.iterator();
					while (localIterator1.hasNext()) {
						DownloadNode localObject10 = (MailFolder)localIterator1.next();
						if ("T".equals(((DownloadNode)localObject10).getType())) {
							ArrayList localObject11 = ((DownloadNode)localObject10).getChildren();
							for (int i8 = 0; i8 < ((ArrayList)localObject11).size(); i8++)
							{
						        if (this.cancelled)
						        {
				        			throw new CancelledException(this.userInterruptedMsg);
						        }
								ChunkInfo localObject12 = (ChunkInfo)((ArrayList)localObject11).get(i8);
								restoreTree(new DownloadSetTreeNode(paramDownloadSetTreeNode.getParent(), ((ChunkInfo)localObject12).getPath(), paramDownloadSetTreeNode.getAppName()));
							}
						} else {
							restoreExchangeMail((DownloadNode)localObject10, localMSExchangeMessageBackupManager);
						}
					}
					return;
				} catch (Exception localObject13) {
					throw localObject13;
				}
			}


			if ("Microsoft Exchange Mail (MAPI)".equals(paramDownloadSetTreeNode.getAppName())) {
				MAPIExMessageBackupManager localMAPIExMessageBackupManager = MAPIExMessageBackupManager.getInstance();
				try {
					Iterator localIterator2 = paramDownloadSetTreeNode.iterator();
					while (localIterator2.hasNext()) {
						DownloadNode localObject10 = (MailFolder)localIterator2.next();
						if ("T".equals(((DownloadNode)localObject10).getType())) {
							try
							{
								ArrayList localObject11 = ((DownloadNode)localObject10).getChildren();
								for (int i9 = 0; i9 < ((ArrayList)localObject11).size(); i9++)
								{
									if (this.cancelled)
									{
										throw new CancelledException(this.userInterruptedMsg);
									}
									ChunkInfo localObject12 = (ChunkInfo)((ArrayList)localObject11).get(i9);
									String str6;
									str6 = MAPINodes.getDisplayPath(((DownloadNode)localObject10).getPath());
									if (((DownloadNode)localObject10).getNodeType().equals("IPF.Note")) {
										if (localMAPIExMessageBackupManager.isFolderExist(((ChunkInfo)localObject12).getPath())) {
											String str7 = resources.pD("ONLINE_RESTORE_CMD_SAME_FILE_MSG",str6);
											this.progressCallback.showMessage(str7);
										} else {
											this.progressCallback.setCurrentItem(str6);
											localMAPIExMessageBackupManager.mkdirs(((DownloadNode)localObject10).getPath());
										}
									}
									restoreTree(new DownloadSetTreeNode(paramDownloadSetTreeNode.getParent(), ((ChunkInfo)localObject12).getPath(), paramDownloadSetTreeNode.getAppName()));
								}
							} catch (MSExMessageExpt localMSExMessageExpt2) {
								this.progressCallback.showMessage(localMSExMessageExpt2.getMessage());
							}
						} else {
							restoreMapiMessage((DownloadNode)localObject10, localMAPIExMessageBackupManager);
						}
					}
					// The MAPI branch returns here so the generic file restore below never also
					// runs for MAPI trees.
					return;
				} catch (Exception localObject13) {
					throw localObject13;
				}
			}

			Object activity = paramDownloadSetTreeNode.iterator();
			while (((Iterator)activity).hasNext()) {
				try {
					MailFolder localObject10 = (MailFolder)((Iterator)activity).next();
					
					if (this.cancelled)
					{
						throw new CancelledException(this.userInterruptedMsg);
					}
					
					localFile1 = getLocalFile(((MailFolder)localObject10).getPath());

					Object localObject11 = ((MailFolder)localObject10).getTimestamp();
					// A missing or empty timestamp becomes 0. Non-numeric text throws
					// NumberFormatException, which the generic catch below turns into a message
					// for this entry.
					long l1 = (localObject11 != null) && (!"".equals(localObject11)) ? Long.parseLong((String)localObject11) : 0L;
					if ("T".equals(((MailFolder)localObject10).getType())) {
						ArrayList localObject12 = ((MailFolder)localObject10).getChildren();
						for (int i10 = 0; i10 < ((ArrayList)localObject12).size(); i10++)
						{
					        if (this.cancelled)
					        {
			        			throw new CancelledException(this.userInterruptedMsg);
					        }
							ChunkInfo localObject13 = (ChunkInfo)((ArrayList)localObject12).get(i10);
							this.progressCallback.setLocalPath(localFile1.getAbsolutePath());
							this.progressCallback.setCurrentItem(((MailFolder)localObject10).getPath());
							if (!FileUtil.exists(localFile1)) {
								localFile1.mkdirs();
								applyModifiedTime(localFile1, l1);
							}
							restoreTree(new DownloadSetTreeNode(paramDownloadSetTreeNode.getParent(), ((ChunkInfo)localObject13).getPath(), paramDownloadSetTreeNode.getAppName()));
							if ((((ChunkInfo)localObject13).getPermissions() != null) && (!"".equals(((ChunkInfo)localObject13).getPermissions()))) {
								StringTriple localStringTriple2 = new StringTriple(
										((ChunkInfo)localObject13).getPath(), 
										getLocalFile(((ChunkInfo)localObject13).getPath()).getAbsolutePath(),
										((ChunkInfo)localObject13).getPermissions());
								try {
									applyPermissions(localStringTriple2, false, FileUtil.isWritable(localFile1));
								} catch (Exception localException4) {
								}
							}
						}
					} else {
						long l2;
						// Timestamps above this bound are read as yyyyMMddHHmmssSSS text and
						// turned into epoch millis. Smaller values are taken as millis already.
						// For example, 20230102030405000 is parsed as a date. If parsing yields
						// null, the time becomes 0.
						if (l1 > 19700000000000000L)
						{
							Date localDate = DateUtil.parseDate((String)localObject11, "yyyyMMddHHmmssSSS");

							l2 = localDate != null ? localDate.getTime() : 0L;
						} else {
							l2 = l1;
						}

						if (FileUtil.exists(localFile1)) {
							String fileName = ((MailFolder)localObject10).getPermissionInfo();

							if (!"T".equals(((MailFolder)localObject10).getType())) {
								// Unchanged modification time: skip unless permission info is to be applied
								if (l2 == FileUtil.getModifiedTime(localFile1)) {
									if (fileName == null || "".equals(fileName) || !this.skipExisting) {
										String str4 = resources.pD("LOCAL_DECRYPT_CMD_SKIP_MSG", localFile1.getAbsolutePath());
										this.progressCallback.showMessage(str4);
										continue;
									}
								} else if (FileUtil.isWritable(localFile1) && confirmOverwrite(localFile1)) {
									restoreFile((MailFolder)localObject10, localFile1, l2);
									continue;
								}
							}

							// Restore the stored permissions
							StringTriple localStringTriple2 = new StringTriple(
									((MailFolder)localObject10).getPath(), 
									getLocalFile(((MailFolder)localObject10).getPath()).getAbsolutePath(), 
									fileName);

							// The second argument is true, so a matching permission set is
							// reported as a skip rather than as "same permission".
							applyPermissions(localStringTriple2, true, FileUtil.isWritable(localFile1));
						} else {					
							restoreFile((MailFolder)localObject10, localFile1, l2);
						}
					}
				}
				catch (CancelledException cancelledExpt)
				{
					throw cancelledExpt;
				}
				catch (Exception localException3) {
					this.progressCallback.showMessage(localException3.getMessage());
				}
			}
		} finally {
			this.progressCallback.unregisterInterruptHandler(this.eventHandler);
			this.eventSource.removeListener(this.listener);
		}
	}

	public final void restoreFile(MailFolder paramMailFolder, File paramFile, long paramLong) throws CancelledException
	{
		ArrayList localArrayList1 = new ArrayList();
		ArrayList localArrayList2 = new ArrayList();
		ArrayList localArrayList3 = paramMailFolder.getDeltas();
		// A broken delta chain aborts this file with a message before any decryption starts.
		if (!isDeltaValid(localArrayList3)) {
			this.progressCallback.showMessage(resources.YP("DELTA_CORRUPT"));
			return;
		}
		for (int i = 0; i < localArrayList3.size(); i++)
		{
			if (this.cancelled)
			{
				throw new CancelledException(this.userInterruptedMsg);
			}
			ChunkInfo localChunkInfo = (ChunkInfo)localArrayList3.get(i);
			// Chunks are split into full backups and deltas. If there is any full chunk, the merge
			// path is used; otherwise the deltas alone go to FullDecryptTask.
			if (localChunkInfo.isFull())
				localArrayList1.add(localChunkInfo);
			else {
				localArrayList2.add(localChunkInfo);
			}
		}
		DeltaMergeTask localDeltaMergeTask = null;
		try
		{
			this.progressCallback.setCurrentItem(paramMailFolder.getPath());
			this.progressCallback.setItemSize(new Long(paramMailFolder.getSize()));
			this.progressCallback.setLocalPath(paramFile.getAbsolutePath());

			File localFile2 = paramFile.getParentFile();
			if (localArrayList1.size() != 0) {
				this.tracker = new DeltaContext();
				// The merge works through two fixed temp names in the target's parent directory,
				// so two restores into the same directory at once would collide. Both files are
				// deleted in the finally block, even on failure.
				File localFile3 = new File(localFile2, "_decryptFull.tmp");
				File localFile4 = new File(localFile2, "_decryptDelta.tmp");
				try {
					try {
						localDeltaMergeTask = new DeltaMergeTask(localArrayList1, localArrayList2, this.encryptKey, localFile2, localFile4, localFile3, this.progressCallback, this.parentDialog, this, this.tracker);
					}
					catch (Exception localException) {
					}

					// If the constructor above throws, the exception is swallowed and this call
					// fails with a NullPointerException, which the generic catch reports.
					localDeltaMergeTask.decryptFiles();

					if (this.cancelled)
					{
						throw new CancelledException(this.userInterruptedMsg);
					}

					this.progressCallback.showMessage(this.mergeDecryptMsg);
					DeltaApplier localDeltaApplier = new DeltaApplier(localFile3, localFile4, this.tracker);
					localDeltaApplier.applyDelta(paramFile);
				} finally {
					localFile3.delete();
					localFile4.delete();
				}
			} else {
				FullDecryptTask localFullDecryptTask = new FullDecryptTask(localArrayList2, this.encryptKey, localFile2, paramFile, this.progressCallback, this.parentDialog, this);
				localFullDecryptTask.decryptFiles();
			}
			String[] strArr = new String[2];
			strArr[0] = paramMailFolder.getPath();
			strArr[1] = Long.toString(paramMailFolder.getSize());

			// Fork files are cut to the stored fork length: through macUtil on 10.2 or later,
			// otherwise by truncating the data file when it is longer.
			if ("MAC_FORK_FILE".equals(paramMailFolder.getNodeType())) {
				long l = paramMailFolder.getForkLength();
				if (isMacOs10_2Plus) {
					try {
						macUtil.setFork(paramFile.getAbsolutePath(), l);
					} catch (Exception localIOException) {
						this.progressCallback.showMessage(localIOException.getMessage());
					}
				} else if (paramFile.length() > l) {
					RandomAccessFile localRandomAccessFile = new RandomAccessFile(paramFile, "rw");
					localRandomAccessFile.setLength(l);
					localRandomAccessFile.close();
				}

			}

			// The modification time is set after the content is written, since writing would
			// change it.
			applyModifiedTime(paramFile, paramLong);
			this.progressCallback.reportFileDone(strArr);
		}
		catch (FileRestoreException localObject)
		{
			this.progressCallback.showMessage(((FileRestoreException)localObject).getMessage());
		}
		
		catch (CancelledException cancelledExpt)
		{
			throw cancelledExpt;
		}
		catch (TaskInterruptedException cancelledExpt)
		{
			throw new CancelledException(this.userInterruptedMsg);
		}
		catch (Exception localObject) {
			this.progressCallback.showMessage(((Exception)localObject).getMessage());
		}

		// Restore the stored permissions
		if ((paramMailFolder.getPermissionInfo() != null) && (!"".equals(paramMailFolder.getPermissionInfo()))) {
			StringTriple localObject = new StringTriple(
					paramMailFolder.getPath(), 
					getLocalFile(paramMailFolder.getPath()).getAbsolutePath(), 
					paramMailFolder.getPermissionInfo());
			try {
				applyPermissions((StringTriple)localObject, false, FileUtil.isWritable(paramFile));
			} catch (Exception localException) {
			}
		}
	}

	/**
	 * Maps a stored backup path to a local file under baseDir. Every branch except the fully empty
	 * case goes through resolveInBaseDir, which can throw IllegalArgumentException.
	 */
	private final File getLocalFile(String paramString)
	{
		String str1 = this.basePath;
		
		// Separators in both the stored path and basePath are converted to the local style first,
		// so the prefix test below compares like with like.
		if ((AppConfig.isWindows) && (paramString.indexOf("/") != -1)) {
			paramString = StringUtil.replaceString(paramString, "/", "\\");
			str1 = StringUtil.replaceString(str1, "/", "\\");
		}
		if ((!AppConfig.isWindows) && (paramString.indexOf("\\") != -1)) {
			paramString = StringUtil.replaceString(paramString, "\\", "/");
			str1 = StringUtil.replaceString(str1, "\\", "/");
		}
		String str2;
		// Empty basePath and empty baseDir: the stored path is used as-is.
		if (("".equals(str1)) && ("".equals(this.baseDir.getPath()))) {
			return new File(paramString);
		}
		if (("".equals(str1)) && (!"".equals(this.baseDir.getPath()))) {
			// Colons become underscores and one leading separator is dropped so a stored absolute
			// path nests under baseDir, e.g. "C:\data\a.txt" becomes "C_\data\a.txt".
			str2 = StringUtil.replaceString(paramString, ":", "_");
			if ((str2.startsWith("/")) || (str2.startsWith("\\"))) {
				str2 = str2.substring(1);
			}
			return resolveInBaseDir(str2);
		}
		// Paths outside basePath are flattened the same way as when no basePath is set.
		if (!paramString.startsWith(str1)) {
			str2 = StringUtil.replaceString(paramString, ":", "_");
			if ((str2.startsWith("/")) || (str2.startsWith("\\"))) {
				str2 = str2.substring(1);
			}
			return resolveInBaseDir(str2);
		}if (paramString.equals(str1)) {
			return resolveInBaseDir(FileUtil.getFileName(str1));
		}
		// Otherwise the basePath prefix is stripped and the remainder, minus one leading
		// separator, is resolved under baseDir.
		str2 = paramString.substring(str1.length());
		if ((str2.startsWith("/")) || (str2.startsWith("\\"))) {
			str2 = str2.substring(1);
		}
		return resolveInBaseDir(str2);
	}

	/**
	 * Builds the target under baseDir and throws IllegalArgumentException when the canonical
	 * result leaves it. A canonicalization failure is treated the same way.
	 */
	private File resolveInBaseDir(String paramString)
	{
		File localFile = new File(this.baseDir, paramString);
		// With an empty base directory the path is kept relative to the working directory and no
		// containment check is made.
		if ("".equals(this.baseDir.getPath())) {
			return localFile;
		}
		try {
			String str1 = this.baseDir.getCanonicalPath();
			String str2 = localFile.getCanonicalPath();
			String str3 = str1.endsWith(File.separator) ? str1 : str1 + File.separator;
			// Reject any resolved path that is not the base directory itself or inside it, so
			// names with ".." or absolute parts cannot write outside baseDir. The separator is
			// appended before the prefix test, so with base "/r/out" a path "/r/outside" is still
			// rejected.
			if (!str2.equals(str1) && !str2.startsWith(str3)) {
				throw new IllegalArgumentException("Invalid path: " + paramString);
			}
		} catch (IOException localIOException) {
			throw new IllegalArgumentException("Invalid path: " + paramString);
		}
		return localFile;
	}

	/**
	 * An empty list counts as valid.
	 */
	final boolean isDeltaValid(ArrayList paramArrayList) {
		String str1 = "";
		int i = 0;
		for (int j = 0; j < paramArrayList.size(); j++) {
			ChunkInfo localChunkInfo = (ChunkInfo)paramArrayList.get(j);
			// Each chunk's label must equal the key of the chunk before it, so the list forms one
			// unbroken chain. The first chunk is not checked.
			if ((j != 0) && (!str1.equals(localChunkInfo.getLabel()))) {
				return false;
			}
			str1 = localChunkInfo.getKey();

			// At most one chunk may carry the label "Current", compared case-insensitively. A
			// second one makes the chain invalid.
			if ("Current".toLowerCase().equals(localChunkInfo.getLabel().toLowerCase()))
			{
				if (i != 0) {
					return false;
				}
				i++;
			}
		}

		return true;
	}

	
	/**
	 * Throws CancelledException when cancelled. Decrypt and restore errors are reported through
	 * progressCallback rather than thrown.
	 */
	public final void restoreExchangeMail(DownloadNode paramDownloadNode, MSExchangeMessageBackupManager paramMSExchangeMessageBackupManager)
			throws MSExMessageExpt, CancelledException
	{
        if (this.cancelled)
        {
			throw new CancelledException(this.userInterruptedMsg);
        }

		// Only leaf nodes are restored. A node that has children returns without doing anything.
		if (!paramDownloadNode.getChildren().isEmpty()) {
			return;
		}
		
		ArrayList localArrayList1 = new ArrayList();
		ArrayList localArrayList2 = new ArrayList();

		String str1 = paramDownloadNode.getPath();
		File localFile1 = getLocalFile(str1);
		
		File localFile2 = getTopLevelFile(str1);
		String str2 = paramDownloadNode.getTimestamp();
		// A null or non-numeric timestamp throws here, before any message is shown.
		long l1 = Long.parseLong(str2);
		if (l1 > 19700000000000000L)
		{
			Date localDate = DateUtil.parseDate(str2, "yyyyMMddHHmmssSSS");
			l1 = localDate != null ? localDate.getTime() : 0L;
		}

		ExMessageNodes$Node localNode1 = paramMSExchangeMessageBackupManager.getSingleNode(paramDownloadNode.getPath());
		if (localNode1 != null) {
			ExMessageNodes$ExMessageMailNode localExMessageMailNode = (ExMessageNodes$ExMessageMailNode)localNode1;
			String str3 = localExMessageMailNode.getId();
			String str4 = localExMessageMailNode.getFrom();
			String str5 = localExMessageMailNode.getTo();
			String str6 = localExMessageMailNode.getSubject();
			String str7 = localExMessageMailNode.getReceivedDate();
			String str8 = localExMessageMailNode.getSentDate();
			// When every header field matches the message already on the server, the message is
			// reported as the same mail and skipped.
			if ((str3.equals(paramDownloadNode.getMessageId())) && (str4.equals(paramDownloadNode.getFrom())) && (str5.equals(paramDownloadNode.getTo())) && (str6.equals(paramDownloadNode.getSubject())) && (str7.equals(paramDownloadNode.getReceivedDate())) && (str8.equals(paramDownloadNode.getSentDate())))
			{
				String str9 = resources.pD("MAIL_SAME_MAIL_MSG", localFile1.getAbsolutePath());
				this.progressCallback.showMessage(str9);
				return;
			}if ("".equals(str3)) {
				String localObject9 = resources.YP("BS_MSEXCHANGE_NOT_FOUND");
				this.progressCallback.showMessage(localObject9);
				return;
			}
			String str9;
			// Mode 4 (No to All) skips without asking. Mode 1 (Yes to All) overwrites without
			// asking. Any other mode shows the dialog, and its result is stored as the new mode.
			if (this.overwriteMode == 4) {
				str9 = resources.pD("LOCAL_DECRYPT_CMD_SKIP_MSG", localFile1.getAbsolutePath());
				this.progressCallback.showMessage(str9);
				return;
			}
			if (this.overwriteMode != 1)
			{
					OverwriteConfirmDialog localOverwriteConfirmDialog = new OverwriteConfirmDialog(this.parentDialog, localFile1.getAbsolutePath());
					localOverwriteConfirmDialog.setVisible(true);
					this.overwriteMode = localOverwriteConfirmDialog.getResult();
					// Results 4, 2 and 5 skip this item.
					if ((this.overwriteMode == 4) || (this.overwriteMode == 2) || (this.overwriteMode == 5)) {
						String localObject10 = resources.pD("LOCAL_DECRYPT_CMD_SKIP_MSG", localFile1.getAbsolutePath());
						this.progressCallback.showMessage(localObject10);
						return;
					} else if (this.overwriteMode == 1)
					{
					}
			}
		}
		ArrayList localObject9 = paramDownloadNode.getDeltas();
			if (!isDeltaValid((ArrayList)localObject9)) {
				this.progressCallback.showMessage(resources.YP("DELTA_CORRUPT"));
				return;
			}
			for (int i7 = 0; i7 < ((ArrayList)localObject9).size(); i7++)
			{
			    if (this.cancelled)
			    {
		        	throw new CancelledException(this.userInterruptedMsg);
			    }
				ChunkInfo localChunkInfo1 = (ChunkInfo)((ArrayList)localObject9).get(i7);
				if (localChunkInfo1.isFull())
					localArrayList1.add(localChunkInfo1);
				else {
					localArrayList2.add(localChunkInfo1);
				}
			}
			DeltaMergeTask localDeltaMergeTask = null;
			try
			{
				this.progressCallback.setCurrentItem(MAPINodes.getWebDisplayPath(paramDownloadNode.getPath()));
				this.progressCallback.setItemSize(new Long(paramDownloadNode.getSize()));
				this.progressCallback.setLocalPath(MAPINodes.getWebDisplayPath(localFile1.getAbsolutePath()));

				File localFile3 = localFile1.getParentFile();
				File localFile4 = new File(localFile3, "_decryptFull.tmp");
				if (localArrayList1.size() != 0) {
					this.tracker = new DeltaContext();
					File localFile5 = new File(localFile3, "_decryptDelta.tmp");
					try {
						localDeltaMergeTask = new DeltaMergeTask(localArrayList1, localArrayList2, this.encryptKey, localFile3, localFile5, localFile4, this.progressCallback, this.parentDialog, this, this.tracker);
						localDeltaMergeTask.run();

					    if (this.cancelled)
					    {
			        		throw new CancelledException(this.userInterruptedMsg);
					    }
					    
						this.progressCallback.showMessage(this.mergeDecryptMsg);
						DeltaApplier localDeltaApplier = new DeltaApplier(localFile4, localFile5, this.tracker);
						localDeltaApplier.applyDelta(localFile1);
						applyModifiedTime(localFile1, l1);
					} finally {
						localFile4.delete();
						localFile5.delete();
					}
				} else {
					FullDecryptTask localFullDecryptTask = new FullDecryptTask(localArrayList2, this.encryptKey, localFile3, localFile1, this.progressCallback, this.parentDialog, this);
					localFullDecryptTask.decryptFiles();
					applyModifiedTime(localFile1, l1);
				}

				String[] arrayOfString2 = new String[2];
				arrayOfString2[0] = MAPINodes.getWebDisplayPath(paramDownloadNode.getPath());
				arrayOfString2[1] = Long.toString(paramDownloadNode.getSize());
				this.progressCallback.reportFileDone(arrayOfString2);

				if (paramDownloadNode.getMessageId() != null || !"".equals(paramDownloadNode.getMessageId())) {
					paramMSExchangeMessageBackupManager.restoreMSExchangeMessage(paramDownloadNode.getPath(), localFile1.getAbsolutePath());
					if (localFile2.exists()) {
						FileUtil.deleteTree(localFile2);
					}
				}
			} catch (FileRestoreException localObject11) {
				this.progressCallback.showMessage(((FileRestoreException)localObject11).getMessage());
			} catch (CancelledException cancelledExpt) {
				throw cancelledExpt;
			} catch (TaskInterruptedException cancelledExpt) {
				throw new CancelledException(this.userInterruptedMsg);
			} catch (Exception localObject11) {
				this.progressCallback.showMessage(((Exception)localObject11).getMessage());
			}
	}
	
	
	/**
	 * Restores one MAPI message. Type "T" nodes are ignored.
	 */
	public final void restoreMapiMessage(DownloadNode paramDownloadNode, MAPIExMessageBackupManager paramMAPIExMessageBackupManager)
	{
		try
		{
	        if (this.cancelled)
	        {
	        	throw new CancelledException(this.userInterruptedMsg);
	        }
	        
	        if ("T".equals(paramDownloadNode.getType())) {
	            return;
	        }
			ArrayList localArrayList1 = new ArrayList();
			ArrayList localArrayList2 = new ArrayList();

			String str1 = paramDownloadNode.getPath();
			
			String str3 = new File(str1).getParent();
			// The message is staged in baseDir under a millisecond timestamp name, so restores
			// made within the same millisecond would share a name. The staged file is deleted
			// after the upload.
			String str2 = new StringBuffer().append(Long.toString(System.currentTimeMillis())).append(".msg").toString();
			File localFile1 = new File(this.baseDir, str2);
			
			String str4 = MAPINodes.getDisplayPath(paramDownloadNode.getPath(), paramDownloadNode.getSubject());	
			try {
				// A failed existence check is ignored and the restore goes ahead.
				if (paramMAPIExMessageBackupManager.isMessageExist(str3, paramDownloadNode.getMessageId())) {
					String str9 = resources.pD("MAIL_SAME_MAIL_MSG", str4);
					this.progressCallback.showMessage(str9);
					return;
				}
			} catch (Exception localException) 
			{
			}

			ArrayList localObject9 = paramDownloadNode.getDeltas();
			if (!isDeltaValid((ArrayList)localObject9)) {
				this.progressCallback.showMessage(resources.YP("DELTA_CORRUPT"));
				return;
			}
			for (int i7 = 0; i7 < ((ArrayList)localObject9).size(); i7++)
			{
			    if (this.cancelled)
			    {
		        	throw new CancelledException(this.userInterruptedMsg);
			    }
				ChunkInfo localChunkInfo1 = (ChunkInfo)((ArrayList)localObject9).get(i7);
				if (localChunkInfo1.isFull())
					localArrayList1.add(localChunkInfo1);
				else {
					localArrayList2.add(localChunkInfo1);
				}
			}
			DeltaMergeTask localDeltaMergeTask = null;
			try
			{
				this.progressCallback.setCurrentItem(str4);
				this.progressCallback.setItemSize(new Long(paramDownloadNode.getSize()));
				this.progressCallback.setLocalPath(str4);

				File localFile3 = new File(this.baseDir, "_decryptFull.tmp");
				
				if (localArrayList1.size() != 0) {
					this.tracker = new DeltaContext();
					File localFile5 = new File(this.baseDir, "_decryptDelta.tmp");
					try {
						localDeltaMergeTask = new DeltaMergeTask(localArrayList1, localArrayList2, this.encryptKey, this.baseDir, localFile5, localFile3, this.progressCallback, this.parentDialog, this, this.tracker);
						localDeltaMergeTask.run();

					   if (this.cancelled)
				       {
			        	  throw new CancelledException(this.userInterruptedMsg);
				       }
				       
					    this.progressCallback.showMessage(this.mergeDecryptMsg);
					    DeltaApplier localDeltaApplier = new DeltaApplier(localFile3, localFile5, this.tracker);
					    localDeltaApplier.applyDelta(localFile1);
					} finally {
						localFile3.delete();
						localFile5.delete();
					}
				} else {
					FullDecryptTask localFullDecryptTask = new FullDecryptTask(localArrayList2, this.encryptKey, this.baseDir, localFile1, this.progressCallback, this.parentDialog, this);
					localFullDecryptTask.decryptFiles();
				}

				String[] arrayOfString2 = new String[2];
				arrayOfString2[0] = str4;
				arrayOfString2[1] = Long.toString(paramDownloadNode.getSize());
				this.progressCallback.reportFileDone(arrayOfString2);

				if (paramDownloadNode.getMessageId() != null || "".equals(paramDownloadNode.getMessageId())) 
				{
					// One retry after refreshing the MAPI session. A second failure is reported as
					// a skip message for this item only.
					try {
						paramMAPIExMessageBackupManager.restoreMessage(str3, localFile1.getAbsolutePath());
					} catch (MSExMessageExpt localMSExMessageExpt) {
						Logger.log("LocalDecryCmd","Restart MAPI Session");
						paramMAPIExMessageBackupManager.refreshSession();
						try {
							paramMAPIExMessageBackupManager.restoreMessage(str3, localFile1.getAbsolutePath());
						} catch (MSExMessageExpt localMSExMessageExpt2) {
							throw new Exception(resources.dD("SKIP_RESTORE_FILE", MAPINodes.getDisplayPath(paramDownloadNode.getPath(), paramDownloadNode.getSubject()), localMSExMessageExpt2.getMessage()));
						}

					} catch (Exception localException) {
						this.progressCallback.showMessage(localException.getMessage());
					}
					
					if (localFile1.exists()) {
						FileUtil.deleteFile(localFile1);
					}
				}
			} catch (TaskInterruptedException cancelledExpt2) {
				throw new CancelledException(this.userInterruptedMsg);
			} catch (Exception localObject11) {
				this.progressCallback.showMessage(((Exception)localObject11).getMessage());
			}
		}
		catch (Throwable undeclared)
		{
			// Checked exceptions, including CancelledException, leave this undeclared method
			// unchanged through rethrow.
			throw rethrow(undeclared);
		}
	}
	
	
	/**
	 * Resolves the first segment of a "/"-separated path under baseDir, or the whole path if there
	 * is no "/".
	 */
	private final File getTopLevelFile(String paramString)
	{
		if (paramString.indexOf("/") != -1)
		{
			String str = paramString.substring(0, paramString.indexOf("/"));
			return resolveInBaseDir(str);
		}

		return resolveInBaseDir(paramString);
	}
	
	private final void applyPermissions(StringTriple paramStringTriple, boolean paramBoolean1, boolean paramBoolean2)
	{
		// Does nothing unless the platform is macOS or skipExisting is set.
		if ((!AppConfig.isMac) && (!this.skipExisting))
		{
			return;
		}

		String str1 = paramStringTriple.getFirst();
		String str2 = paramStringTriple.getSecond();
		String str3 = paramStringTriple.getThird();

		if (!FileUtil.exists(new File(str2))) {
			String localObject1 = resources.pD("BS_FILE_DOES_NOT_EXIST", str2);
			this.progressCallback.showMessage((String)localObject1);
			return;
		}

		// The info must hold "OS=" followed by a three-letter tag such as WIN, LIN or MAC. Shorter
		// or truncated strings are ignored.
		if ((str3 == null) || (str3.length() < "OS=".length() + 3)) {
			return;
		}
		int i = str3.indexOf("OS=") + "OS=".length();
		if (str3.length() < i + 3) {
			return;
		}
		String str4 = str3.substring(i, i + 3);

		if (!FileUtil.exists(new File(str2))) {
			String localObject2 = resources.pD("BS_FILE_DOES_NOT_EXIST", str2);
			this.progressCallback.showMessage((String)localObject2);
			return;
		}
		// Permissions are applied only when the stored and local names end in the same file name.
		if (sameFileName(str1, str2)) {
			String localObject3;
			String localObject4;
			if ("WIN".equals(str4))
			{
				if (isWinSecurityEnabled) {
					try {
						// WIN layout is "ATTR=<int>SD=<descriptor>", with the descriptor running
						// to the end of the string.
						int j = str3.indexOf("ATTR=") + "ATTR=".length();
						int k = str3.indexOf("SD=");
						if ((j < 0) || (k < 0))
							return;
						localObject3 = str3.substring(j, k);
						localObject4 = str3.substring(k + "SD=".length());
						int m = localObject3 != null && (!"".equals(localObject3)) ? Integer.parseInt((String)localObject3) : 0;
						String str5 = windowsUtil.getWinSecurityDescriptor(str2, this.eventSource);
						int n = windowsUtil.getFileAttr(str2);

						// An empty descriptor with attributes of 0 also counts as unchanged.
						if ((isEquivalentSd(str5, (String)localObject4) && (n == m)) || ("".equals(localObject4) && (0 == m)))
						{
							String str6 = resources.pD("BS_SAME_PERMISSION_FOUND", str2);
							
							if (paramBoolean1 && paramBoolean2)
							{
								str6 = resources.pD("LOCAL_DECRYPT_CMD_SKIP_MSG", str2);
							}
							
							this.progressCallback.showMessage(str6);
						}
						else {
							String str6 = resources.pD("BS_FPERMIT_SET_PERMISSION", str2);
							this.progressCallback.showMessage(str6);
							// Root paths go through a separate windowsUtil call, not the combined
							// attribute-and-descriptor setter.
							if (isSystemFile(str2))
							{
								windowsUtil.Nrd(str2, (String)localObject4);
							}
							else
							{
								windowsUtil.setFileAttrWithSecurityDescriptor(str2, (String)localObject4, m);
							}
						}
					} catch (Exception localException) {
						String str5 = resources.pD("BS_FPERMIT_SET_PERMISSION_FAIL", str2);
						this.progressCallback.showMessage(str5);
					}
				} else {
					String localObject2 = resources.pD("BS_FPERMIT_SET_PERMISSION_FAIL", str2);
					if (AppConfig.isMac)
						localObject2 = resources.pD("BS_FPERMIT_SET_RESOURCE_FAIL", str2);
					this.progressCallback.showMessage((String)localObject2);
				}
			} else if ("LIN".equals(str4)) {
				if (isNix) {
					try {
						// LIN layout is "GID=..UID=..SD=<mode>" with an optional trailing
						// "SC=<security context>". Owner and mode are changed only when one of
						// them differs.
						int j = str3.indexOf("GID=") + "GID=".length();
						int k = str3.indexOf("UID=") + "UID=".length();
						int m = str3.indexOf("SD=") + "SD=".length();
						if ((j < 0) || (k < 0) || (m < 0)) {
							return;
						}
						localObject3 = str3.substring(j, str3.indexOf("UID="));
						int n = localObject3 != null && (!"".equals(localObject3)) ? Integer.parseInt((String)localObject3) : 0;

						localObject3 = str3.substring(k, str3.indexOf("SD="));
						int i2 = localObject3 != null && (!"".equals(localObject3)) ? Integer.parseInt((String)localObject3) : 0;

						int i1 = str3.indexOf("SC=");
						localObject3 = "";
						String str7 = "";
						if (i1 > 0) {
							localObject3 = str3.substring(m, str3.indexOf("SC="));
							str7 = str3.substring(i1 + "SC=".length());
						} else {
							localObject3 = str3.substring(m);
						}
						int i3 = localObject3 != null && (!"".equals(localObject3)) ? Integer.parseInt((String)localObject3) : 0;

						String str8 = nixUtil.getSecurityContext(str2);
						if ((n != nixUtil.getGUID(str2)) || (i2 != nixUtil.getUID(str2)) || (i3 != nixUtil.getMode(str2))) {
							String localObject9 = resources.pD("BS_FPERMIT_SET_PERMISSION", str2);
							this.progressCallback.showMessage((String)localObject9);
							nixUtil.setFileModePermission(str2, i2, n, i3);
						}

						// Without a stored security context, "same permission" is reported, even
						// if the owner or mode was just changed.
						if (!"".equals(str7)) {
							if (!str8.equals(str7))
								nixUtil.setSecurityContext(str2, str7);
						}
						else
						{
							String localObject10 = resources.pD("BS_SAME_PERMISSION_FOUND", str2);
							
							if (paramBoolean1 && paramBoolean2)
							{
								localObject10 = resources.pD("LOCAL_DECRYPT_CMD_SKIP_MSG", str2);
							}
							
							this.progressCallback.showMessage((String)localObject10);
						}

					} catch (Exception localObject5) {
						String localObject6 = resources.pD("BS_FPERMIT_SET_PERMISSION_FAIL", str2);
						this.progressCallback.showMessage((String)localObject6);
					}
				} else {
					String localObject2 = resources.pD("BS_FPERMIT_SET_PERMISSION_FAIL", str2);
					if (AppConfig.isMac)
						localObject2 = resources.pD("BS_FPERMIT_SET_RESOURCE_FAIL", str2);
					this.progressCallback.showMessage((String)localObject2);
				}
			} else if ("MAC".equals(str4)) {
				if (isMacOs10_2Plus) {
					try {
						// MAC layout is "VERSION=..INFO=<base64>FORK=..". Only the INFO part is
						// compared and restored.
						int j = str3.indexOf("VERSION=") + "VERSION=".length();
						int k = str3.indexOf("INFO=");
						int m = str3.indexOf("FORK=");
						if ((j < 0) || (k < 0) || (m < 0)) {
							return;
						}
						k += "INFO=".length();
						localObject3 = str3.substring(j, str3.indexOf("INFO="));
						localObject4 = str3.substring(k, m);

						String str5 = "";
						str5 = macUtil.getFileInfo(str2);

						if (isSameFileInfo(str5, (String)localObject4, !paramBoolean2))
						{
							String str6 = resources.pD("BS_SAME_RESOURCE_FOUND", str2);
							
							if (paramBoolean1 && paramBoolean2)
							{
								str6 = resources.pD("LOCAL_DECRYPT_CMD_SKIP_MSG", str2);
							}
							
							this.progressCallback.showMessage(str6);
						} else {
							String str6 = resources.pD("BS_FRESOURCE_SET_RESOURCE", str2);
							this.progressCallback.showMessage(str6);
							if ((!isSameFileInfo(str5, (String)localObject4, !paramBoolean2)) && (!"".equals(localObject4)))
							{
								macUtil.restoreFileInfo(str2, (String)localObject4);
							}
						}

					} catch (Exception localObject5) {
						String localObject6 = resources.pD("BS_FPERMIT_SET_PERMISSION_FAIL", str2);
						if (AppConfig.isMac)
							localObject6 = resources.pD("BS_FPERMIT_SET_RESOURCE_FAIL", str2);
						this.progressCallback.showMessage((String)localObject6);
					}
				} else {
					String localObject2 = resources.pD("BS_FPERMIT_SET_PERMISSION_FAIL", str2);
					if (AppConfig.isMac)
						localObject2 = resources.pD("BS_FPERMIT_SET_RESOURCE_FAIL", str2);
					this.progressCallback.showMessage((String)localObject2);
				}
			}
		}
	}

	private final boolean sameFileName(String paramString1, String paramString2) {
		File localFile1 = new File(paramString1);
		File localFile2 = new File(paramString2);
		if (localFile1.getName().equals(localFile2.getName())) {
			return true;
		}
		return false;
	}

	
	public final boolean isSystemFile(String paramString)
	{
		String[] arrayOfString = RootPaths.getRootPaths();

		for (int i = 0; i < arrayOfString.length; i++)
		{
			if (paramString.equals(arrayOfString[i]))
			{
				return true;
			}
		}

		return false;
	}

	public final boolean isEquivalentSd(String paramString1, String paramString2) {
		if (paramString1.equals(paramString2)) {
			return true;
		}
		try {
			byte[] arrayOfByte1 = paramString1.getBytes("UTF8");
			int i = arrayOfByte1.length;

			byte[] arrayOfByte2 = paramString2.getBytes("UTF8");
			int j = arrayOfByte2.length;

			byte[] arrayOfByte3 = "AI".getBytes("UTF8");
			int k = arrayOfByte3.length;
			// Descriptors that differ in UTF-8 length by exactly the length of "AI" (2 bytes) are
			// treated as equivalent, without comparing content.
			if (Math.abs(i - j) == k)
				return true;
			return false;
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
		}
		return false;
	}

	public final boolean isSameFileInfo(String paramString1, String paramString2, boolean paramBoolean)
	{
		try {
			// Any decode or compare failure counts as different.
			return MacUtil.isInfoEqual(Base64Codec.decode(paramString1), Base64Codec.decode(paramString2), paramBoolean);
		} catch (Exception localException) {
		}
		return false;
	}

	public String promptEncryptKey() {
		NameValuePair localNameValuePair = new NameValuePair();
		CodeLabel2 localCodeLabel = new CodeLabel2();
		EncryptKeyDialog localEncryptKeyDialog = new EncryptKeyDialog(this.parentDialog, "Input", resources.YP("INPUT_ENCRYPT_KEY"), localNameValuePair, localCodeLabel);
		localEncryptKeyDialog.setVisible(true);

		// Code 2 returns "skip" and code 0 returns "cancel". Otherwise the entered key is
		// returned.
		if (localCodeLabel.getCode() == 2) {
			return "skip";
		}
		if (localCodeLabel.getCode() == 0) {
			return "cancel";
		}

		return localNameValuePair.getName();
	}
	
	public final void applyModifiedTime(File paramFile, long paramLong)
	{
		 
			try {
				// On native Windows the time is set only when windowsUtil was created. Elsewhere
				// File.setLastModified is called by reflection. All failures are ignored.
				if (AppConfig.isWindowsNative) {
					if (windowsUtil != null)
					{
						windowsUtil.setLastModified(paramFile.getAbsolutePath(), paramLong);
					}
				} else
					paramFile.getClass().getMethod("setLastModified", new Class[] { Long.TYPE }).invoke(paramFile, new Object[] { new Long(paramLong) });
			}
			catch (Exception localException) {
			}
		 
	}

	public final void setEncryptKey(String paramString) {
		this.encryptKey = paramString;
	}

	protected boolean confirmOverwrite(File paramFile) throws IOException
	{
		// Directories are always allowed to be overwritten, without asking.
		if (paramFile.isDirectory()) {
			return true;
		}

		if (this.overwriteMode == 4) {
			String str1 = resources.pD("LOCAL_DECRYPT_CMD_SKIP_MSG", paramFile.getAbsolutePath());
			this.progressCallback.showMessage(str1);
			return false;
		}if (this.overwriteMode == 1) {
			return true;
		}

		// The dialog result is kept in overwriteMode, so an "all" choice applies to later files.
		// Results 4, 2 and 5 skip; everything else overwrites.
		OverwriteConfirmDialog localOverwriteConfirmDialog = new OverwriteConfirmDialog(this.parentDialog, paramFile.getAbsolutePath());
		localOverwriteConfirmDialog.setVisible(true);
		this.overwriteMode = localOverwriteConfirmDialog.getResult();
		if ((this.overwriteMode == 4) || (this.overwriteMode == 2) || (this.overwriteMode == 5)) {
			String str2 = resources.pD("LOCAL_DECRYPT_CMD_SKIP_MSG", paramFile.getAbsolutePath());
			this.progressCallback.showMessage(str2);
			return false;
		}if (this.overwriteMode == 1) {
			return true;
		}
		return true;
	}

	static final DeltaContext getTracker(LocalDecryptCommand paramLocalDecryptCommand)
	{
		return paramLocalDecryptCommand.tracker;
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
