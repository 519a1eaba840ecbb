/*
 * Decrypts backed-up entries from their encrypted chunk lists and writes them to local disk or
 * imports them into mail stores through the MSExchange and MAPI backup managers, then reapplies
 * stored modification times and permissions. restoreTree walks a DownloadSetTreeNode, recursing
 * into entries of type "T" and passing each leaf to restoreFile, restoreExchangeMail or
 * restoreMapiMessage, chosen by the node's app name. Each of these splits the entry's chunks into
 * full and non-full lists and decrypts either through DeltaMergeTask followed by DeltaApplier, or
 * through FullDecryptTask alone, reporting progress and errors to the shared EventDispatcher.
 * Local targets come from getLocalFile, which maps stored paths under baseDir and rejects any that
 * resolve outside it. The cancelled flag, overwriteMode and tracker are instance state shared by
 * all of these calls: a cancel ends the whole walk with CancelledException, and an overwrite
 * answer of 1 or 4 carries over to later conflicts.
 */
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

/**
 * One instance serves one restore run: the key, base directory, dialog parent and the overwrite
 * answer kept on it are reused for every entry the walk reaches.
 */
public class LocalDecryptCommand
{
	/**
	 * Major and minor version numbers are compared numerically, so for example "10.10" counts as
	 * 10.2 or later.
	 */
	protected static boolean isMacOs10_2Plus = AppConfig.isMac && AppConfig.isOsVersionAtLeast(10, 2);
	
	protected static final ObcRes resources = AppContext.getResources();

	/**
	 * Message text carried by every CancelledException this class throws, whether raised by the
	 * cancelled flag or converted from TaskInterruptedException.
	 */
	private final String userInterruptedMsg = resources.YP("USER_INTERRUPTED");

	private final String fileDecryptedMsg = resources.YP("DECRYPT_MGR_FILE_DECRYPTED");

	/**
	 * Platform helpers, assigned at most one per platform by the static block below; on other
	 * platforms they stay null, so each use is guarded by the matching platform flag first.
	 */
	private static WindowsUtil windowsUtil = null;
	private static NixUtil nixUtil = null;
	private static MacUtil macUtil = null;

	/**
	 * True only when the platform is none of Mac, Windows or the unsupported Unix variant; it
	 * gates the "LIN" branch of applyPermissions, which relies on nixUtil.
	 */
	protected static boolean isNix = (!AppConfig.isMac && !AppConfig.isWindows && !AppConfig.isNixUnsupported);
	 static {
		// Static initializers run in textual order, so this block runs after the null initializers
		// above and its assignments are kept. Mac 10.2 or later gets MacUtil, other non-Windows
		// platforms get NixUtil unless unsupported, and only native Windows gets WindowsUtil.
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

	/**
	 * Registered with progressCallback for the duration of restoreTree and removed in its finally
	 * block.
	 */
	private InterruptHandler eventHandler = new InterruptHandler(this, null);

	private File baseDir;

	private String basePath = "";

	public String encryptKey;

	private long timestamp = 0L;

	/**
	 * Answer from the last overwrite dialog. It starts at -1, which matches neither 1 nor 4, so
	 * the first conflict always shows the dialog; later conflicts reuse a stored 1 or 4 without
	 * asking.
	 */
	public int overwriteMode = -1;

	/**
	 * Read in two places: in restoreTree an unchanged existing file is skipped unless it has
	 * permission info and this flag is true, and applyPermissions does nothing on non-Mac
	 * platforms unless this flag is true.
	 */
	private boolean skipExisting;

	private Dialog parentDialog;

	protected EventDispatcher progressCallback;

	protected Object lock = null;
	/**
	 * Checked between entries, children and chunks; once true, the next check throws
	 * CancelledException, which every restore method rethrows rather than reporting.
	 */
	boolean cancelled = false;

	/**
	 * Replaced with a new DeltaContext before each merge and handed to both DeltaMergeTask and
	 * DeltaApplier, so both steps of one restore share the same context; getTracker exposes the
	 * current one.
	 */
	private DeltaContext tracker = null;

	/**
	 * The listener is added here only while restoreTree runs; this registry is passed to
	 * windowsUtil when reading a Windows security descriptor.
	 */
	private ListenerRegistry eventSource = new ListenerRegistry();

	private AppEventListener listener = new ContextWrapper(this);

	/**
	 * Same as the full constructor with no parent dialog, so overwrite and key dialogs get a null
	 * owner.
	 */
	public LocalDecryptCommand(String basePath, File baseDir, String encryptKey, EventDispatcher progressCallback, boolean skipExisting) {
		this(basePath, baseDir, encryptKey, progressCallback, null, skipExisting);
	}

	public LocalDecryptCommand(String basePath, File baseDir, String encryptKey, EventDispatcher progressCallback, Dialog parentDialog, boolean skipExisting) {
		this.baseDir = baseDir;
		this.encryptKey = encryptKey;
		this.parentDialog = parentDialog;

		this.basePath = basePath;
		this.progressCallback = progressCallback;

		this.skipExisting = skipExisting;
	}

	/**
	 * Restores every entry under treeNode and recurses into container entries by building a new
	 * node for each child path with the same parent and app name. Exceptions from the two mail
	 * branches propagate to the caller; in the generic branch each entry's failure is shown as a
	 * message and the loop moves on, except for cancellation.
	 */
	public final void restoreTree(DownloadSetTreeNode treeNode) throws com.ixdaria.afc.microsoft.MSExMessageExpt, com.ixdaria.afc.microsoft.MSExMessageExpt$ExchangeFailLoadNativeDll, com.ixdaria.afc.microsoft.MSExMessageExpt$ExchangeNotInstalled, com.ixdaria.afc.microsoft.MSExMessageExpt$UnableToLoadLibrary, com.ixdaria.afc.microsoft.MSExMessageExpt$UserNotFoundExpt,CancelledException
	{
		// Both registrations are undone in the finally block, even when a mail branch throws.
		this.progressCallback.registerInterruptHandler(this.eventHandler);
		this.eventSource.addListener(this.listener);
		try
		{
			File localFile;

			// Exchange mail branch: containers recurse per child, leaves go to
			// restoreExchangeMail, and the method returns without reaching the generic file
			// branch.
			if ("Microsoft Exchange Mail".equals(treeNode.getAppName())) {
				MSExchangeMessageBackupEvent backupEvent = new MSExchangeMessageBackupEvent();
				MSExchangeMessageBackupManager exchangeManager = MSExchangeMessageBackupManager.getInstance(backupEvent);
				try {
					Iterator entries = treeNode.iterator();
					while (entries.hasNext()) {
						DownloadNode entry = (MailFolder)entries.next();
						// Type "T" marks a container whose children are restored by recursion
						// rather than decrypted themselves.
						if ("T".equals(entry.getType())) {
							ArrayList children = entry.getChildren();
							for (int i = 0; i < children.size(); i++)
							{
						        if (this.cancelled)
						        {
				        			throw new CancelledException(this.userInterruptedMsg);
						        }
								ChunkInfo child = (ChunkInfo)children.get(i);
								restoreTree(new DownloadSetTreeNode(treeNode.getParent(), child.getPath(), treeNode.getAppName()));
							}
						} else {
							restoreExchangeMail(entry, exchangeManager);
						}
					}
					return;
				} catch (Exception e) {
					throw e;
				}
			}


			// MAPI branch: works like the Exchange branch, but also creates missing mail folders
			// before recursing into them.
			if ("Microsoft Exchange Mail (MAPI)".equals(treeNode.getAppName())) {
				MAPIExMessageBackupManager mapiManager = MAPIExMessageBackupManager.getInstance();
				try {
					Iterator entries = treeNode.iterator();
					while (entries.hasNext()) {
						DownloadNode entry = (MailFolder)entries.next();
						if ("T".equals(entry.getType())) {
							try
							{
								ArrayList children = entry.getChildren();
								for (int i = 0; i < children.size(); i++)
								{
									if (this.cancelled)
									{
										throw new CancelledException(this.userInterruptedMsg);
									}
									ChunkInfo child = (ChunkInfo)children.get(i);
									String displayPath = MAPINodes.getDisplayPath(entry.getPath());
									// Only folders of node type "IPF.Note" are checked or created
									// in the store; if the folder already exists, a message is
									// shown and recursion still proceeds.
									if (entry.getNodeType().equals("IPF.Note")) {
										if (mapiManager.isFolderExist(child.getPath())) {
											String sameFileMsg = resources.pD("ONLINE_RESTORE_CMD_SAME_FILE_MSG",displayPath);
											this.progressCallback.showMessage(sameFileMsg);
										} else {
											this.progressCallback.setCurrentItem(displayPath);
											mapiManager.mkdirs(entry.getPath());
										}
									}
									restoreTree(new DownloadSetTreeNode(treeNode.getParent(), child.getPath(), treeNode.getAppName()));
								}
							} catch (MSExMessageExpt e) {
								this.progressCallback.showMessage(e.getMessage());
							}
						} else {
							restoreMapiMessage(entry, mapiManager);
						}
					}
					return;
				} catch (Exception e) {
					throw e;
				}
			}

			Iterator entries = treeNode.iterator();
			while (entries.hasNext()) {
				try {
					MailFolder entry = (MailFolder)entries.next();
					
					if (this.cancelled)
					{
						throw new CancelledException(this.userInterruptedMsg);
					}
					
					// getLocalFile throws IllegalArgumentException for paths that resolve outside
					// baseDir; the generic catch below shows it and skips this entry.
					localFile = getLocalFile(entry.getPath());

					String storedTimestamp = entry.getTimestamp();
					// A null or empty stored timestamp becomes 0.
					long timestampValue = (storedTimestamp != null) && (!"".equals(storedTimestamp)) ? Long.parseLong(storedTimestamp) : 0L;
					if ("T".equals(entry.getType())) {
						ArrayList children = entry.getChildren();
						for (int i = 0; i < children.size(); i++)
						{
					        if (this.cancelled)
					        {
			        			throw new CancelledException(this.userInterruptedMsg);
					        }
							ChunkInfo child = (ChunkInfo)children.get(i);
							this.progressCallback.setLocalPath(localFile.getAbsolutePath());
							this.progressCallback.setCurrentItem(entry.getPath());
							// A missing directory is created and stamped before its children are
							// restored, so each child has a parent directory to write into.
							if (!FileUtil.exists(localFile)) {
								localFile.mkdirs();
								applyModifiedTime(localFile, timestampValue);
							}
							restoreTree(new DownloadSetTreeNode(treeNode.getParent(), child.getPath(), treeNode.getAppName()));
							// Permissions for a child are applied after its recursive restore,
							// using the child's own stored path and local file; failures here are
							// ignored.
							if ((child.getPermissions() != null) && (!"".equals(child.getPermissions()))) {
								StringTriple permissionEntry = new StringTriple(
										child.getPath(), 
										getLocalFile(child.getPath()).getAbsolutePath(),
										child.getPermissions());
								try {
									applyPermissions(permissionEntry, false, FileUtil.isWritable(localFile));
								} catch (Exception ignored) {
								}
							}
						}
					} else {
						long modifiedTime;
						// Values above this threshold are read as digits in the pattern
						// yyyyMMddHHmmssSSS and converted to epoch milliseconds, with 0 if parsing
						// fails; smaller values are used as they are, so 1500 stays 1500.
						if (timestampValue > 19700000000000000L)
						{
							Date date = DateUtil.parseDate(storedTimestamp, "yyyyMMddHHmmssSSS");

							modifiedTime = date != null ? date.getTime() : 0L;
						} else {
							modifiedTime = timestampValue;
						}

						if (FileUtil.exists(localFile)) {
							String permissionInfo = entry.getPermissionInfo();

							if (!"T".equals(entry.getType())) {
								// Unchanged modification time: skip unless permission info is to be applied
								if (modifiedTime == FileUtil.getModifiedTime(localFile)) {
									// With matching times, the file is skipped with a message when
									// there is no permission info or skipExisting is false;
									// otherwise control drops to the permission step below without
									// rewriting content.
									if (permissionInfo == null || "".equals(permissionInfo) || !this.skipExisting) {
										String skipMsg = resources.pD("LOCAL_DECRYPT_CMD_SKIP_MSG", localFile.getAbsolutePath());
										this.progressCallback.showMessage(skipMsg);
										continue;
									}
								} else if (FileUtil.isWritable(localFile) && confirmOverwrite(localFile)) {
									restoreFile(entry, localFile, modifiedTime);
									continue;
								}
							}

							// Restore the stored permissions
							StringTriple permissionEntry = new StringTriple(
									entry.getPath(), 
									getLocalFile(entry.getPath()).getAbsolutePath(), 
									permissionInfo);

							// Passing true makes a "same permission" result read as a skip message
							// when the file is writable.
							applyPermissions(permissionEntry, true, FileUtil.isWritable(localFile));
						} else {					
							// A file that does not exist locally is always restored, with no
							// overwrite prompt.
							restoreFile(entry, localFile, modifiedTime);
						}
					}
				}
				catch (CancelledException cancelledExpt)
				{
					throw cancelledExpt;
				}
				catch (Exception e) {
					this.progressCallback.showMessage(e.getMessage());
				}
			}
		} finally {
			this.progressCallback.unregisterInterruptHandler(this.eventHandler);
			this.eventSource.removeListener(this.listener);
		}
	}

	/**
	 * Decrypts one file entry into targetFile, fixes Mac fork length, sets the modified time and
	 * reports completion. Errors other than cancellation are shown, not thrown, and the stored
	 * permissions are still applied afterwards, even when decryption failed.
	 */
	public final void restoreFile(MailFolder entry, File targetFile, long modifiedTime) throws CancelledException
	{
		ArrayList fullChunks = new ArrayList();
		ArrayList deltaChunks = new ArrayList();
		ArrayList deltas = entry.getDeltas();
		// A chunk chain that fails isDeltaValid is reported as corrupt and nothing is written,
		// including permissions.
		if (!isDeltaValid(deltas)) {
			this.progressCallback.showMessage(resources.YP("DELTA_CORRUPT"));
			return;
		}
		// Splits the chunks by isFull, keeping their order within each list.
		for (int i = 0; i < deltas.size(); i++)
		{
			if (this.cancelled)
			{
				throw new CancelledException(this.userInterruptedMsg);
			}
			ChunkInfo chunk = (ChunkInfo)deltas.get(i);
			if (chunk.isFull())
				fullChunks.add(chunk);
			else {
				deltaChunks.add(chunk);
			}
		}
		DeltaMergeTask mergeTask = null;
		try
		{
			this.progressCallback.setCurrentItem(entry.getPath());
			this.progressCallback.setItemSize(new Long(entry.getSize()));
			this.progressCallback.setLocalPath(targetFile.getAbsolutePath());

			File parentDir = targetFile.getParentFile();
			// With at least one full chunk, decryption goes into two temporary files in the
			// target's directory, which DeltaApplier then merges into the target. With none, the
			// non-full chunks are decrypted directly into the target.
			if (fullChunks.size() != 0) {
				this.tracker = new DeltaContext();
				File fullTempFile = new File(parentDir, "_decryptFull.tmp");
				File deltaTempFile = new File(parentDir, "_decryptDelta.tmp");
				try {
					try {
						mergeTask = new DeltaMergeTask(fullChunks, deltaChunks, this.encryptKey, parentDir, deltaTempFile, fullTempFile, this.progressCallback, this.parentDialog, this, this.tracker);
					}
					catch (Exception ignored) {
					}

					// If the constructor above threw, mergeTask is still null here and the
					// resulting exception lands in the generic catch below as a shown message.
					mergeTask.decryptFiles();

					// Checked after decryption so a cancel raised during decryption stops the
					// merge before the target is touched.
					if (this.cancelled)
					{
						throw new CancelledException(this.userInterruptedMsg);
					}

					this.progressCallback.showMessage(this.mergeDecryptMsg);
					DeltaApplier deltaApplier = new DeltaApplier(fullTempFile, deltaTempFile, this.tracker);
					deltaApplier.applyDelta(targetFile);
				} finally {
					// Temporary files are removed on every path out of the merge, including
					// cancellation and failure.
					fullTempFile.delete();
					deltaTempFile.delete();
				}
			} else {
				FullDecryptTask decryptTask = new FullDecryptTask(deltaChunks, this.encryptKey, parentDir, targetFile, this.progressCallback, this.parentDialog, this);
				decryptTask.decryptFiles();
			}
			String[] doneInfo = new String[2];
			doneInfo[0] = entry.getPath();
			doneInfo[1] = Long.toString(entry.getSize());

			// For fork files the stored fork length is applied: through macUtil on Mac 10.2 or
			// later, otherwise by truncating the data file when it is longer than forkLength. A
			// shorter file is left as is.
			if ("MAC_FORK_FILE".equals(entry.getNodeType())) {
				long forkLength = entry.getForkLength();
				if (isMacOs10_2Plus) {
					try {
						macUtil.setFork(targetFile.getAbsolutePath(), forkLength);
					} catch (Exception e) {
						this.progressCallback.showMessage(e.getMessage());
					}
				} else if (targetFile.length() > forkLength) {
					RandomAccessFile dataFile = new RandomAccessFile(targetFile, "rw");
					dataFile.setLength(forkLength);
					dataFile.close();
				}

			}

			// The time is set after all writes, including truncation, since any later write would
			// move it.
			applyModifiedTime(targetFile, modifiedTime);
			this.progressCallback.reportFileDone(doneInfo);
		}
		catch (FileRestoreException e)
		{
			this.progressCallback.showMessage(e.getMessage());
		}
		
		catch (CancelledException cancelledExpt)
		{
			throw cancelledExpt;
		}
		catch (TaskInterruptedException cancelledExpt)
		{
			throw new CancelledException(this.userInterruptedMsg);
		}
		catch (Exception e) {
			this.progressCallback.showMessage(e.getMessage());
		}

		// Restore the stored permissions
		if ((entry.getPermissionInfo() != null) && (!"".equals(entry.getPermissionInfo()))) {
			StringTriple permissionEntry = new StringTriple(
					entry.getPath(), 
					getLocalFile(entry.getPath()).getAbsolutePath(), 
					entry.getPermissionInfo());
			try {
				applyPermissions(permissionEntry, false, FileUtil.isWritable(targetFile));
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Maps a stored path to a local file. Separators are first converted to the platform's own.
	 * With no basePath the whole path is placed under baseDir after replacing colons and one
	 * leading slash, so "C:/a/b" becomes baseDir/"C_/a/b". With a basePath prefix, only the part
	 * after it is kept: base "/data" and path "/data/a/b.txt" give baseDir/"a/b.txt". When both
	 * basePath and baseDir are empty, the path is used as given with no containment check.
	 */
	private final File getLocalFile(String path)
	{
		String base = this.basePath;
		
		if ((AppConfig.isWindows) && (path.indexOf("/") != -1)) {
			path = StringUtil.replaceString(path, "/", "\\");
			base = StringUtil.replaceString(base, "/", "\\");
		}
		if ((!AppConfig.isWindows) && (path.indexOf("\\") != -1)) {
			path = StringUtil.replaceString(path, "\\", "/");
			base = StringUtil.replaceString(base, "\\", "/");
		}
		String relativePath;
		if (("".equals(base)) && ("".equals(this.baseDir.getPath()))) {
			return new File(path);
		}
		if (("".equals(base)) && (!"".equals(this.baseDir.getPath()))) {
			relativePath = StringUtil.replaceString(path, ":", "_");
			if ((relativePath.startsWith("/")) || (relativePath.startsWith("\\"))) {
				relativePath = relativePath.substring(1);
			}
			return resolveInBaseDir(relativePath);
		}
		// A path outside basePath is treated like the no-basePath case: colons replaced, leading
		// slash dropped, placed under baseDir.
		if (!path.startsWith(base)) {
			relativePath = StringUtil.replaceString(path, ":", "_");
			if ((relativePath.startsWith("/")) || (relativePath.startsWith("\\"))) {
				relativePath = relativePath.substring(1);
			}
			return resolveInBaseDir(relativePath);
		}if (path.equals(base)) {
			return resolveInBaseDir(FileUtil.getFileName(base));
		}
		relativePath = path.substring(base.length());
		if ((relativePath.startsWith("/")) || (relativePath.startsWith("\\"))) {
			relativePath = relativePath.substring(1);
		}
		return resolveInBaseDir(relativePath);
	}

	/**
	 * Resolves relativePath under baseDir and throws IllegalArgumentException when its canonical
	 * form is neither baseDir nor inside it. For example, with baseDir "/out" and relativePath
	 * "../x", the canonical path "/x" fails the prefix test and is rejected. An empty baseDir path
	 * skips the check.
	 */
	private File resolveInBaseDir(String relativePath)
	{
		File file = new File(this.baseDir, relativePath);
		if ("".equals(this.baseDir.getPath())) {
			return file;
		}
		try {
			String canonicalBase = this.baseDir.getCanonicalPath();
			String canonicalPath = file.getCanonicalPath();
			// Adding the separator means "/out" accepts "/out/a" but not "/outside/a".
			String basePrefix = canonicalBase.endsWith(File.separator) ? canonicalBase : canonicalBase + File.separator;
			if (!canonicalPath.equals(canonicalBase) && !canonicalPath.startsWith(basePrefix)) {
				throw new IllegalArgumentException("Invalid path: " + relativePath);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid path: " + relativePath);
		}
		return file;
	}

	/**
	 * Checks a chunk chain: every chunk after the first must have a label equal to the previous
	 * chunk's key, and at most one chunk may carry the label "current" in any letter case. For
	 * example, keys A, B with labels x, A pass, while labels x, Z fail. An empty list passes.
	 */
	final boolean isDeltaValid(ArrayList deltas) {
		String previousKey = "";
		int currentCount = 0;
		for (int j = 0; j < deltas.size(); j++) {
			ChunkInfo chunk = (ChunkInfo)deltas.get(j);
			if ((j != 0) && (!previousKey.equals(chunk.getLabel()))) {
				return false;
			}
			previousKey = chunk.getKey();

			if ("Current".toLowerCase().equals(chunk.getLabel().toLowerCase()))
			{
				if (currentCount != 0) {
					return false;
				}
				currentCount++;
			}
		}

		return true;
	}

	
	/**
	 * Restores one Exchange message: decrypts its chunks into a local file under baseDir, imports
	 * that file through the Exchange manager, then deletes the local tree the file was written
	 * into. Nodes with children are left to the caller's recursion and return at once.
	 */
	public final void restoreExchangeMail(DownloadNode node, MSExchangeMessageBackupManager exchangeManager)
			throws MSExMessageExpt, CancelledException
	{
        if (this.cancelled)
        {
			throw new CancelledException(this.userInterruptedMsg);
        }

		if (!node.getChildren().isEmpty()) {
			return;
		}
		
		ArrayList fullChunks = new ArrayList();
		ArrayList deltaChunks = new ArrayList();

		String path = node.getPath();
		File localFile = getLocalFile(path);
		
		// Resolves the first segment of the stored path, so "Inbox/sub/msg" gives baseDir/"Inbox";
		// this whole tree is deleted after a successful import.
		File topLevelFile = getTopLevelFile(path);
		String storedTimestamp = node.getTimestamp();
		// Same threshold rule as in restoreTree: values above it are parsed as yyyyMMddHHmmssSSS
		// digits, otherwise used directly.
		long modifiedTime = Long.parseLong(storedTimestamp);
		if (modifiedTime > 19700000000000000L)
		{
			Date date = DateUtil.parseDate(storedTimestamp, "yyyyMMddHHmmssSSS");
			modifiedTime = date != null ? date.getTime() : 0L;
		}

		ExMessageNodes$Node existingNode = exchangeManager.getSingleNode(node.getPath());
		if (existingNode != null) {
			ExMessageNodes$ExMessageMailNode existingMail = (ExMessageNodes$ExMessageMailNode)existingNode;
			String messageId = existingMail.getId();
			String from = existingMail.getFrom();
			String to = existingMail.getTo();
			String subject = existingMail.getSubject();
			String receivedDate = existingMail.getReceivedDate();
			String sentDate = existingMail.getSentDate();
			// A stored message whose id, sender, recipient, subject and both dates all match the
			// existing one is reported as the same mail and not restored.
			if ((messageId.equals(node.getMessageId())) && (from.equals(node.getFrom())) && (to.equals(node.getTo())) && (subject.equals(node.getSubject())) && (receivedDate.equals(node.getReceivedDate())) && (sentDate.equals(node.getSentDate())))
			{
				String sameMailMsg = resources.pD("MAIL_SAME_MAIL_MSG", localFile.getAbsolutePath());
				this.progressCallback.showMessage(sameMailMsg);
				return;
			}if ("".equals(messageId)) {
				String notFoundMsg = resources.YP("BS_MSEXCHANGE_NOT_FOUND");
				this.progressCallback.showMessage(notFoundMsg);
				return;
			}
			String skipMsg;
			// Mode 4 (No to All) skips without asking. Mode 1 (Yes to All) overwrites without
			// asking. Any other mode shows the dialog, and its result is stored as the new mode.
			if (this.overwriteMode == 4) {
				skipMsg = resources.pD("LOCAL_DECRYPT_CMD_SKIP_MSG", localFile.getAbsolutePath());
				this.progressCallback.showMessage(skipMsg);
				return;
			}
			if (this.overwriteMode != 1)
			{
					OverwriteConfirmDialog overwriteDialog = new OverwriteConfirmDialog(this.parentDialog, localFile.getAbsolutePath());
					overwriteDialog.setVisible(true);
					this.overwriteMode = overwriteDialog.getResult();
					// Answers 2, 4 and 5 skip this message; any other answer goes on to restore
					// it.
					if ((this.overwriteMode == 4) || (this.overwriteMode == 2) || (this.overwriteMode == 5)) {
						String dialogSkipMsg = resources.pD("LOCAL_DECRYPT_CMD_SKIP_MSG", localFile.getAbsolutePath());
						this.progressCallback.showMessage(dialogSkipMsg);
						return;
					} else if (this.overwriteMode == 1)
					{
					}
			}
		}
		// A corrupt chain is reported and nothing is decrypted or imported.
		ArrayList deltas = node.getDeltas();
			if (!isDeltaValid(deltas)) {
				this.progressCallback.showMessage(resources.YP("DELTA_CORRUPT"));
				return;
			}
			for (int i = 0; i < deltas.size(); i++)
			{
			    if (this.cancelled)
			    {
		        	throw new CancelledException(this.userInterruptedMsg);
			    }
				ChunkInfo chunk = (ChunkInfo)deltas.get(i);
				if (chunk.isFull())
					fullChunks.add(chunk);
				else {
					deltaChunks.add(chunk);
				}
			}
			DeltaMergeTask mergeTask = null;
			try
			{
				this.progressCallback.setCurrentItem(MAPINodes.getWebDisplayPath(node.getPath()));
				this.progressCallback.setItemSize(new Long(node.getSize()));
				this.progressCallback.setLocalPath(MAPINodes.getWebDisplayPath(localFile.getAbsolutePath()));

				// The temporary files share the local file's directory, so the merge writes next
				// to its target.
				File parentDir = localFile.getParentFile();
				File fullTempFile = new File(parentDir, "_decryptFull.tmp");
				if (fullChunks.size() != 0) {
					this.tracker = new DeltaContext();
					File deltaTempFile = new File(parentDir, "_decryptDelta.tmp");
					try {
						mergeTask = new DeltaMergeTask(fullChunks, deltaChunks, this.encryptKey, parentDir, deltaTempFile, fullTempFile, this.progressCallback, this.parentDialog, this, this.tracker);
						mergeTask.run();

					    if (this.cancelled)
					    {
			        		throw new CancelledException(this.userInterruptedMsg);
					    }
					    
						this.progressCallback.showMessage(this.mergeDecryptMsg);
						DeltaApplier deltaApplier = new DeltaApplier(fullTempFile, deltaTempFile, this.tracker);
						deltaApplier.applyDelta(localFile);
						applyModifiedTime(localFile, modifiedTime);
					} finally {
						fullTempFile.delete();
						deltaTempFile.delete();
					}
				} else {
					FullDecryptTask decryptTask = new FullDecryptTask(deltaChunks, this.encryptKey, parentDir, localFile, this.progressCallback, this.parentDialog, this);
					decryptTask.decryptFiles();
					applyModifiedTime(localFile, modifiedTime);
				}

				String[] doneInfo = new String[2];
				doneInfo[0] = MAPINodes.getWebDisplayPath(node.getPath());
				doneInfo[1] = Long.toString(node.getSize());
				this.progressCallback.reportFileDone(doneInfo);

				// Import happens only after the decrypted file has been reported done; the local
				// tree is then deleted so no decrypted copy is kept under baseDir.
				if (node.getMessageId() != null || !"".equals(node.getMessageId())) {
					exchangeManager.restoreMSExchangeMessage(node.getPath(), localFile.getAbsolutePath());
					if (topLevelFile.exists()) {
						FileUtil.deleteTree(topLevelFile);
					}
				}
			} catch (FileRestoreException e) {
				this.progressCallback.showMessage(e.getMessage());
			} catch (CancelledException cancelledExpt) {
				throw cancelledExpt;
			} catch (TaskInterruptedException cancelledExpt) {
				throw new CancelledException(this.userInterruptedMsg);
			} catch (Exception e) {
				this.progressCallback.showMessage(e.getMessage());
			}
	}
	
	
	/**
	 * Restores one MAPI message by decrypting it into a staged ".msg" file in baseDir and
	 * importing that file into the message's folder. The method declares no checked exceptions, so
	 * the outer catch rethrows CancelledException and anything else unchanged through rethrow.
	 */
	public final void restoreMapiMessage(DownloadNode node, MAPIExMessageBackupManager mapiManager)
	{
		try
		{
	        if (this.cancelled)
	        {
	        	throw new CancelledException(this.userInterruptedMsg);
	        }
	        
	        // Container nodes carry nothing to decrypt; restoreTree handles them.
	        if ("T".equals(node.getType())) {
	            return;
	        }
			ArrayList fullChunks = new ArrayList();
			ArrayList deltaChunks = new ArrayList();

			String path = node.getPath();
			
			// The folder is the stored path's parent, so the message is imported into the folder
			// that held it.
			String folderPath = new File(path).getParent();
			// The staged name comes from the current millisecond clock, so it differs from calls
			// made in earlier milliseconds.
			String stagedName = new StringBuffer().append(Long.toString(System.currentTimeMillis())).append(".msg").toString();
			File stagedFile = new File(this.baseDir, stagedName);
			
			String displayPath = MAPINodes.getDisplayPath(node.getPath(), node.getSubject());	
			try {
				// A message already present in the folder is reported and skipped; errors from
				// this lookup are ignored and the restore proceeds.
				if (mapiManager.isMessageExist(folderPath, node.getMessageId())) {
					String sameMailMsg = resources.pD("MAIL_SAME_MAIL_MSG", displayPath);
					this.progressCallback.showMessage(sameMailMsg);
					return;
				}
			} catch (Exception ignored) 
			{
			}

			ArrayList deltas = node.getDeltas();
			if (!isDeltaValid(deltas)) {
				this.progressCallback.showMessage(resources.YP("DELTA_CORRUPT"));
				return;
			}
			for (int i = 0; i < deltas.size(); i++)
			{
			    if (this.cancelled)
			    {
		        	throw new CancelledException(this.userInterruptedMsg);
			    }
				ChunkInfo chunk = (ChunkInfo)deltas.get(i);
				if (chunk.isFull())
					fullChunks.add(chunk);
				else {
					deltaChunks.add(chunk);
				}
			}
			DeltaMergeTask mergeTask = null;
			try
			{
				this.progressCallback.setCurrentItem(displayPath);
				this.progressCallback.setItemSize(new Long(node.getSize()));
				this.progressCallback.setLocalPath(displayPath);

				// Unlike restoreFile, all working files here live directly in baseDir rather than
				// next to a target.
				File fullTempFile = new File(this.baseDir, "_decryptFull.tmp");
				
				if (fullChunks.size() != 0) {
					this.tracker = new DeltaContext();
					File deltaTempFile = new File(this.baseDir, "_decryptDelta.tmp");
					try {
						mergeTask = new DeltaMergeTask(fullChunks, deltaChunks, this.encryptKey, this.baseDir, deltaTempFile, fullTempFile, this.progressCallback, this.parentDialog, this, this.tracker);
						mergeTask.run();

					   if (this.cancelled)
				       {
			        	  throw new CancelledException(this.userInterruptedMsg);
				       }
				       
					    this.progressCallback.showMessage(this.mergeDecryptMsg);
					    DeltaApplier deltaApplier = new DeltaApplier(fullTempFile, deltaTempFile, this.tracker);
					    deltaApplier.applyDelta(stagedFile);
					} finally {
						fullTempFile.delete();
						deltaTempFile.delete();
					}
				} else {
					FullDecryptTask decryptTask = new FullDecryptTask(deltaChunks, this.encryptKey, this.baseDir, stagedFile, this.progressCallback, this.parentDialog, this);
					decryptTask.decryptFiles();
				}

				String[] doneInfo = new String[2];
				doneInfo[0] = displayPath;
				doneInfo[1] = Long.toString(node.getSize());
				this.progressCallback.reportFileDone(doneInfo);

				if (node.getMessageId() != null || "".equals(node.getMessageId())) 
				{
					try {
						// On a MAPI failure the session is refreshed and the import retried once;
						// a second failure becomes a skip message naming the message and the
						// error.
						mapiManager.restoreMessage(folderPath, stagedFile.getAbsolutePath());
					} catch (MSExMessageExpt restoreFailure) {
						Logger.log("LocalDecryCmd","Restart MAPI Session");
						mapiManager.refreshSession();
						try {
							mapiManager.restoreMessage(folderPath, stagedFile.getAbsolutePath());
						} catch (MSExMessageExpt retryFailure) {
							throw new Exception(resources.dD("SKIP_RESTORE_FILE", MAPINodes.getDisplayPath(node.getPath(), node.getSubject()), retryFailure.getMessage()));
						}

					} catch (Exception e) {
						this.progressCallback.showMessage(e.getMessage());
					}
					
					// The staged file is removed after the import attempt, whether it succeeded or
					// not.
					if (stagedFile.exists()) {
						FileUtil.deleteFile(stagedFile);
					}
				}
			} catch (TaskInterruptedException cancelledExpt2) {
				throw new CancelledException(this.userInterruptedMsg);
			} catch (Exception e) {
				this.progressCallback.showMessage(e.getMessage());
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	
	/**
	 * Resolves the part of path before its first "/" under baseDir, or the whole path when it has
	 * none; both go through the containment check.
	 */
	private final File getTopLevelFile(String path)
	{
		if (path.indexOf("/") != -1)
		{
			String topLevelName = path.substring(0, path.indexOf("/"));
			return resolveInBaseDir(topLevelName);
		}

		return resolveInBaseDir(path);
	}
	
	/**
	 * Compares the permission record stored with a backup against the local file and reapplies it
	 * when it differs. The record starts with "OS=" and a three-letter tag, "WIN", "LIN" or "MAC",
	 * that picks the parser; other tags, and files whose names differ from the stored name, are
	 * left untouched. reportSameAsSkip together with writable turns a "same" result into a skip
	 * message.
	 */
	private final void applyPermissions(StringTriple permissionEntry, boolean reportSameAsSkip, boolean writable)
	{
		// Off Mac, permissions are applied only when skipExisting is set.
		if ((!AppConfig.isMac) && (!this.skipExisting))
		{
			return;
		}

		String storedPath = permissionEntry.getFirst();
		String localPath = permissionEntry.getSecond();
		String permissionInfo = permissionEntry.getThird();

		if (!FileUtil.exists(new File(localPath))) {
			String notExistMsg = resources.pD("BS_FILE_DOES_NOT_EXIST", localPath);
			this.progressCallback.showMessage(notExistMsg);
			return;
		}

		// Records shorter than six characters, the tag "OS=" plus three letters, are ignored.
		if ((permissionInfo == null) || (permissionInfo.length() < "OS=".length() + 3)) {
			return;
		}
		int osStart = permissionInfo.indexOf("OS=") + "OS=".length();
		if (permissionInfo.length() < osStart + 3) {
			return;
		}
		String os = permissionInfo.substring(osStart, osStart + 3);

		if (!FileUtil.exists(new File(localPath))) {
			String notExistMsg = resources.pD("BS_FILE_DOES_NOT_EXIST", localPath);
			this.progressCallback.showMessage(notExistMsg);
			return;
		}
		if (sameFileName(storedPath, localPath)) {
			String fieldValue;
			String storedValue;
			if ("WIN".equals(os))
			{
				if (isWinSecurityEnabled) {
					try {
						// Windows record layout: the text between "ATTR=" and "SD=" is the
						// attribute number and everything after "SD=" is the security descriptor.
						// For "OS=WINATTR=32SD=abc" this gives attributes 32 and descriptor "abc";
						// an empty attribute text gives 0.
						int attrStart = permissionInfo.indexOf("ATTR=") + "ATTR=".length();
						int sdIndex = permissionInfo.indexOf("SD=");
						if ((attrStart < 0) || (sdIndex < 0))
							return;
						fieldValue = permissionInfo.substring(attrStart, sdIndex);
						storedValue = permissionInfo.substring(sdIndex + "SD=".length());
						int attributes = fieldValue != null && (!"".equals(fieldValue)) ? Integer.parseInt(fieldValue) : 0;
						String currentSd = windowsUtil.getWinSecurityDescriptor(localPath, this.eventSource);
						int currentAttributes = windowsUtil.getFileAttr(localPath);

						// Nothing is written when descriptor and attributes both match, or when
						// the record holds an empty descriptor and zero attributes.
						if ((isEquivalentSd(currentSd, storedValue) && (currentAttributes == attributes)) || ("".equals(storedValue) && (0 == attributes)))
						{
							String message = resources.pD("BS_SAME_PERMISSION_FOUND", localPath);
							
							if (reportSameAsSkip && writable)
							{
								message = resources.pD("LOCAL_DECRYPT_CMD_SKIP_MSG", localPath);
							}
							
							this.progressCallback.showMessage(message);
						}
						else {
							String message = resources.pD("BS_FPERMIT_SET_PERMISSION", localPath);
							this.progressCallback.showMessage(message);
							// Paths equal to a root path get only the descriptor through Nrd;
							// other paths get both attributes and descriptor.
							if (isSystemFile(localPath))
							{
								windowsUtil.Nrd(localPath, storedValue);
							}
							else
							{
								windowsUtil.setFileAttrWithSecurityDescriptor(localPath, storedValue, attributes);
							}
						}
					} catch (Exception e) {
						String failMsg = resources.pD("BS_FPERMIT_SET_PERMISSION_FAIL", localPath);
						this.progressCallback.showMessage(failMsg);
					}
				} else {
					String failMsg = resources.pD("BS_FPERMIT_SET_PERMISSION_FAIL", localPath);
					if (AppConfig.isMac)
						failMsg = resources.pD("BS_FPERMIT_SET_RESOURCE_FAIL", localPath);
					this.progressCallback.showMessage(failMsg);
				}
			} else if ("LIN".equals(os)) {
				if (isNix) {
					try {
						// Unix record layout: GID= value up to "UID=", UID= value up to "SD=",
						// then the mode, up to "SC=" when a security context follows. For
						// "OS=LINGID=100UID=0SD=420" this gives gid 100, uid 0, mode 420 and no
						// context.
						int gidStart = permissionInfo.indexOf("GID=") + "GID=".length();
						int uidStart = permissionInfo.indexOf("UID=") + "UID=".length();
						int sdStart = permissionInfo.indexOf("SD=") + "SD=".length();
						if ((gidStart < 0) || (uidStart < 0) || (sdStart < 0)) {
							return;
						}
						fieldValue = permissionInfo.substring(gidStart, permissionInfo.indexOf("UID="));
						int gid = fieldValue != null && (!"".equals(fieldValue)) ? Integer.parseInt(fieldValue) : 0;

						fieldValue = permissionInfo.substring(uidStart, permissionInfo.indexOf("SD="));
						int uid = fieldValue != null && (!"".equals(fieldValue)) ? Integer.parseInt(fieldValue) : 0;

						int scIndex = permissionInfo.indexOf("SC=");
						fieldValue = "";
						String storedContext = "";
						if (scIndex > 0) {
							fieldValue = permissionInfo.substring(sdStart, permissionInfo.indexOf("SC="));
							storedContext = permissionInfo.substring(scIndex + "SC=".length());
						} else {
							fieldValue = permissionInfo.substring(sdStart);
						}
						int mode = fieldValue != null && (!"".equals(fieldValue)) ? Integer.parseInt(fieldValue) : 0;

						String currentContext = nixUtil.getSecurityContext(localPath);
						// Owner, group and mode are written together when any one of them differs.
						if ((gid != nixUtil.getGUID(localPath)) || (uid != nixUtil.getUID(localPath)) || (mode != nixUtil.getMode(localPath))) {
							String message = resources.pD("BS_FPERMIT_SET_PERMISSION", localPath);
							this.progressCallback.showMessage(message);
							nixUtil.setFileModePermission(localPath, uid, gid, mode);
						}

						// A stored context is applied only if it differs from the current one.
						// When no context is stored, the same-permission or skip message is shown,
						// whether or not owner and mode were just changed.
						if (!"".equals(storedContext)) {
							if (!currentContext.equals(storedContext))
								nixUtil.setSecurityContext(localPath, storedContext);
						}
						else
						{
							String message = resources.pD("BS_SAME_PERMISSION_FOUND", localPath);
							
							if (reportSameAsSkip && writable)
							{
								message = resources.pD("LOCAL_DECRYPT_CMD_SKIP_MSG", localPath);
							}
							
							this.progressCallback.showMessage(message);
						}

					} catch (Exception e) {
						String failMsg = resources.pD("BS_FPERMIT_SET_PERMISSION_FAIL", localPath);
						this.progressCallback.showMessage(failMsg);
					}
				} else {
					String failMsg = resources.pD("BS_FPERMIT_SET_PERMISSION_FAIL", localPath);
					if (AppConfig.isMac)
						failMsg = resources.pD("BS_FPERMIT_SET_RESOURCE_FAIL", localPath);
					this.progressCallback.showMessage(failMsg);
				}
			} else if ("MAC".equals(os)) {
				if (isMacOs10_2Plus) {
					try {
						// Mac record layout: text between "INFO=" and "FORK=" is the stored file
						// info, compared with the current info read through macUtil.
						int versionStart = permissionInfo.indexOf("VERSION=") + "VERSION=".length();
						int infoStart = permissionInfo.indexOf("INFO=");
						int forkIndex = permissionInfo.indexOf("FORK=");
						if ((versionStart < 0) || (infoStart < 0) || (forkIndex < 0)) {
							return;
						}
						infoStart += "INFO=".length();
						fieldValue = permissionInfo.substring(versionStart, permissionInfo.indexOf("INFO="));
						storedValue = permissionInfo.substring(infoStart, forkIndex);

						String currentInfo = macUtil.getFileInfo(localPath);

						// Read-only files are compared with isReadonly set, which
						// MacUtil.isInfoEqual receives as its third argument.
						if (isSameFileInfo(currentInfo, storedValue, !writable))
						{
							String message = resources.pD("BS_SAME_RESOURCE_FOUND", localPath);
							
							if (reportSameAsSkip && writable)
							{
								message = resources.pD("LOCAL_DECRYPT_CMD_SKIP_MSG", localPath);
							}
							
							this.progressCallback.showMessage(message);
						} else {
							String message = resources.pD("BS_FRESOURCE_SET_RESOURCE", localPath);
							this.progressCallback.showMessage(message);
							if ((!isSameFileInfo(currentInfo, storedValue, !writable)) && (!"".equals(storedValue)))
							{
								macUtil.restoreFileInfo(localPath, storedValue);
							}
						}

					} catch (Exception e) {
						String failMsg = resources.pD("BS_FPERMIT_SET_PERMISSION_FAIL", localPath);
						if (AppConfig.isMac)
							failMsg = resources.pD("BS_FPERMIT_SET_RESOURCE_FAIL", localPath);
						this.progressCallback.showMessage(failMsg);
					}
				} else {
					String failMsg = resources.pD("BS_FPERMIT_SET_PERMISSION_FAIL", localPath);
					if (AppConfig.isMac)
						failMsg = resources.pD("BS_FPERMIT_SET_RESOURCE_FAIL", localPath);
					this.progressCallback.showMessage(failMsg);
				}
			}
		}
	}

	/**
	 * Compares only the last name components, so "/a/x.txt" and "/b/x.txt" count as the same name.
	 */
	private final boolean sameFileName(String storedPath, String localPath) {
		File storedFile = new File(storedPath);
		File localFile = new File(localPath);
		if (storedFile.getName().equals(localFile.getName())) {
			return true;
		}
		return false;
	}

	
	/**
	 * True only for an exact string match with one of the root paths from RootPaths.
	 */
	public final boolean isSystemFile(String path)
	{
		String[] rootPaths = RootPaths.getRootPaths();

		for (int i = 0; i < rootPaths.length; i++)
		{
			if (path.equals(rootPaths[i]))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Descriptors count as equivalent when the strings are equal or when their UTF-8 byte lengths
	 * differ by exactly the length of "AI", two bytes; for example lengths 40 and 42 match, 40 and
	 * 43 do not.
	 */
	public final boolean isEquivalentSd(String currentSd, String storedSd) {
		if (currentSd.equals(storedSd)) {
			return true;
		}
		try {
			byte[] currentBytes = currentSd.getBytes("UTF8");
			int currentLength = currentBytes.length;

			byte[] storedBytes = storedSd.getBytes("UTF8");
			int storedLength = storedBytes.length;

			byte[] aiBytes = "AI".getBytes("UTF8");
			int aiLength = aiBytes.length;
			if (Math.abs(currentLength - storedLength) == aiLength)
				return true;
			return false;
		} catch (UnsupportedEncodingException ignored) {
		}
		return false;
	}

	/**
	 * Both values are Base64-decoded and compared by MacUtil; a decoding or comparison failure
	 * counts as different, which leads to restoring the stored info.
	 */
	public final boolean isSameFileInfo(String currentInfo, String storedInfo, boolean isReadonly)
	{
		try {
			return MacUtil.isInfoEqual(Base64Codec.decode(currentInfo), Base64Codec.decode(storedInfo), isReadonly);
		} catch (Exception ignored) {
		}
		return false;
	}

	/**
	 * Shows the key dialog modally and returns "skip" for choice code 2, "cancel" for code 0, and
	 * the entered key for any other code.
	 */
	public String promptEncryptKey() {
		NameValuePair keyHolder = new NameValuePair();
		CodeLabel2 choice = new CodeLabel2();
		EncryptKeyDialog keyDialog = new EncryptKeyDialog(this.parentDialog, "Input", resources.YP("INPUT_ENCRYPT_KEY"), keyHolder, choice);
		keyDialog.setVisible(true);

		if (choice.getCode() == 2) {
			return "skip";
		}
		if (choice.getCode() == 0) {
			return "cancel";
		}

		return keyHolder.getName();
	}
	
	public final void applyModifiedTime(File file, long time)
	{
		 
			// Windows native sets the time through windowsUtil and does nothing when it is null.
			// Elsewhere File.setLastModified is called reflectively; every failure, including the
			// IllegalArgumentException it throws for a negative time, is swallowed, so the time
			// may silently stay unchanged.
			try {
				if (AppConfig.isWindowsNative) {
					if (windowsUtil != null)
					{
						windowsUtil.setLastModified(file.getAbsolutePath(), time);
					}
				} else
					file.getClass().getMethod("setLastModified", new Class[] { Long.TYPE }).invoke(file, new Object[] { new Long(time) });
			}
			catch (Exception ignored) {
			}
		 
	}

	public final void setEncryptKey(String encryptKey) {
		this.encryptKey = encryptKey;
	}

	/**
	 * Returns whether an existing file may be overwritten, sharing overwriteMode with
	 * restoreExchangeMail. Directories always pass. Stored answer 4 skips and 1 overwrites without
	 * asking; otherwise the dialog's answer is stored, and 2, 4 or 5 skip while anything else
	 * overwrites.
	 */
	protected boolean confirmOverwrite(File file) throws IOException
	{
		if (file.isDirectory()) {
			return true;
		}

		if (this.overwriteMode == 4) {
			String skipMsg = resources.pD("LOCAL_DECRYPT_CMD_SKIP_MSG", file.getAbsolutePath());
			this.progressCallback.showMessage(skipMsg);
			return false;
		}if (this.overwriteMode == 1) {
			return true;
		}

		OverwriteConfirmDialog overwriteDialog = new OverwriteConfirmDialog(this.parentDialog, file.getAbsolutePath());
		overwriteDialog.setVisible(true);
		this.overwriteMode = overwriteDialog.getResult();
		if ((this.overwriteMode == 4) || (this.overwriteMode == 2) || (this.overwriteMode == 5)) {
			String skipMsg = resources.pD("LOCAL_DECRYPT_CMD_SKIP_MSG", file.getAbsolutePath());
			this.progressCallback.showMessage(skipMsg);
			return false;
		}if (this.overwriteMode == 1) {
			return true;
		}
		return true;
	}

	/**
	 * Lets other classes in the package read the context of the merge in progress; it is null
	 * until the first merge of this instance.
	 */
	static final DeltaContext getTracker(LocalDecryptCommand command)
	{
		return command.tracker;
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast to T is erased at run time, so the original throwable is thrown as is
		// while the compiler treats T as unchecked at the call site; the RuntimeException return
		// type lets callers write "throw rethrow(...)", but the method never returns.
		throw (T) thrown;
	}
}
