/*
 * Restores backed-up items from a download tree to local disk, to an Exchange message store, or to
 * a MAPI store. Each restore method walks a DownloadSetTreeNode and recurses into tree entries.
 * For each leaf it checks the chain of delta records. It then either writes the full records
 * straight to the target with BatchFileTask, or has DeltaRestorer download full and delta parts to
 * two temp files and merges them with DeltaApplier. Progress, skip messages and the bytesDone
 * counter go to the shared ProgressCallback, userChoice carries the overwrite answer from item to
 * item, and the cancelled flag is polled between steps and raised as CancelledException.
 */
package unnamed;

import com.ixdaria.afc.microsoft.ExMessageNodes$ExMessageMailNode;
import com.ixdaria.afc.microsoft.ExMessageNodes$Node;
import com.ixdaria.afc.microsoft.ExMessageNodes;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExMessageExpt$ExchangeFailLoadNativeDll;
import com.ixdaria.afc.microsoft.MSExMessageExpt$ExchangeNotInstalled;
import com.ixdaria.afc.microsoft.MSExMessageExpt$UnableToLoadLibrary;
import com.ixdaria.afc.microsoft.MSExMessageExpt$UserNotFoundExpt;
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
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public class RestoreManager {
	private static final ObcRes messages = AppContext.getObcRes();
	protected final String incorrectKeyMessage = messages.getText("RESTORER_INCORRECT_KEY");
	protected final String interruptedMessage = messages.getText("USER_INTERRUPTED");
	protected final String mergeFileMessage = messages.getText("MERGE_RESTORE_FILE");
	/**
	 * Added to the progress handler at the start of each restore method and removed when that
	 * method finishes its loop.
	 */
	private ProgressListener progressListener = new RestoreProgressListener2(this);
	private Comparator entryComparator = new DateComparator(this);
	/**
	 * True only on systems that are neither Mac, Windows nor the special OS. The LIN branch of
	 * applyPermissions makes its native calls only when this holds.
	 */
	protected static boolean isUnixLike = !AppConfig.isMac && !AppConfig.isWindows && !AppConfig.isSpecialOs;
	/**
	 * Version numbers are compared by major and minor number, so only versions at or after 10.2
	 * enable Mac support.
	 */
	protected static boolean isMacOs = (!AppConfig.isMac) ? false
			: AppConfig.isOsVersionAtLeast(10, 2);
	/**
	 * Last answer from OverwriteConfirmDialog, kept across items so that an "all" or "skip all"
	 * answer stops later prompts. A value of -1 means no answer has been given yet.
	 */
	public int userChoice = -1;
	protected String selectedDir;
	/**
	 * Base directory under which resolveRestoreFile and getTopLevelFile place restored paths. When
	 * both it and selectedDir are empty, paths are used as stored in the backup.
	 */
	protected File restoreToDir;
	protected ProgressCallback progressHandler;
	private String passphrase;
	private Dialog parentDialog;
	private AppContext session;
	private String userId;
	private String backupSetId;
	protected String restoreSource;
	private String jobId;
	/**
	 * Polled by every restore loop between items and between records. It is set from outside
	 * through the static setCancelled accessor.
	 */
	private boolean cancelled = false;
	/**
	 * Together with running on Mac, this flag enables applyPermissions. Elsewhere in offline mode,
	 * saved permissions are never reapplied.
	 */
	private boolean onlineMode;
	/**
	 * Set to the total byte count of the node being restored, then reduced by the size of each
	 * skipped or unchanged item and pushed to the progress handler, so skipped items stop counting
	 * toward the total.
	 */
	private long bytesDone = 0;
	/**
	 * A new context is created for each delta restore. It is shared by the DeltaRestorer that
	 * fills it and the DeltaApplier that reads it, and is exposed through getDeltaContext.
	 */
	private DeltaContext deltaContext = null;
	/**
	 * The static block creates at most one of these three helpers; the others stay null.
	 */
	private static WindowsUtil windowsUtil = null;
	private static NixUtil nixUtil = null;
	private static MacUtil macUtil = null;
	/**
	 * Carries progressCallback while restoreEntries runs. It is also handed to the Windows
	 * security descriptor lookup in applyPermissions.
	 */
	private ListenerRegistry eventSource = new ListenerRegistry();
	private AppEventListener progressCallback = new RestoreCancelCallback(this);
	 /**
	  * Copied from AppConfig when the class loads. It gates the WIN branch of applyPermissions.
	  */
	 private static final boolean hasNativeAcl;

	static {
		// Windows gets a WindowsUtil only when the Windows API is enabled, and a Mac passing the
		// version check gets MacUtil. Any other system that is not the special OS gets the NixUtil
		// singleton.
		if (AppConfig.isWindows) {
			if (AppConfig.useWindowsApi) {
				windowsUtil = new WindowsUtil();
			}
		} else if (isMacOs) {
			macUtil = new MacUtil();
		} else if (!AppConfig.isSpecialOs) {
			nixUtil = NixUtil.getInstance();
		}
		hasNativeAcl = AppConfig.nativeAclSupported;
	}

	public RestoreManager(AppContext session, String userId, String backupSetId, String jobId, String restoreSource,
			String selectedDir, File restoreToDir, ProgressCallback progressHandler, Dialog parentDialog,
			String passphrase, boolean onlineMode) {
		this.session = session;
		this.userId = userId;
		this.backupSetId = backupSetId;
		this.jobId = jobId;
		this.restoreSource = restoreSource;
		this.selectedDir = selectedDir;
		this.restoreToDir = restoreToDir;
		this.progressHandler = progressHandler;
		this.parentDialog = parentDialog;
		this.passphrase = passphrase;

		// This clears the static counter in RemoteRestoreTask, not the bytesDone field of this
		// instance.
		resetCounter();
		this.onlineMode = onlineMode;

	}

	/**
	 * Restore entry
	 * 
	 * @throws InterruptedException
	 */
	public final void restoreEntries(DownloadSetTreeNode node) throws InterruptedException, CancelledException {
		// Tree entries ("T") have each child directory created if missing and restored
		// recursively. Leaves compare local and remote modification times to choose between
		// reporting the file as unchanged, reapplying permissions only, prompting, or calling
		// restoreFile. Any exception other than CancelledException is logged and the loop moves to
		// the next entry, so one failed item does not stop the others.
		File restoreFile;

		Thread.sleep(100);
		// Every call, including each recursive call for a subtree, sets the counter to that node's
		// own total.
		this.bytesDone = node.getTotalBytes();
		this.progressHandler.setTotalItems(new Integer(node.getCount()));
		this.progressHandler.addProgressListener(this.progressListener);

		// Registered so that events raised while reading Windows security descriptors reach
		// RestoreCancelCallback. It is removed after the loop ends.
		eventSource.addListener(progressCallback);

		Iterator entriesTree = node.iterator();
		int index = 0;

		while (entriesTree.hasNext()) {
			try {
				if (this.cancelled) {
					throw new CancelledException(this.interruptedMessage);
				}
				DownloadNode entryObj = (DownloadNode) entriesTree.next();
				// Resolved before the type check because both the directory branch and the file
				// branch need the local target.
				restoreFile = resolveRestoreFile(entryObj.getPath());
				if ("T".equals(entryObj.getType())) {
					ArrayList entries = entryObj.getChildren();
					for (int i = 0; i < entries.size(); i++) {

						if (this.cancelled) {
							throw new CancelledException(this.interruptedMessage);
						}
						DeltaRecord deltaRecord = (DeltaRecord) entries.get(i);

						this.progressHandler.setCurrentItem(new Integer(index++));

						/**
						 * check directory exist?
						 */

						if (!FileUtil.exists(restoreFile)) {
							this.progressHandler.logMessage(this.messages.getTextWithArg("RESTORE_MGR_CREATE_DIR", restoreFile.getAbsolutePath()));
							this.progressHandler.setCurrentFile(entryObj.getPath());
							restoreFile.mkdirs();
							setFileLastModified(restoreFile, deltaRecord.getModifiedDate().getTime());
							
						}

						// Builds a fresh node for the child name under the same parent and app and
						// restores it before going on, so nested trees are handled depth first.
						this.restoreEntries(new DownloadSetTreeNode(node.getParent(), deltaRecord.getName(), this.progressHandler, node.getAppName()));
						// Directory permissions are applied only after the whole subtree has been
						// restored. Any failure is swallowed so the remaining children still run.
						if ((deltaRecord.getSecurityInfo() != null) && !"".equals(deltaRecord.getSecurityInfo())) {
							StringTriple info = new StringTriple(deltaRecord.getName(),
									resolveRestoreFile(deltaRecord.getName()).getAbsolutePath(),
									deltaRecord.getSecurityInfo());
								
							try {
								applyPermissions(info, false, entryObj.getSize(), false, FileUtil.isWritable(restoreFile));
							} catch (Exception exx) {
							}
						}
					}
					continue;
				}

				/**
				 * Restore FILE
				 */

				String localModifiedStamp = String.valueOf(FileUtil.getModifiedStamp(restoreFile));
				long localModifiedStampLong = Long.parseLong(localModifiedStamp);

				String remoteModifiedStamp = String.valueOf(entryObj.getModifiedTime());
				long remoteModifiedStampLong = Long.parseLong(remoteModifiedStamp);
				Date remoteModifiedDate;
				if (remoteModifiedStampLong > 19700000000000000l) { // 17 digit,
																	// stamp
					remoteModifiedDate = DateUtil.parseDate(remoteModifiedStamp, "yyyyMMddHHmmssSSS");
				} else { // 13 digit, milliseconds
					remoteModifiedDate = new Date(remoteModifiedStampLong);
				}

				Date localModifiedDate;
				if (localModifiedStampLong > 19700000000000000l) {
					localModifiedDate = DateUtil.parseDate(localModifiedStamp, "yyyyMMddHHmmssSSS");
				} else {
					localModifiedDate = new Date(localModifiedStampLong);
				}

				// For an existing file, equal times mean the content is left alone. Permissions
				// are then reapplied when security info is present and on Mac or online, or else
				// the file is reported as the same and its size is taken off bytesDone. Different
				// times go to promptOverwrite, and a declined file still has its permissions
				// checked. Only an accepted overwrite or a missing file reaches restoreFile.
				if (FileUtil.exists(restoreFile)) {

					String securityInfo = entryObj.getSecurityInfo();
					if (!"T".equals(entryObj.getType())) {
						if (localModifiedDate.getTime() == remoteModifiedDate.getTime()) {
							if (!((securityInfo == null) || "".equals(securityInfo))
									&& (AppConfig.isMac || onlineMode)) {
								applyPermissions(new StringTriple(entryObj.getPath(), restoreFile.getAbsolutePath(),
										securityInfo), true, entryObj.getSize(), true, FileUtil.isWritable(restoreFile));
								continue;
							}
							String msg = this.messages.getTextWithArg("ONLINE_RESTORE_CMD_SAME_FILE_MSG", restoreFile.getAbsolutePath());
							this.progressHandler.logMessage(msg);
							this.bytesDone -= entryObj.getSize();
							this.progressHandler.setBytesDone(new Long(this.bytesDone));
							continue;
						} else if (!FileUtil.isWritable(restoreFile) || !promptOverwrite(restoreFile, entryObj.getSize())) {
							applyPermissions(new StringTriple(entryObj.getPath(), restoreFile.getAbsolutePath(),
									securityInfo), true, entryObj.getSize(), true, FileUtil.isWritable(restoreFile));
							continue;
						}
						/**
						 * If it get to here, it have to change file
						 */
						restoreFile(entryObj, restoreFile, remoteModifiedDate, index);
					} else {
						applyPermissions(new StringTriple(entryObj.getPath(), restoreFile.getAbsolutePath(),
								securityInfo), true, entryObj.getSize(), true, FileUtil.isWritable(restoreFile));
					}

				} else {

					restoreFile(entryObj, restoreFile, remoteModifiedDate, index);

				}

			} catch (CancelledException ie) {
				// Rethrown so that cancellation is not swallowed by the generic handler, which
				// only logs and continues.
				throw ie;
			} catch (Exception e) {
				this.progressHandler.logMessage(e.getMessage());
				continue;
			}

		}
		this.progressHandler.removeProgressListener(this.progressListener);
		eventSource.removeListener(progressCallback);
	}

	public final void restoreFile(DownloadNode entryObj, File restoreFile, Date remoteModifiedDate, int index)
			throws CancelledException {
		// Restores one leaf to restoreFile. The record chain is checked, the records are split
		// into delta ones ("D" or "I" operations) and full ones, and at least one full record is
		// required. Errors other than cancellation are logged, and the saved security info is
		// still applied afterwards.
		ArrayList deltaRecords = new ArrayList();
		ArrayList fullRecords = new ArrayList();
		ArrayList entries = entryObj.getDeltaRecords();

		File dir = restoreFile.getParentFile();

		// A broken chain is logged and the method returns, leaving any existing target untouched.
		if (validateDeltaChain(entries) == false) {
			this.progressHandler.logMessage(this.messages.getText("DELTA_CORRUPT"));
			return;
		}

		for (int i = 0; i < entries.size(); i++) {
			if (this.cancelled) {
				throw new CancelledException(this.interruptedMessage);
			}
			DeltaRecord deltaRecord = (DeltaRecord) entries.get(i);
			if ("D".equals(deltaRecord.getOperation()) || "I".equals(deltaRecord.getOperation())) {
				deltaRecords.add(deltaRecord);
			} else {
				fullRecords.add(deltaRecord);
			}
		}
		// Deltas alone cannot rebuild a file. A list with no full record, including an empty list,
		// is therefore reported as corrupt.
		if (fullRecords.size() == 0) {
			this.progressHandler.logError(this.messages.getText("DELTA_CORRUPT"));
			return;
		}

		this.progressHandler.setCurrentSize(new Long(entryObj.getSize()));
		// index is a parameter copy, so this increment does not advance the counter kept by
		// restoreEntries.
		this.progressHandler.setCurrentItem(new Integer(index++));

		try {
			if (deltaRecords.size() == 0) { // no delta
				this.progressHandler.setTargetPath(restoreFile.getAbsolutePath());
				this.progressHandler.setCurrentFile(entryObj.getPath());
				BatchFileTask restoreTask = new BatchFileTask(this.session, this.userId, this.backupSetId, this.jobId,
						this.restoreSource, fullRecords, restoreFile, this.progressHandler, this.parentDialog,
						this.passphrase, this);
				restoreTask.execute();
				// Giving the target the remote modification time means a later restoreEntries run
				// sees equal stamps and treats the file as unchanged.
				restoreTask.setFileLastModified(restoreFile, remoteModifiedDate.getTime());

			} else {
				deltaContext = new DeltaContext();

				this.progressHandler.setTargetPath(restoreFile.getAbsolutePath());
				this.progressHandler.setCurrentFile(entryObj.getPath());

				// Both temp files sit beside the target under fixed names. The finally block
				// deletes them whether the download and merge succeed or fail.
				File sDeltaFile = new File(dir, "_restoreDelta.tmp");
				File sFullFile = new File(dir, "_restoreFull.tmp");
				try {
					DeltaRestorer deltaRestorer = new DeltaRestorer(this.session, this.userId, this.backupSetId,
							this.jobId, this.restoreSource, deltaRecords, fullRecords, dir, sDeltaFile, sFullFile,
							this.progressHandler, this.parentDialog, this.passphrase, this, deltaContext);
					deltaRestorer.execute();

					// Checked again after the download, which can take long, so a cancelled
					// restore does not go on to merge.
					if (this.cancelled) {
						throw new CancelledException(this.interruptedMessage);
					}
					this.progressHandler.logMessage(this.mergeFileMessage);
					DeltaApplier mergeDeltaFile = new DeltaApplier(sFullFile, sDeltaFile, deltaContext);
					mergeDeltaFile.apply(restoreFile);
					deltaRestorer.setFileLastModified(restoreFile, remoteModifiedDate.getTime());
				} finally {
					// delete temp files
					sFullFile.delete();
					sDeltaFile.delete();
				}
			}

			// For Mac fork items the size comes from getForkSize. On supported Macs it is passed
			// to MacUtil.setFork. Elsewhere the file is cut down if it is longer: a 5000-byte file
			// with a fork size of 3000 becomes 3000 bytes, and a 2000-byte file is left alone.
			if ("MAC_FORK_FILE".equals(entryObj.getItemClass())) {
				long size = entryObj.getForkSize();
				if (isMacOs) {
					try {
						macUtil.setFork(restoreFile.getAbsolutePath(), size);
					} catch (Exception ex) {
						// setFork may raise an undeclared IOException; anything else goes on up
						if (!(ex instanceof IOException)) {
							throw ex;
						}
						this.progressHandler.logError(ex.getMessage());
					}
				} else if (restoreFile.length() > size) {
					// Opened read-write only to set the length, then closed at once.
					RandomAccessFile raf = new RandomAccessFile(restoreFile, "rw");
					raf.setLength(size);
					raf.close();
				}
			}

			this.progressHandler.setFileDone(restoreFile.getAbsolutePath());

		} catch (CancelledException ie) {
			throw ie;
		} catch (CancelledException2 cex) {
			// A cancellation raised by the download tasks as CancelledException2 is turned into
			// this class's CancelledException.
			throw new CancelledException(this.interruptedMessage);
		} catch (Exception e) {
			this.progressHandler.logMessage(this.messages.getTextWithArgs("RESTORE_MGR_ERROR", entryObj.getPath(), e.getMessage()));
		}

		// This runs even after an error was logged above, as long as the entry carries security
		// info. Failures here are ignored.
		if (!((entryObj.getSecurityInfo() == null) || "".equals(entryObj.getSecurityInfo()))) {
			StringTriple p = new StringTriple(entryObj.getPath(), restoreFile.getAbsolutePath(),
					entryObj.getSecurityInfo());
			try {
				applyPermissions(p, false, entryObj.getSize(), false, FileUtil.isWritable(restoreFile));
			} catch (Exception exx) {
			}
		}
	}

	public final void restoreExchangeMessages(DownloadSetTreeNode node) throws MSExMessageExpt,
			MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary, CancelledException {
		// Each leaf is compared with the message already in the Exchange store, downloaded to a
		// local file in the same way as restoreFile, and then loaded into the store by
		// MSExchangeMessageBackupManager. Tree entries recurse for each child without creating
		// local directories.
		File restoreFile;
		File parentFile;

		this.progressHandler.addProgressListener(this.progressListener);

		MSExchangeMessageBackupManager mm = MSExchangeMessageBackupManager
				.getInstance(new MSExchangeMessageBackupEvent());
		this.progressHandler.setTotalItems(new Integer(node.getCount()));
		// The handler is given the node total, while this instance's bytesDone is left as it was.
		this.progressHandler.setBytesDone(new Long(node.getTotalBytes()));

		Iterator entriesTree = node.iterator();
		int index = 0;
		try {
			while (entriesTree.hasNext()) {
				if (this.cancelled) {
					throw new CancelledException(this.interruptedMessage);
				}

				DownloadNode entryObj = (DownloadNode) entriesTree.next();

				if ("T".equals(entryObj.getType())) {
					ArrayList entries = entryObj.getChildren();
					for (int i = 0; i < entries.size(); i++) {
						if (this.cancelled)
							throw new CancelledException(this.interruptedMessage);
						DeltaRecord deltaRecord = (DeltaRecord) entries.get(i);
						restoreExchangeMessages(new DownloadSetTreeNode(node.getParent(), deltaRecord.getName(),
								this.progressHandler, node.getAppName()));
					}

				} else {

					ArrayList deltaRecords = new ArrayList();
					ArrayList fullRecords = new ArrayList();

					restoreFile = resolveRestoreFile(entryObj.getPath());
					parentFile = restoreFile.getParentFile();
					File topFile = getTopLevelFile(entryObj.getPath());

					Date remoteModifiedDate;
					long localModifiedStampLong;
					String localModifiedStamp = String.valueOf(restoreFile.lastModified());
					localModifiedStampLong = Long.parseLong(localModifiedStamp);

					String remoteModifiedStamp = String.valueOf(entryObj.getModifiedTime());
					long remoteModifiedStampLong = Long.parseLong(remoteModifiedStamp);
					if (remoteModifiedStampLong > 19700000000000000l) { // 17
																		// digit,
																		// stamp
						remoteModifiedDate = DateUtil.parseDate(remoteModifiedStamp, "yyyyMMddHHmmssSSS");
					} else { // 13 digit, milliseconds
						remoteModifiedDate = new Date(remoteModifiedStampLong);
					}
					try {
						// The stored message counts as the same mail, and is skipped, only when
						// all six fields match the backup. An empty local id ends the whole loop.
						// Otherwise the saved userChoice or a new dialog decides between skipping
						// and overwriting, using the same codes as promptOverwrite. Any exception
						// from the lookup, including a failed cast, is swallowed and the message
						// is restored.
						ExMessageNodes$Node msgNode = mm.getSingleNode(entryObj.getPath());
						if (msgNode != null) {
							ExMessageNodes$ExMessageMailNode emailNode = (ExMessageNodes$ExMessageMailNode) msgNode;
							String localMsgId = emailNode.getId();
							String localAddFrom = emailNode.getFrom();
							String localSendTo = emailNode.getTo();
							String localSubject = emailNode.getSubject();
							String localReceivedDate = emailNode.getReceivedDate();
							String localSentDate = emailNode.getSentDate();

							if ((localMsgId.equals(entryObj.getMessageId()))
									&& (localAddFrom.equals(entryObj.getSender()))
									&& (localSendTo.equals(entryObj.getRecipient()))
									&& (localSubject.equals(entryObj.getSubject()))
									&& (localReceivedDate.equals(entryObj.getReceivedDate()))
									&& (localSentDate.equals(entryObj.getSentDate()))) {
								String msg = this.messages.getTextWithArg("MAIL_SAME_MAIL_MSG", entryObj.getPath());
								this.progressHandler.logMessage(msg);
								continue;
							} else if ("".equals(localMsgId)) {
								String msg = this.messages.getText("BS_MSEXCHANGE_NOT_FOUND");
								this.progressHandler.logMessage(msg);
								this.bytesDone -= entryObj.getSize();
								this.progressHandler.setBytesDone(new Long(this.bytesDone));
								// stops the whole restore
								break;
							} else if (this.userChoice == 4) { // skip
								String msg = this.messages.getTextWithArg("ONLINE_RESTORE_CMD_SKIP_MSG", entryObj.getPath());
								this.progressHandler.logMessage(msg);
								this.bytesDone -= entryObj.getSize();
								this.progressHandler.setBytesDone(new Long(this.bytesDone));
								continue;
							} else if (this.userChoice == 1) { // all
								// overwrite without asking
							} else {
								OverwriteConfirmDialog ocd = new OverwriteConfirmDialog(this.parentDialog,
										entryObj.getPath());
								ocd.setVisible(true);
								userChoice = ocd.getResult();
								if ((userChoice == 4) || (userChoice == 2) || (userChoice == 5)) { // skip
																									// or
																									// cancel
									String msg = this.messages.getTextWithArg("ONLINE_RESTORE_CMD_SKIP_MSG",
											entryObj.getPath());
									this.progressHandler.logMessage(msg);
									this.bytesDone -= entryObj.getSize();
									this.progressHandler.setBytesDone(new Long(this.bytesDone));
									continue;
								} else if (userChoice == 1) {

								} else {
								}
							}
						}
					} catch (Exception ex) {
					}
					// From here the download follows the same steps as restoreFile, but a bad
					// chain or a missing full record skips just this message and moves on.
					ArrayList entries = entryObj.getDeltaRecords();

					if (validateDeltaChain(entries) == false) {
						this.progressHandler.logError(this.messages.getText("DELTA_CORRUPT"));
						continue;
					}

					for (int i = 0; i < entries.size(); i++) {
						if (this.cancelled) {
							throw new CancelledException(this.interruptedMessage);
						}

						DeltaRecord deltaRecord = (DeltaRecord) entries.get(i);
						if ("D".equals(deltaRecord.getOperation()) || "I".equals(deltaRecord.getOperation())) {
							deltaRecords.add(deltaRecord);
						} else {
							fullRecords.add(deltaRecord);
						}
					}
					if (fullRecords.size() == 0) {
						this.progressHandler.logError(this.messages.getText("DELTA_CORRUPT"));
						continue;
					}

					this.progressHandler.setCurrentSize(new Long(entryObj.getSize()));
					this.progressHandler.setCurrentItem(new Integer(index++));
					try {
						if (deltaRecords.size() == 0) { // no delta
							this.progressHandler.setTargetPath(entryObj.getPath());
							this.progressHandler.setCurrentFile(entryObj.getPath());
							BatchFileTask restoreTask = new BatchFileTask(this.session, this.userId, this.backupSetId,
									this.jobId, this.restoreSource, fullRecords, restoreFile, this.progressHandler,
									this.parentDialog, this.passphrase, this);
							restoreTask.execute();
							this.progressHandler.setFileDone(entryObj.getPath());
						} else {
							this.deltaContext = new DeltaContext();

							this.progressHandler.setTargetPath(restoreFile.getAbsolutePath());
							this.progressHandler.setCurrentFile(entryObj.getPath());

							// Temp files go in the parent folder of the local target, with the
							// same fixed names as in restoreFile.
							File sDeltaFile = new File(parentFile, "_restoreDelta.tmp");
							File sFullFile = new File(parentFile, "_restoreFull.tmp");

							try {
								DeltaRestorer deltaRestorer = new DeltaRestorer(this.session, this.userId,
										this.backupSetId, this.jobId, this.restoreSource, deltaRecords, fullRecords,
										parentFile, sDeltaFile, sFullFile, this.progressHandler, this.parentDialog,
										this.passphrase, this, this.deltaContext);
								deltaRestorer.execute();

								if (this.cancelled) {
									throw new CancelledException(this.interruptedMessage);
								}
								this.progressHandler.logMessage(this.mergeFileMessage);
								DeltaApplier mergeDeltaFile = new DeltaApplier(sFullFile, sDeltaFile, this.deltaContext);

								mergeDeltaFile.apply(restoreFile);
								deltaRestorer.setFileLastModified(restoreFile, remoteModifiedDate.getTime());
								this.progressHandler.setFileDone(entryObj.getPath());
							} finally {
								sFullFile.delete();
								sDeltaFile.delete();
							}
						}

					} catch (CancelledException ie) {
						throw ie;
					} catch (CancelledException2 cex) {
						throw new CancelledException(this.interruptedMessage);
					} catch (Exception e) {
						this.progressHandler.logMessage(this.messages.getTextWithArgs("RESTORE_MGR_ERROR", entryObj.getPath(), e.getMessage()));
					}

					// Loads the downloaded file into the store, then deletes the top-level folder
					// under restoreToDir that holds the local copy. For example, path "Inbox/a/b"
					// removes restoreToDir/Inbox.
					mm.restoreMSExchangeMessage(entryObj.getPath(), restoreFile.getAbsolutePath());
					if (topFile.exists()) {
						FileUtil.deleteFile(topFile);
					}
				}
			}
		} finally {

			// Removed in finally, so the listener also goes away when the loop is cancelled or an
			// exception escapes.
			this.progressHandler.removeProgressListener(this.progressListener);
		}
	}

	/**
	 * Restore "FILE and Sub-TREE" of a "TREE"
	 * 
	 * @throws MSExMessageExpt
	 * @throws InterruptedException
	 */
	public final void restoreMapiMessages(DownloadSetTreeNode node)
			throws MSExMessageExpt, MSExMessageExpt$ExchangeFailLoadNativeDll,
			MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary,
			MSExMessageExpt$UserNotFoundExpt, IOException, InterruptedException, MergeException, CancelledException {
		// Folders of class IPF.Note are created in the store when missing, and their children are
		// restored recursively. A message whose id is already in the target folder is skipped.
		// Otherwise it is downloaded to a .msg temp file in restoreToDir and imported with
		// restoreMessage. Store errors of type MSExMessageExpt are logged per item, while other
		// exceptions propagate out of the method.
		File parentFile;
		File tmpFile;
		Logger.log("restoreMAPIMail", node.getName());
		this.progressHandler.addProgressListener(this.progressListener);
		MAPIExMessageBackupManager mm = MAPIExMessageBackupManager.getInstance();

		this.progressHandler.setTotalItems(new Integer(node.getCount()));
		this.progressHandler.setBytesDone(new Long(node.getTotalBytes()));
		int index = 0;
		try {
			Iterator entriesTree = node.iterator();
			while (entriesTree.hasNext()) {
				if (this.cancelled) {
					throw new CancelledException(this.interruptedMessage);
				}
				ArrayList deltaRecords = new ArrayList();
				ArrayList fullRecords = new ArrayList();
				DownloadNode entryObj = (DownloadNode) entriesTree.next();
				String sRestoreFileName = entryObj.getPath();
				if ("T".equals(entryObj.getType())) {
					try {
						/* fetch all files in tree form */
						ArrayList entries = entryObj.getChildren();
						for (int i = 0; i < entries.size(); i++) {
							if (this.cancelled) {
								throw new CancelledException(this.interruptedMessage);
							}
							DeltaRecord tempObj = (DeltaRecord) entries.get(i);
							this.progressHandler.setCurrentItem(new Integer(index++));

							/* check folder exist */
							String displayPath = MAPINodes.getDisplayPath(entryObj.getPath());
							// Only IPF.Note folders are checked and created in the store; folders
							// of other classes go straight to recursion.
							if (entryObj.getItemClass().equals("IPF.Note")) {

								if (mm.isFolderExist(tempObj.getName())) {
									String msg = this.messages.getTextWithArg("RESTORE_SAME_DIR", displayPath);
									this.progressHandler.logMessage(msg);
								} else {
									this.progressHandler.logMessage(this.messages.getTextWithArg("RESTORE_MGR_CREATE_DIR", displayPath));
									this.progressHandler.setCurrentFile(displayPath);

									mm.mkdirs(entryObj.getPath());
								}

							}

							/* fetch message */
							this.restoreMapiMessages(new DownloadSetTreeNode(node.getParent(), tempObj.getName(),
									this.progressHandler, node.getAppName()));
						}
					} catch (MSExMessageExpt mex) {
						// An MSExMessageExpt anywhere in a folder's children, including from
						// recursion, abandons that folder's remaining children and moves on to the
						// next entry.
						this.progressHandler.logError(mex.getMessage());
						continue;
					}
				} else {
					/** start fetch message **/
					String sRestoreFolder = new File(sRestoreFileName).getParent();
					String localFolder = MAPINodes.getDisplayPath(sRestoreFolder);
					parentFile = resolveRestoreFile(localFolder);

					// The temp name is the current time in milliseconds followed by ".msg", placed
					// directly in restoreToDir.
					String tmp = new StringBuffer().append(Long.toString(System.currentTimeMillis())).append(".msg")
							.toString();
					tmpFile = new File(restoreToDir, tmp);

					Date remoteModifiedDate;

					String remoteModifiedStamp = String.valueOf(entryObj.getModifiedTime());
					long remoteModifiedStampLong = Long.parseLong(remoteModifiedStamp);
					if (remoteModifiedStampLong > 19700000000000000l) { // 17
																		// digit,
																		// stamp
						remoteModifiedDate = DateUtil.parseDate(remoteModifiedStamp, "yyyyMMddHHmmssSSS");

					} else { // 13 digit, milliseconds
						remoteModifiedDate = new Date(remoteModifiedStampLong);
					}

					try {
						/** Check exist mapi message **/
						boolean isExist;

						// A message already in the folder is reported as the same mail and its
						// bytes are taken off. An MSExMessageExpt from this check is ignored and
						// the message is restored anyway.
						isExist = mm.isMessageExist(sRestoreFolder, entryObj.getMessageId());

						if (isExist) {
							/** same message **/
							String sameMessage = this.messages.getTextWithArg("MAIL_SAME_MAIL_MSG",
									MAPINodes.getDisplayPath(entryObj.getPath(), entryObj.getSubject()));
							this.progressHandler.logMessage(sameMessage);
							this.bytesDone -= entryObj.getSize();
							this.progressHandler.setBytesDone(new Long(this.bytesDone));
							continue;
						}

					} catch (Exception mex) {
						// a failed check by MSExMessageExpt is ignored; anything else goes on up
						if (!(mex instanceof MSExMessageExpt)) {
							throw mex;
						}
					}

					/* do restore individual message with TEMP name */
					ArrayList entries = entryObj.getDeltaRecords();

					if (validateDeltaChain(entries) == false) {
						this.progressHandler.logError(this.messages.getText("DELTA_CORRUPT"));
						continue;
					}
					for (int i = 0; i < entries.size(); i++) {
						if (this.cancelled) {
							throw new CancelledException(this.interruptedMessage);
						}
						DeltaRecord deltaRecord = (DeltaRecord) entries.get(i);
						if ("D".equals(deltaRecord.getOperation()) || "I".equals(deltaRecord.getOperation())) {
							deltaRecords.add(deltaRecord);
						} else {
							fullRecords.add(deltaRecord);
						}
					}

					if (fullRecords.size() == 0) {
						this.progressHandler.logError(this.messages.getText("DELTA_CORRUPT"));
						continue;
					}

					this.progressHandler.setCurrentSize(new Long(entryObj.getSize()));
					this.progressHandler.setCurrentItem(new Integer(index++));

					try {
						if (deltaRecords.size() == 0) { // no delta
							this.progressHandler.setTargetPath(
									MAPINodes.getDisplayPath(entryObj.getPath(), entryObj.getSubject()));
							this.progressHandler.setCurrentFile(
									MAPINodes.getDisplayPath(entryObj.getPath(), entryObj.getSubject()));
							BatchFileTask restoreTask = new BatchFileTask(this.session, this.userId, this.backupSetId,
									this.jobId, this.restoreSource, fullRecords, tmpFile, this.progressHandler,
									this.parentDialog, this.passphrase, this);
							restoreTask.execute();
							this.progressHandler
									.setFileDone(MAPINodes.getDisplayPath(entryObj.getPath(), entryObj.getSubject()));
						} else {
							this.deltaContext = new DeltaContext();
							this.progressHandler.setTargetPath(tmpFile.getAbsolutePath());

							this.progressHandler.setCurrentFile(
									MAPINodes.getDisplayPath(entryObj.getPath(), entryObj.getSubject()));

							File sDeltaFile = new File(parentFile, "_restoreDelta.tmp");
							File sFullFile = new File(parentFile, "_restoreFull.tmp");
							try {
								DeltaRestorer deltaRestorer = new DeltaRestorer(this.session, this.userId,
										this.backupSetId, this.jobId, this.restoreSource, deltaRecords, fullRecords,
										parentFile, sDeltaFile, sFullFile, this.progressHandler, this.parentDialog,
										this.passphrase, this, this.deltaContext);
								deltaRestorer.execute();

								if (this.cancelled) {
									throw new CancelledException(this.interruptedMessage);
								}
								this.progressHandler.logMessage(this.mergeFileMessage);
								DeltaApplier mergeDeltaFile = new DeltaApplier(sFullFile, sDeltaFile, this.deltaContext);

								mergeDeltaFile.apply(tmpFile);
								deltaRestorer.setFileLastModified(tmpFile, remoteModifiedDate.getTime());
								this.progressHandler.setFileDone(entryObj.getPath());
							} finally {
								sFullFile.delete();
								sDeltaFile.delete();
							}
						}

					} catch (CancelledException ie) {
						throw ie;
					} catch (CancelledException2 cex) {
						throw new CancelledException(this.interruptedMessage);
					} catch (Exception e) {
						// only MSExMessageExpt is reported here; anything else goes on up
						if (!(e instanceof MSExMessageExpt)) {
							throw e;
						}
						this.progressHandler.logMessage(this.messages.getTextWithArgs("RESTORE_MGR_ERROR", MAPINodes.getDisplayPath(entryObj.getPath(), entryObj.getSubject()),
								e.getMessage()));
					}
					/* after fetched, restore all message into mapi store */
					if ((entryObj.getMessageId() == null) && "".equals(entryObj.getMessageId())) {
						continue;
					}
					try {
						Logger.log("RestoreCmd output", tmpFile.getAbsolutePath());
						// On an MSExMessageExpt the MAPI session is refreshed and the import is
						// retried once. A second MSExMessageExpt logs a skip message, and any
						// other exception propagates. Other failures on the first try are only
						// logged.
						mm.restoreMessage(sRestoreFolder, tmpFile.getAbsolutePath());

					} catch (Exception et) {
						if (et instanceof MSExMessageExpt) {
							Logger.log("RestoreCmd", "Restart MAPI Session");
							mm.refreshSession();
							try {
								mm.restoreMessage(sRestoreFolder, tmpFile.getAbsolutePath()); // retry

							} catch (Exception etx) {
								if (!(etx instanceof MSExMessageExpt)) {
									throw etx;
								}
								this.progressHandler.logError(this.messages.getTextWithArgs("SKIP_RESTORE_FILE",
										MAPINodes.getDisplayPath(entryObj.getPath(), entryObj.getSubject()), etx.getMessage()));
							}
						} else {
							this.progressHandler.logError(et.getMessage());
						}
					}

					// The temp .msg file and the local folder used for delta temp files are
					// removed after each message, whether or not the import succeeded.
					tmpFile.delete();

					if (parentFile.exists()) {
						FileUtil.deleteFile(parentFile);
					}
				}
			}
		} finally {

			this.progressHandler.removeProgressListener(this.progressListener);
		}
	}

	final boolean validateDeltaChain(ArrayList sourceDeltaChain) {
		// Accepts the list when each record after the first has a base id equal to the previous
		// record's node id and an operation equal to the previous record's node operation, and
		// when at most one record is labelled Current, ignoring case. For example, node ids 1 then
		// 2 pass when the second record's base id is 1 and fail when it is 3. An empty list
		// passes, and callers then reject it for having no full record.
		int numCurrent = 0;
		String prevId = "";
		String prevOp = "";

		for (int i = 0; i < sourceDeltaChain.size(); i++) {
			DeltaRecord deltaRecord = (DeltaRecord) sourceDeltaChain.get(i);

			// check ID Chain and operation match
			if (i != 0) {
				if (!prevId.equals(deltaRecord.getBaseId()) || !prevOp.equals(deltaRecord.getOperation())) {
					/**
					 * Diff with previous version
					 */
					return false;
				}
			}
			prevId = deltaRecord.getNodeId();
			prevOp = deltaRecord.getNodeOperation();

			String deltaVersion = deltaRecord.getVersionLabel();

			// Lower-casing both sides makes "CURRENT" and "current" count alike, so a second label
			// in any case fails the chain.
			if ("Current".toLowerCase().equals(deltaVersion.toLowerCase())) {
				if (numCurrent != 0) {
					return false;
				}
				numCurrent++;
			}
		}
		return true;
	}

	private final File getTopLevelFile(String file) {
		// Returns the entry's first path segment under restoreToDir: "Inbox/Sub/msg" gives
		// restoreToDir/Inbox, and a path without "/" is used whole. It goes through resolveUnder,
		// so a ".." segment throws.
		File topFile;
		if (file.indexOf("/") != -1) {
			topFile = resolveUnder(this.restoreToDir, file.substring(0, file.indexOf("/")));
		} else {
			topFile = resolveUnder(this.restoreToDir, file);
		}
		return topFile;
	}

	/* Joins a relative path to the given directory, refusing parent directory segments */
	private final File resolveUnder(File base, String relativePath) {
		// Splits on both slash and backslash, so a ".." segment is caught whichever separator the
		// backup used. "a/../b" and "a\..\b" both throw IllegalArgumentException, while "a..b"
		// passes because it is not a whole segment.
		String[] segments = relativePath.split("[/\\\\]");
		for (int i = 0; i < segments.length; i++) {
			if ("..".equals(segments[i])) {
				throw new IllegalArgumentException("Invalid restore path: " + relativePath);
			}
		}
		return new File(base, relativePath);
	}

	/**
	 * Apply original permissions associated with current restored file
	 */
	private final void applyPermissions(StringTriple info, boolean isSkipWhenSame, long nodeSize, boolean isSameFile,
			boolean isWritable) {

		// Parses saved security info, made of "OS=" plus a three-letter system code and platform
		// fields, and compares it with the target's current state; it then reports matching
		// permissions or sets new ones. It acts only on Mac or in online mode, and only when the
		// target exists and its file name matches the backed-up name. When isSameFile is set, both
		// the matching and the changed case take nodeSize off bytesDone. isSkipWhenSame with a
		// writable target replaces the "same permission" message with the same-file message.
		if (!AppConfig.isMac && !onlineMode) {
			return;
		}

		String restoreSource = info.getFirst();
		String targetFile = info.getSecond();
		String sSecurityInfo = info.getThird();

		// At least six characters are needed, room for "OS=" and a three-letter code.
		if ((sSecurityInfo == null) || (sSecurityInfo.length() < "OS=".length() + 3)) {
			return;
		}

		int osIndex = sSecurityInfo.indexOf("OS=") + "OS=".length();
		if (sSecurityInfo.length() < osIndex + 3) { // Security info too
													// short...
			return;
		}
		// Info starting "OS=LIN" gives os "LIN". A code that is not WIN, LIN or MAC matches no
		// branch, and nothing is done.
		String os = sSecurityInfo.substring(osIndex, osIndex + 3);

		File fCompare = new File(targetFile);
		if (!FileUtil.exists(fCompare)) {
			String mesg = this.messages.getTextWithArg("BS_FILE_DOES_NOT_EXIST", targetFile);
			this.progressHandler.logMessage(mesg);
			return;
		}

		// Only the final name components are compared, so "/backup/a.txt" and "/restore/x/a.txt"
		// count as the same name.
		if (!isSameFileName(restoreSource, targetFile)) {
			return;
		}

		if ("WIN".equals(os)) {
			if (hasNativeAcl) {
				try {
					// The WIN layout is "ATTR=" and a number, then "SD=" with the descriptor
					// running to the end. For example, "OS=WINATTR=32SD=xyz" gives attribute 32
					// and descriptor "xyz". An empty attribute counts as 0.
					int nAttrIndex = sSecurityInfo.indexOf("ATTR=") + "ATTR=".length();
					int nSdIndex = sSecurityInfo.indexOf("SD=");
					if ((nAttrIndex < 0) || (nSdIndex < 0)) {
						return;
					}
					String sAttr = sSecurityInfo.substring(nAttrIndex, nSdIndex);
					int nSdIndex2 = nSdIndex + "SD=".length();
					String sSd = sSecurityInfo.substring(nSdIndex2);
					int nAttr = (sAttr == null) || "".equals(sAttr) ? 0 : Integer.parseInt(sAttr);

					String sCurrentSd = windowsUtil.getWinSecurityDescriptor(targetFile, this.eventSource);

					int nCurrentAttr = windowsUtil.getFileAttr(targetFile);
					// Nothing is written when the descriptor matches and the attributes are equal,
					// or when the saved descriptor is empty with attribute 0 and still counts as
					// matching.
					boolean isSameSd = isSameSecurityDescriptor(sCurrentSd, sSd);
					if (isSameSd && (nCurrentAttr == nAttr)) {
						String mesg = this.messages.getTextWithArg("BS_SAME_PERMISSION_FOUND", targetFile);

						if (isSkipWhenSame && isWritable) {
							mesg = this.messages.getTextWithArg("ONLINE_RESTORE_CMD_SAME_FILE_MSG", targetFile);
						}

						if (isSameFile) {
							this.bytesDone -= nodeSize;
							this.progressHandler.setBytesDone(new Long(this.bytesDone));
						}
						this.progressHandler.logMessage(mesg);
					} else if (isSameSd && "".equals(sSd) && (nAttr == 0)) {
						String mesg = this.messages.getTextWithArg("BS_SAME_PERMISSION_FOUND", targetFile);

						if (isSkipWhenSame && isWritable) {
							mesg = this.messages.getTextWithArg("ONLINE_RESTORE_CMD_SAME_FILE_MSG", targetFile);
						}

						if (isSameFile) {
							this.bytesDone -= nodeSize;
							this.progressHandler.setBytesDone(new Long(this.bytesDone));
						}
						this.progressHandler.logMessage(mesg);
					} else {

						String mesg = this.messages.getTextWithArg("BS_FPERMIT_SET_PERMISSION", targetFile);
						this.progressHandler.logMessage(mesg);

						if (isSameFile) {
							this.bytesDone -= nodeSize;
							this.progressHandler.setBytesDone(new Long(this.bytesDone));
						}
						// Paths listed by RootPaths get only the descriptor; all other paths get
						// attributes and descriptor together.
						if (isSpecialPath(targetFile)) {
							windowsUtil.setSecurityDescriptor(targetFile, sSd);
						} else {
							windowsUtil.setFileAttrWithSecurityDescriptor(targetFile, sSd, nAttr);
						}
					}
				} catch (Exception e) {
					String mesg = this.messages.getTextWithArg("BS_FPERMIT_SET_PERMISSION_FAIL", targetFile);

					this.progressHandler.logError(mesg);
				}
			} else {
				String mesg = this.messages.getTextWithArg("BS_FPERMIT_SET_PERMISSION_FAIL", targetFile);
				if (AppConfig.isMac) {
					mesg = this.messages.getTextWithArg("BS_FPERMIT_SET_RESOURCE_FAIL", targetFile);
				}
				this.progressHandler.logError(mesg);
			}
		} else if ("LIN".equals(os)) {

			if (isUnixLike) {
				try {
					// The LIN layout is "GID=", "UID=" and "SD=" with the mode, plus an optional
					// "SC=" context, in that order. "OS=LINGID=100UID=200SD=420" gives gid 100,
					// uid 200, mode 420 and no context. Empty numbers count as 0.
					int GidIndex = sSecurityInfo.indexOf("GID=") + "GID=".length();
					int UidIndex = sSecurityInfo.indexOf("UID=") + "UID=".length();
					int SdIndex = sSecurityInfo.indexOf("SD=") + "SD=".length();
					if ((GidIndex < 0) || (UidIndex < 0) || (SdIndex < 0)) {
						return;
					}
					String sGidStr = sSecurityInfo.substring(GidIndex, sSecurityInfo.indexOf("UID="));
					int nGid = (sGidStr == null) || "".equals(sGidStr) ? 0 : Integer.parseInt(sGidStr);

					String sUidStr = sSecurityInfo.substring(UidIndex, sSecurityInfo.indexOf("SD="));
					int nUid = (sUidStr == null) || "".equals(sUidStr) ? 0 : Integer.parseInt(sUidStr);

					int nSeLinuxIndex = sSecurityInfo.indexOf("SC=");
					String sSeLinux = "";
					String sSpMode;
					if (nSeLinuxIndex > 0) {
						sSpMode = sSecurityInfo.substring(SdIndex, sSecurityInfo.indexOf("SC="));
						sSeLinux = sSecurityInfo.substring(nSeLinuxIndex + "SC=".length());
					} else {
						sSpMode = sSecurityInfo.substring(SdIndex);
					}
					int nSpMode = (sSpMode == null) || "".equals(sSpMode) ? 0 : Integer.parseInt(sSpMode);
					int nCurrentGid = nixUtil.getGUID(targetFile);
					int nCurrentUid = nixUtil.getUID(targetFile);
					int nCurrentSpMode = nixUtil.getMode(targetFile);
					String sCurrentSeLinux = nixUtil.getSecurityContext(targetFile);
					// The security context is not part of this test. It is only written after mode
					// and ownership are set, and only when present and different from the file's
					// current context.
					if ((nGid == nCurrentGid) && (nUid == nCurrentUid) && (nSpMode == nCurrentSpMode)) {
						String mesg = this.messages.getTextWithArg("BS_SAME_PERMISSION_FOUND", targetFile);
						if (isSkipWhenSame && isWritable) {
							mesg = this.messages.getTextWithArg("ONLINE_RESTORE_CMD_SAME_FILE_MSG", targetFile);
						}
						if (isSameFile) {
							this.bytesDone -= nodeSize;
							this.progressHandler.setBytesDone(new Long(this.bytesDone));
						}
						this.progressHandler.logMessage(mesg);

					} else {
						String mesg = this.messages.getTextWithArg("BS_FPERMIT_SET_PERMISSION", targetFile);
						this.progressHandler.logMessage(mesg);

						nixUtil.setFileModePermission(targetFile, nUid, nGid, nSpMode);
						if (!"".equals(sSeLinux)) {
							if (!sCurrentSeLinux.equals(sSeLinux)) {
								nixUtil.setSecurityContext(targetFile, sSeLinux);
							}
						}
						if (isSameFile) {
							this.bytesDone -= nodeSize;
							this.progressHandler.setBytesDone(new Long(this.bytesDone));
						}
					}
				} catch (Exception e) {
					String mesg = this.messages.getTextWithArg("BS_FPERMIT_SET_PERMISSION_FAIL", targetFile);
					this.progressHandler.logError(mesg);
				}
			} else {
				String mesg = this.messages.getTextWithArg("BS_FPERMIT_SET_PERMISSION_FAIL", targetFile);
				if (AppConfig.isMac) {
					mesg = this.messages.getTextWithArg("BS_FPERMIT_SET_RESOURCE_FAIL", targetFile);
				}
				this.progressHandler.logError(mesg);
			}
		} else if ("MAC".equals(os)) {
			if (isMacOs) {
				try {
					// The MAC layout carries Base64 "INFO=" data up to "FORK=". If either marker
					// is missing the method returns without logging. The info is written back only
					// when it differs from the file's current info and is not empty.
					int nInfoIndex = sSecurityInfo.indexOf("VERSION=") + "VERSION=".length();
					int nSIndex = sSecurityInfo.indexOf("INFO=");
					int nForkIndex = sSecurityInfo.indexOf("FORK=");

					if ((nSIndex < 0) || (nForkIndex < 0)) {
						return;
					}

					String infoInBk = sSecurityInfo.substring(nSIndex + "INFO=".length(), nForkIndex);
					String currentInfo = macUtil.getFileInfo(targetFile);

					// A target that is not writable is passed to isInfoEqual as read-only.
					if (isSameMacInfo(currentInfo, infoInBk, !isWritable)) {
						String mesg = this.messages.getTextWithArg("BS_SAME_RESOURCE_FOUND", targetFile);

						if (isSkipWhenSame && isWritable) {
							mesg = this.messages.getTextWithArg("ONLINE_RESTORE_CMD_SAME_FILE_MSG", targetFile);
						}

						if (isSameFile) {
							this.bytesDone -= nodeSize;
							this.progressHandler.setBytesDone(new Long(this.bytesDone));
						}
						this.progressHandler.logMessage(mesg);
					} else {

						String mesg = this.messages.getTextWithArg("BS_FRESOURCE_SET_RESOURCE", targetFile);
						this.progressHandler.logMessage(mesg);

						if (!isSameMacInfo(currentInfo, infoInBk, !isWritable) && !"".equals(infoInBk)) {
							macUtil.restoreFileInfo(targetFile, infoInBk);
						}
						if (isSameFile) {
							this.bytesDone -= nodeSize;
							this.progressHandler.setBytesDone(new Long(this.bytesDone));
						}
					}
				} catch (Exception e) {
					String mesg = this.messages.getTextWithArg("BS_FPERMIT_SET_PERMISSION_FAIL", targetFile);
					if (AppConfig.isMac) {
						mesg = this.messages.getTextWithArg("BS_FPERMIT_SET_RESOURCE_FAIL", targetFile);
					}
					this.progressHandler.logError(mesg);
				}
			} else {
				String mesg = this.messages.getTextWithArg("BS_FPERMIT_SET_PERMISSION_FAIL", targetFile);
				if (AppConfig.isMac) {
					mesg = this.messages.getTextWithArg("BS_FPERMIT_SET_RESOURCE_FAIL", targetFile);
				}
				this.progressHandler.logError(mesg);
			}
		}
	}

	private final boolean isSameFileName(String pathA, String pathB) {
		// Compares the names case-sensitively, by plain string equality.
		File fa = new File(pathA);
		File fb = new File(pathB);
		if (fa.getName().equals(fb.getName())) {
			return true;
		}
		return false;
	}

	public final void setRestoreToDir(File restoreDir) {
		// Later resolveRestoreFile and getTopLevelFile calls place files under the new directory.
		this.restoreToDir = restoreDir;
	}

	public final void resetCounter() {
		RemoteRestoreTask.bytesDone = 0;
	}

	public final boolean isSpecialPath(String path) {
		// An exact string match against RootPaths.getPaths(), with no case folding and no
		// separator normalising.
		String[] result = RootPaths.getPaths();
		for (int i = 0; i < result.length; i++) {
			if (path.equals(result[i])) {
				return true;
			}
		}

		return false;
	}

	public final boolean isSameSecurityDescriptor(String sourceSd, String destSd) {
		// Two descriptors count as the same when the strings are equal, or when their UTF-8 byte
		// lengths differ by exactly the length of "AI", which is two bytes. Lengths 40 and 42
		// match, 40 and 43 do not. In the second case the content is not compared.
		if (sourceSd.equals(destSd)) {
			return true;
		}
		try {
			byte[] sourceBuf = sourceSd.getBytes("UTF8");
			byte[] destBuf = destSd.getBytes("UTF8");
			byte[] aiBuf = "AI".getBytes("UTF8");
			int lenSource = sourceBuf.length;
			int lenDest = destBuf.length;
			int lenAi = aiBuf.length;
			if (Math.abs(lenSource - lenDest) == lenAi) {
				return true;
			}
		} catch (UnsupportedEncodingException ex) {
			return false;
		}
		return false;
	}

	public final boolean isSameMacInfo(String currentInfo, String infoInBackup, boolean isReadonly) {
		// Both strings are Base64-decoded and compared by MacUtil.isInfoEqual. A decode failure or
		// any other exception counts as different, so applyPermissions goes on to restore the
		// info.
		try {
			byte[] fileInfo = Base64Codec.decode(currentInfo);
			byte[] bkInfo = Base64Codec.decode(infoInBackup);
			return MacUtil.isInfoEqual(fileInfo, bkInfo, isReadonly);
		} catch (Exception ex) {
			return false;
		}
	}

	protected final void setFileLastModified(File file, long millis) {
		// With the Windows API enabled, the time goes through WindowsUtil and is skipped when no
		// helper was created. Otherwise File.setLastModified is looked up and called by
		// reflection. Any failure is logged, not thrown.
		try {
			if (AppConfig.useWindowsApi) {
				if (windowsUtil != null) {
					windowsUtil.setLastModified(file.getAbsolutePath(), millis);
				}
			} else {
				file.getClass().getMethod("setLastModified", new Class[] { Long.TYPE })
						.invoke(file, new Object[] { new Long(millis) });
			}
		} catch (Exception ex) {
			this.progressHandler.logMessage(ex);
		}
	}

	/**
	 * Overwrite choice persists in userChoice across files, in the codes of OverwriteConfirmDialog:
	 * 1 (Yes to All) overwrites all without asking; 4 (No to All) skips all; any other asks. A
	 * dialog result of 2, 4 or 5 skips this file and its bytes are taken off the counter. Any other
	 * result overwrites.
	 */
	protected boolean promptOverwrite(File file, long returnBytes) throws IOException {
		if (this.userChoice == 4) { // skip
			String msg = this.messages.getTextWithArg("ONLINE_RESTORE_CMD_SKIP_MSG", file.getAbsolutePath());
			this.progressHandler.logMessage(msg);
			this.bytesDone -= returnBytes;
			this.progressHandler.setBytesDone(new Long(this.bytesDone));
			return false;
		} else if (this.userChoice == 1) { // all
			return true;
		} else {
			// The dialog's answer is stored in userChoice before it is checked, so it also governs
			// the files that follow.
			OverwriteConfirmDialog ocd = new OverwriteConfirmDialog(this.parentDialog, file.getAbsolutePath());
			ocd.setVisible(true);
			this.userChoice = ocd.getResult();
			if ((this.userChoice == 4) || (this.userChoice == 2) || (this.userChoice == 5)) { // skip
																								// or
																								// cancel
				String msg = this.messages.getTextWithArg("ONLINE_RESTORE_CMD_SKIP_MSG", file.getAbsolutePath());
				this.progressHandler.logMessage(msg);
				this.bytesDone -= returnBytes;
				this.progressHandler.setBytesDone(new Long(this.bytesDone));
				return false;
			}
			if (this.userChoice == 1) {
			}
		}
		return true;
	}

	public String promptEncryptKey() {
		// Shows a key dialog. Result code 2 returns "skip", code 0 returns "cancel", and any other
		// code returns the value the user typed, read from namePass.
		NameValuePair namePass = new NameValuePair();
		CodeLabel2 codeMessage = new CodeLabel2();
		EncryptKeyDialog encryptDlg = new EncryptKeyDialog(this.parentDialog, "Input",
				this.messages.getText("INPUT_ENCRYPT_KEY"), namePass, codeMessage);
		encryptDlg.setVisible(true);
		if (codeMessage.getCode() == 2)
			return "skip";
		if (codeMessage.getCode() == 0) {
			return "cancel";
		}
		return namePass.getName();
	}

	public final void setRestoreSource(String sourceFileName) {
		// Tasks created after this call use the new source.
		this.restoreSource = sourceFileName;
	}

	public final void runRestoreJob() throws IOException {

		// Hands the session, ids, source and handler to a new RestoreFileTask, which finishes the
		// restore with the passphrase.
		RestoreFileTask restoreFileTask = new RestoreFileTask(this.session, this.userId, this.backupSetId, this.jobId,
				this.restoreSource, this.progressHandler, this.parentDialog);
		restoreFileTask.endRestore(this.passphrase);
	}

	/* This function is used to return the restore file to the destination dir */
	private final File resolveRestoreFile(String restoreFileName) {
		// Maps a backed-up path to its local target after switching separators to the platform's.
		// A path equal to selectedDir maps to its last name under restoreToDir. A path inside it
		// keeps only the part after selectedDir: selected "/home/u/docs" and
		// "/home/u/docs/x/y.txt" give restoreToDir/x/y.txt.
		String sRestoreSelected = this.selectedDir;
		Logger.log("Restoring  sSelectFromDir", sRestoreSelected);
		if (AppConfig.isWindows && (restoreFileName.indexOf("/") != -1)) {
			restoreFileName = StringUtil.replaceString(restoreFileName, "/", "\\");
			sRestoreSelected = StringUtil.replaceString(sRestoreSelected, "/", "\\");
			Logger.log("SystemInfo.IS_WINDOWS && (sRestoreFileName.indexOf(/) != -1)", "");
			Logger.log("Restoring  sRestoreFileName", restoreFileName);
			Logger.log("Restoring  sRestoreSelected", sRestoreSelected);
		}

		if (!AppConfig.isWindows && (restoreFileName.indexOf("\\") != -1)) {
			restoreFileName = StringUtil.replaceString(restoreFileName, "\\", "/");
			sRestoreSelected = StringUtil.replaceString(sRestoreSelected, "\\", "/");
			Logger.log("!SystemInfo.IS_WINDOWS && sRestoreFileName.indexOf(\\) != -1", "");
			Logger.log("Restoring  sRestoreFileName", restoreFileName);
			Logger.log("Restoring  sRestoreSelected", sRestoreSelected);
		}

		/*
		 * restore path is empty and original path is empty
		 */
		if ("".equals(sRestoreSelected) && "".equals(this.restoreToDir.getPath())) {
			Logger.log("\"\".equals(sRestoreSelected) && \"\".equals(fRestoreToDir.getPath()", "");
			return new File(restoreFileName);
		}

		/*
		 * restore path is empty but restore to path is given by user
		 */
		if ("".equals(sRestoreSelected) && !"".equals(this.restoreToDir.getPath())) {
			// ":" becomes "_" and one leading separator is dropped before joining. On Windows,
			// "C:\data\a.txt" becomes restoreToDir\C_\data\a.txt.
			restoreFileName = StringUtil.replaceString(restoreFileName, ":", "_");
			if (restoreFileName.startsWith("/") || restoreFileName.startsWith("\\")) {
				restoreFileName = restoreFileName.substring(1);
			}
			Logger.log("\"\".equals(sRestoreSelected) && !\"\".equals(fRestoreToDir.getPath()", "");
			Logger.log("Restoring  sRestoreFileName", restoreFileName);
			Logger.log("Restoring  sRestoreSelected", sRestoreSelected);
			return resolveUnder(this.restoreToDir, restoreFileName);
		}

		/*
		 * shouldn't be here, since at least the parent node is selected
		 */
		if (!restoreFileName.startsWith(sRestoreSelected)) {
			restoreFileName = StringUtil.replaceString(restoreFileName, ":", "_");
			if (restoreFileName.startsWith("/") || restoreFileName.startsWith("\\")) {
				restoreFileName = restoreFileName.substring(1);
			}
			Logger.log("!sRestoreFileName.startsWith(sRestoreSelected)", "");
			Logger.log("Restoring  sRestoreFileName", restoreFileName);
			Logger.log("Restoring  sRestoreSelected", sRestoreSelected);
			return resolveUnder(this.restoreToDir, restoreFileName);
		}

		/*
		 * Both are equal
		 */
		if (restoreFileName.equals(sRestoreSelected)) {
			Logger.log("sRestoreFileName.equals(sRestoreSelected)", "");
			Logger.log("Restoring  sRestoreFileName", restoreFileName);
			Logger.log("Restoring  sRestoreSelected", sRestoreSelected);
			return resolveUnder(this.restoreToDir, FileUtil.getFileName(sRestoreSelected));
		}

		/*
		 * Get the relative file path
		 */

		String sRelativePath = restoreFileName.substring(sRestoreSelected.length());
		if (sRelativePath.startsWith("/") || sRelativePath.startsWith("\\")) {
			sRelativePath = sRelativePath.substring(1);
		}

		Logger.log("sRelativePath.startsWith(/) || sRelativePath.startsWith(\\)", "");
		Logger.log("Restoring  sRestoreFileName", restoreFileName);
		Logger.log("Restoring  sRestoreSelected", sRestoreSelected);
		return resolveUnder(this.restoreToDir, sRelativePath);
	}

	/**
	 * Static accessors let companion classes set the cancel flag and reach the current delta
	 * context. setCancelled returns the value it stored.
	 */
	static final boolean setCancelled(RestoreManager manager, boolean cancelled) {
		return manager.cancelled = cancelled;
	}

	static final DeltaContext getDeltaContext(RestoreManager manager) {
		return manager.deltaContext;
	}
}
