/*
 * Runs one backup job for a single backup set on the calling thread. It logs the start and stops
 * early when nothing is selected or when a recent running marker exists. Otherwise it starts the
 * IPC monitor, checks the session start with the server, runs pre-commands and may take a volume
 * shadow copy. It then either mirrors files only into a local copy directory, or builds the remote
 * tree on a background thread while reading local files, updates any local copy, computes a change
 * list and hands it to a RequestGenerator that shares a two-slot queue with a Dispatcher thread.
 * The cancelled flag, set through setCancelled, is checked at the start of most steps and per item
 * in the local-copy loops. The outer finally block closes the trees, reports the end to the server
 * and fires the completion event with the job runner's status.
 */
package unnamed;

import com.ixdaria.afc.util.nix.NixUtil;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;
import com.ixdaria.obc.core.bset.file.ShadowCopy;
import com.ixdaria.obc.core.bset.file.ShadowExpt;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BackupSetCmd extends BackupTask2
{
	/**
	 * Follows AppConfig.windowsAcl and is passed as the last argument to every FileUtil copy call
	 * in the local-copy loops.
	 */
	private static final boolean debug = AppConfig.windowsAcl;

	private String[][] nameTable =
	{
		null, null, null, null, null, null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null, null, null, null, null, null, null
	};

	/**
	 * Started in executeJob only after the nothing-selected and still-running checks have passed.
	 */
	private Thread ipcThread = new InterruptMonitorThread(this, "[Thread][ipcThread]");
	/**
	 * Started only when a snapshot is about to be requested and the wait for another shadow copy
	 * run did not time out.
	 */
	private Thread shadowCopyThread = new ShadowCopyMonitor(this, "[Thread][ShadowCopy]");
	/**
	 * Registered on backupSetEvent in the constructor and removed in cleanup(), so it receives
	 * events from construction until run() ends.
	 */
	private EventListener listener = new BackupSetListener(this);

	private static final boolean aclEnabled = AppConfig.aclEnabled;

	/**
	 * True only on macOS 10.2 or later; it selects macUtil in the static block and makes
	 * applyPermissions proceed even when permission restore is off.
	 */
	protected static boolean macOs = AppConfig.isMacOs && AppConfig.isOsVersionAtLeast(10, 2);

	private ObcRes resources = AppContext.getObcResources();

	/**
	 * Set to true in executeJob's outer finally, before the end-of-backup report; read through
	 * isCompleted.
	 */
	private boolean completed = false;
	/**
	 * Written only through setCancelled; each step method returns at its next check once this is
	 * true, so a cancel takes effect between steps or items, not mid-call.
	 */
	private boolean cancelled = false;
	private PausableTimer pollTimer = new PausableTimer();
	private PausableTimer retryTimer = new PausableTimer();
	/**
	 * Capacity two; the same queue is given to the RequestGenerator built in the constructor and
	 * to the Dispatcher started in dispatchBackup, which connect through it.
	 */
	private WaitableSlot taskQueue = new BoundedBlockingQueue(2);

	/**
	 * Its status string is a resource key; it selects the completion message and is sent in the
	 * end-of-backup request.
	 */
	private RequestGenerator jobRunner = null;
	private BackupSet backupSet;
	private BackupSetEvent backupSetEvent;
	private Counter clientInfo;
	private String sessionId;
	private RemoteFileTree remoteTree;
	private ConfigItem localTree;
	private FileTreeLocalBackup extraTree;
	private BackupMonitor progressLog;
	private Thread remoteTreeThread;
	/**
	 * Still null when the constructor passes it to RequestGenerator; the list built in executeJob
	 * reaches the runner later through setFileList in dispatchBackup.
	 */
	private ChangeFileGenerator changeFileSet;
	private ChangeFileGenerator extraChangeFileSet;
	private AppContext context;
	private ShadowCopy shadowCopy = null;

	/**
	 * Relative path ipc/BackupSet; executeJob resolves it under dataDir and adds the backup set id
	 * to find the per-set "running" marker.
	 */
	private static final String BACKUP_SET_IPC_DIR = new StringBuffer().append("ipc").append(File.separator).
		append("BackupSet").toString();

	/**
	 * Taken from the backup set's isAutoRetry flag; decides whether a snapshot is attempted and
	 * whether local-copy sources are read through shadow paths.
	 */
	private boolean useShadowCopy;
	/**
	 * Taken from the profile's isCompressData flag; a snapshot needs both this and useShadowCopy,
	 * while useShadowCopy alone only logs SC_PAID_TO_ENABLE.
	 */
	private boolean shadowCopySupported;
	private File dataDir;
	/**
	 * At most one of the three platform helpers below is set by the static block; the others stay
	 * null.
	 */
	protected static WindowsUtil windowsUtil = null;
	protected static NixUtil nixUtil = null;
	protected static MacUtil macUtil = null;

	/**
	 * Chooses the platform helper once per class load. Windows with ACL support gets windowsUtil,
	 * macOS 10.2 or later gets macUtil, and any other non-Solaris system gets nixUtil. For
	 * example, on macOS 10.1 macOs is false and the system is not Solaris, so nixUtil is set
	 * although posix is false.
	 */
	static
	{
		// posix is assigned here before its declaration below, which Java allows for a plain
		// assignment; it is true only when the system is none of macOS, Windows or Solaris.
		posix = !AppConfig.isMacOs && !AppConfig.isWindows && !AppConfig.isSolaris;

		if (AppConfig.isWindows)
		{
			if (AppConfig.windowsAcl)
			{
				windowsUtil = new WindowsUtil();
			}
		}
		else
		{
			if (BackupSetCmd.macOs)
			{
				macUtil = new MacUtil();
			}
			else
			{
				if (!AppConfig.isSolaris)
				{
					nixUtil = NixUtil.getInstance();
				}
			}
		}
	}

	/**
	 * Directory where the local, remote and extra trees keep their record stores; falls back to
	 * the set's IPC directory when the backup set directory is not writable.
	 */
	private File backupRoot;
	private static boolean posix;

	/**
	 * Resolves the backup set, registers the listener, reads the shadow copy flags, opens the
	 * session and builds the job runner.
	 */
	public BackupSetCmd(AppContext context, String backupSetName, BackupSetEvent backupSetEvent, String requestId)
	{
		super(backupSetEvent);

		this.context = context;

		// findSourceById is called again with the same name for useShadowCopy, so both lookups
		// return the set for backupSetName.
		this.backupSet = context.getProfile().findSourceById(backupSetName);
		this.dataDir = context.getDataDir();
		this.backupSetEvent = backupSetEvent;
		this.clientInfo = new Counter();

		backupSetEvent.addListener(listener);

		this.useShadowCopy = context.getProfile().findSourceById(backupSetName).isAutoRetry();
		this.shadowCopySupported = context.getProfile().isCompressData();

		// Must run before the RequestGenerator is built, because it assigns sessionId, which is
		// passed to that constructor.
		initSession();

		jobRunner = new RequestGenerator(changeFileSet, backupSetEvent,
			backupSet, sessionId, taskQueue, clientInfo, context, requestId);

		// to get the backup root path
		backupRoot = backupSet.getBackupSetDir();

		// When the set directory cannot be written, the trees are stored under the IPC directory
		// instead.
		if (!backupSet.isWritable(backupRoot))
		{
			backupRoot = backupSet.getIpcDir();
		}
	}

	public final void run()
	{
		// Any Exception from executeJob is printed and fired as an error event rather than thrown;
		// cleanup() still runs for Errors too.
		try
		{
			Logger.log("BackupSetCmd", "Execute...");
			executeJob();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			backupSetEvent.fireLogErrorEvent(exception);
		}
		finally
		{
			cleanup();
		}
	}

	private final void executeJob() throws IOException, InterruptedException
	{
		// Privilege is enabled before any file is read so that Windows lets backup reads bypass
		// normal file permissions.
		if (windowsUtil != null)
		{
			windowsUtil.enableBackupPrivilege();
		}

		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		String sVersion = AppConfig.appName + " (" + AppConfig.getVersion() + ")";

		String startMessage = resources.format("BS_START", sVersion, Constants.VERSION);
		backupSetEvent.fireLogInfoEvent(startMessage);
		backupSetEvent.fireLogServerInfoEvent(startMessage);
		backupSetEvent.fireStartBackupEvent("");

		File ipcRoot = new File(dataDir, BACKUP_SET_IPC_DIR);
		File backupSetIpcDir = new File(ipcRoot, backupSet.getBackupSetId());

		//Check if previous backup set is still running
		File runningFile = new File(backupSetIpcDir, "running");

		try
		{
			// With no selected paths and no filters, nothing is backed up; the status becomes a
			// warning and the outer finally still reports the end to the server.
			if (backupSet.getSelectedPaths().isEmpty() &&
				backupSet.getFilters().isEmpty()
				)
			{
				backupSetEvent.fireLogWarnEvent(resources.getString("NO_FILE_SELECTED_BACKUP"));

				jobRunner.setStatus("BS_STOP_SUCCESS_WITH_WARNING");
			}
			else if (runningFile.exists() && runningFile.lastModified() > System.currentTimeMillis() - 300000L)
			{
				// Waits one second before firing the interrupted-by-running event; the outer
				// finally still sends the end-of-backup request.
				PausableTimer pausableTimer = new PausableTimer();
				pausableTimer.sleep(1000L);
				backupSetEvent.fireInterruptedByRunning("BS_STILL_RUNNING");
			}
			else
			{
				ipcThread.start();
				// A failed start reply fires an interrupted event but throws nothing, so execution
				// continues here.
				checkStartReply();

				runPreCommands(backupSet.getHistoryList());

				// On Windows, each distinct UNC share is connected with net use before reading,
				// but only when an SQL database name is configured.
				if (windowsUtil != null)
				{
					ArrayList paths = backupSet.getSelectedPaths();
					ArrayList uncPaths = collectUncPaths(paths);

					for (int a = 0; a < uncPaths.size(); a++)
					{
						String resourceName = (String) uncPaths.get(a);

						String database = backupSet.getSqlDatabase();

						if (database != null && !"".equals(database))
						{
							try
							{
								String target = database;

								// With an instance set, the target becomes instance, separator and
								// database joined; instance "SQL1" and database "Sales" give
								// "SQL1\Sales" on Windows.
								if (!"".equals(backupSet.getSqlInstance()) && (backupSet.getSqlInstance() != null))
								{
									target = new StringBuffer().append(backupSet.getSqlInstance()).append(File.separator).append(backupSet.getSqlDatabase()).toString();
								}

								String username = backupSet.getSqlUser();
								windowsUtil.netUse(target, username, resourceName);
							}
							catch (IOException exception)
							{
								// A failed connection is printed and the loop moves on to the next
								// share; the backup is not stopped.
								System.out.println(new StringBuffer().append("[BackupSetCmd.executeJob][NetUse] \"").append(resourceName).append("\" ").append(exception.getMessage()).toString());
							}
						}
					}
				}

				try
				{
					// Created even when no snapshot is taken, so the later IsSnapShotCreated and
					// VolumeToShadowPath calls always have an object.
					shadowCopy = new ShadowCopy(backupSetEvent);

					if (useShadowCopy && !shadowCopySupported && AppConfig.shadowCopyAllowed)
					{
						backupSetEvent.fireLogInfoEvent(resources.getString("SC_PAID_TO_ENABLE"));
					}

					if (useShadowCopy && shadowCopySupported && AppConfig.shadowCopyAllowed)
					{
						File shadowDir = new File(context.getRootDir(), new StringBuffer().append("ipc").append(File.separator).append("ShadowCopy").toString());
						File shadowCopyRunningFile = new File(shadowDir, "running");

						if (ShadowCopy.libraryLoaded)
						{
							Collection paths = backupSet.getEffectivePaths();
							boolean timedOut = false;

							long startTime = System.currentTimeMillis();

							if (paths.size() != 0)
							{
								// Need to acquire the drive letters
								ArrayList driveList = getDriveLetters(paths);

								if (driveList.size() != 0)
								{
									// Polls for another shadow copy run. Cancelling returns, so
									// the post-commands and the outer cleanup still run. After
									// 600000 ms (10 minutes) the wait ends with timedOut set; a
									// missing marker or one older than 5 minutes ends it normally.
									// Otherwise it logs and sleeps 60 s. With a marker that stays
									// fresh, about ten polls pass before the run continues without
									// a snapshot.
									while (true)
									{
										if (cancelled)
										{
											return;
										}

										if (System.currentTimeMillis() - startTime > 600000L)
										{
											timedOut = true;
											break;
										}

										// Stop waiting once no other shadow copy run is active
										if (!shadowCopyRunningFile.exists() || shadowCopyRunningFile.lastModified() <= System.currentTimeMillis() - 300000L)
										{
											break;
										}

										backupSetEvent.fireLogInfoEvent(resources.getString("VSS_E_SNAPSHOT_SET_IN_PROGRESS"));
										backupSetEvent.fireLogInfoEvent(resources.getString("SC_WAITING"));
										// Wait one minute before polling again
										PausableTimer pausableTimer = new PausableTimer();
										pausableTimer.sleep(60000L);
									}

									if (!timedOut)
									{
										// The monitor thread starts, FileItem2's statics are
										// reset, and then snapshot names are requested for the
										// drive letters.
										shadowCopyThread.start();
										backupSetEvent.fireStartSnapShotEvent("");
										FileItem2.resetStatics();
										shadowCopy.getVolumeShadowName(driveList, Logger.debug);
									}
									else
									{
										backupSetEvent.fireLogInfoEvent(resources.getString("SC_NORMAL_RUN"));
									}
								}
							}
						}
					}

					String localCopyPath = null;

					// Two modes: with a local copy and offsite skipped, only the local copy is
					// updated; otherwise the remote tree is built and the change list is uploaded,
					// with an optional local copy first.
					if (backupSet.getTransferSettings().isLocalCopyEnabled() && backupSet.getTransferSettings().isSkipOffsite())
					{
						localCopyPath = new File(backupSet.getTransferSettings().getLocalCopyDir(), backupSet.getBackupSetId()).getAbsolutePath();

						File destDir = new File(localCopyPath);

						// A bad local copy directory is only logged; no files are read and the run
						// goes on to post-commands and the end report.
						if (!BackupSetStatus.isValidDir(backupSet.getTransferSettings().getLocalCopyDir()))
						{
							String validationMsg = resources.format("BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST", backupSet.getTransferSettings().getLocalCopyDir());
							backupSetEvent.fireLogErrorEvent(validationMsg);
						}
						else if (!FileUtil.exists(destDir) && !FileUtil.mkdirs(destDir))
						{
							String validationMsg = resources.format("BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST", localCopyPath);
							backupSetEvent.fireLogErrorEvent(validationMsg);
						}
						else
						{
							Logger.log("BackupSetCmd", "Skip offsite backup");
							// localTree must be read before processExtraLocal, which compares
							// extraTree against it.
							readLocalFiles();
							readExtraLocalFiles();
							processExtraLocal();
						}
					}
					else
					{
						Logger.log("BackupSetCmd", "With offsite backup");
						// The remote tree is downloaded on its own thread while local files are
						// read; the join below waits for it before the trees are compared.
						initRemoteTree();
						readLocalFiles();

						if (backupSet.getTransferSettings().isLocalCopyEnabled())
						{
							Logger.log("BackupSetCmd", "Local Copy Enable");

							localCopyPath = new File(backupSet.getTransferSettings().getLocalCopyDir(), backupSet.getBackupSetId()).getAbsolutePath();
							File destDir = new File(localCopyPath);

							if (!BackupSetStatus.isValidDir(backupSet.getTransferSettings().getLocalCopyDir()))
							{
								String validationMsg = resources.format("BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST", backupSet.getTransferSettings().getLocalCopyDir());
								backupSetEvent.fireLogErrorEvent(validationMsg);
							}
							else if (!FileUtil.exists(destDir) && !FileUtil.mkdirs(destDir))
							{
								String validationMsg = resources.format("BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST", localCopyPath);
								backupSetEvent.fireLogErrorEvent(validationMsg);
							}
							else
							{
								readExtraLocalFiles();

								// The shadow copy may have vanished in the meantime
								if (shadowCopy.IsSnapShotCreated() && !shadowCopy.isSnapShotExist())
								{
									backupSetEvent.fireLogErrorEvent(resources.getString("SC_MISSING"));
									return;
								}

								processExtraLocal();
							}
						}

						// remoteTreeThread stays null when initRemoteTree returned early on
						// cancel, so the join is skipped.
						if (remoteTreeThread != null)
						{
							remoteTreeThread.join();
						}

						try
						{
							Logger.log("BackupSetCmd", "BackupSetChangeFile");
							// Lists are opened before generation and closed in the finally, even
							// when generateChangeFile throws its RuntimeException.
							changeFileSet = new ChangeFileGenerator(backupSet, backupSetEvent);
							changeFileSet.openLists();
							generateChangeFile();

							// The shadow copy may have vanished in the meantime
							if (shadowCopy.IsSnapShotCreated() && !shadowCopy.isSnapShotExist())
							{
								backupSetEvent.fireLogErrorEvent(resources.getString("SC_MISSING"));
							}
							else
							{
								dispatchBackup();
							}
						}
						finally
						{
							changeFileSet.closeLists();
						}
					}
				}
				catch (ShadowExpt e)
				{
					backupSetEvent.fireLogErrorEvent(e.getMessage());
				}
				finally
				{
					// Post-commands run on every exit from the block above, including cancel
					// returns and exceptions.
					runPostCommands(backupSet.getTempList());
				}
			}
		}
		finally
		{
			// Cleanup order: permissions on the IPC tree, then tree release, the completed flag,
			// snapshot finish, the end report, and last the completion event.
			chmodRecursive(ipcRoot.getAbsolutePath());

			if (localTree != null)
			{
				localTree.close();
			}

			if (remoteTree != null)
			{
				remoteTree.release();
			}

			if (extraTree != null)
			{
				extraTree.close();
			}

			completed = true;

			if (shadowCopy != null && shadowCopy.IsSnapShotCreated())
			{
				shadowCopy.SetBackupfinish(true);
			}

			doEndBackup();

			// The status is a resource key, for example BS_STOP_SUCCESS_WITH_WARNING set in the
			// nothing-selected case, and is turned into the completion text here.
			String message = resources.getString(jobRunner.getStatus());
			backupSetEvent.fireCompletedEvent(message);
		}
	}

	private final void initRemoteTree() throws EOFException, BackupException3
	{
		// Cancel is checked both before and after building the tree, so a cancel in between leaves
		// remoteTreeThread null and no download starts.
		if (cancelled)
		{
			return;
		}

		// The store lives under backupRoot; the tree is flushed before the download task starts
		// filling it from another thread.
		RecordStore store = RemoteFileTree.createTree(backupRoot);
		remoteTree = new RemoteFileTree(store, "ROOT", backupSetEvent);
		remoteTree.flush();

		RemoteFileDownloadTask2 downloadTask = new RemoteFileDownloadTask2(this);

		if (cancelled)
		{
			return;
		}

		remoteTreeThread = new Thread(downloadTask, "Remote Tree Builder");
		remoteTreeThread.start();
	}

	private final void readLocalFiles() throws ShadowExpt, IOException
	{
		// The stored tree is loaded first, then readFiles scans the set, reading through
		// shadowCopy, and returns the tree that replaces localTree.
		if (cancelled)
		{
			return;
		}

		RecordStore store = ConfigItem.createLocalTree(backupRoot);
		localTree = new ConfigItem(store);
		localTree.load();

		backupSetEvent.fireLogInfoEvent(resources.getString("BS_START_READ_LOCAL_FILES"));
		localTree = localTree.readFiles(backupSet, shadowCopy, backupSetEvent);
		backupSetEvent.fireLogInfoEvent(resources.getString("BS_FINISH_READ_LOCAL_FILES"));
	}

	private final void readExtraLocalFiles() throws IOException
	{
		if (cancelled)
		{
			return;
		}

		backupSetEvent.fireLogInfoEvent(resources.getString("BS_EXTRA_LOCAL_BEGIN"));
		backupSetEvent.fireLogServerInfoEvent(resources.getString("BS_EXTRA_LOCAL_BEGIN"));

		// The extra tree records the state of the local copy; buildLocalTree returns a tree that
		// is cast back and replaces extraTree.
		RecordStore store = FileTreeLocalBackup.createLocalBackupTree(backupRoot);
		extraTree = new FileTreeLocalBackup(store);
		extraTree.load();

		backupSetEvent.fireLogInfoEvent(resources.getString("BS_EXTRA_LOCAL_START_READING_FILES"));

		extraTree = (FileTreeLocalBackup) extraTree.buildLocalTree(backupSet, backupSetEvent, context);

		backupSetEvent.fireLogInfoEvent(resources.getString("BS_EXTRA_LOCAL_FINISH_READING_FILES"));
	}

	private final void generateChangeFile()
	{
		// Any failure while comparing sets the error status and is rethrown unchecked, which skips
		// finish and close below and reaches run() through executeJob's finally blocks.
		if (cancelled)
		{
			return;
		}

		try
		{
			Logger.log("BackupSetCmd", "BackupSetChangeFile generate");
			Logger.log("bscf", changeFileSet.toString());
			Logger.log("ftRemote", remoteTree.getName());
			Logger.log("ftLocal", localTree.getName());
			changeFileSet.generateChangeFile(remoteTree, localTree);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			jobRunner.setStatus("BS_STOP_SUCCESS_WITH_ERROR");
			throw new RuntimeException(exception);
		}

		// Trees are finished and closed only after a successful comparison, then garbage
		// collection and finalization are requested.
		localTree.finish();
		remoteTree.close();

		System.gc();
		System.gc();
		System.gc();
		System.runFinalization();
	}

	private final void dispatchBackup() throws InterruptedException
	{
		if (cancelled)
		{
			return;
		}

		// The Dispatcher thread shares taskQueue with jobRunner. jobRunner runs on this thread
		// after a 500 ms pause, and the join waits for the dispatcher to end before returning.
		Dispatcher dispatcher = new Dispatcher(backupSetEvent, taskQueue);

		Thread thread = new Thread(dispatcher, new StringBuffer().append("[Thread][BackupSet Dispatcher][").append(backupSet.getName()).append("]").toString());
		thread.start();

		Thread.sleep(500);

		jobRunner.setFileList(changeFileSet);
		jobRunner.run();

		thread.join();
	}

	private final void processExtraLocal() throws IOException
	{
		if (cancelled)
		{
			return;
		}

		// Compares extraTree (the local copy) with localTree (the source), applies the result to
		// the copy, writes the copy info, and closes the lists in the finally even on error.
		extraChangeFileSet = new LocalFileListProcessor(backupSet, backupSetEvent, backupSet.getTransferSettings().isPermissionsEnabled());

		extraChangeFileSet.openLists();

		try
		{
			extraChangeFileSet.generateChangeFile(extraTree, localTree);

			extraTree.finish();

			System.gc();
			System.gc();
			System.gc();
			System.runFinalization();

			// Perform the changes to local copy
			applyExtraLocalChanges();
			extraTree.writeLocalCopyInfo(backupSet, context);

			backupSetEvent.fireLogInfoEvent(resources.getString("BS_EXTRA_LOCAL_END"));
			backupSetEvent.fireLogServerInfoEvent(resources.getString("BS_EXTRA_LOCAL_END"));
		}
		finally
		{
			extraChangeFileSet.closeLists();
		}
	}

	/**
	 * Applies the local-copy change list in a fixed order: new, updated, deleted, permission-only,
	 * moved and unchanged entries, then permissions for new directories. Each item checks
	 * cancelled and may return; per-item failures are logged and the loop continues. Zipped copies
	 * carry a ".zip" suffix, and ".nozip" files are also recognised and converted to the current
	 * mode.
	 */
	private final void applyExtraLocalChanges()
	{
		File localCopyDir = new File(backupSet.getTransferSettings().getLocalCopyDir(), backupSet.getBackupSetId());

		String localCopyRoot = localCopyDir.getAbsolutePath();

		boolean zipped = backupSet.getTransferSettings().isZipEnabled();
		boolean permission = backupSet.getTransferSettings().isPermissionsEnabled();

		// Create the local copy folder if it is missing
		if (!FileUtil.exists(localCopyDir))
		{
			FileUtil.mkdirs(localCopyDir);
		}

		for (Iterator i = extraChangeFileSet.getNewFiles(); i.hasNext(); )
		{
			if (cancelled)
			{
				return;
			}

			BackupFileInfo info = (BackupFileInfo) i.next();

			String localCommentPath = info.getComment();
			Logger.log("do new Backupto", new StringBuffer().append(localCopyRoot).append(" FilePath ").append(localCommentPath).toString());
			String sourcePath = FileTreeLocalBackup.toLocalPath(localCopyRoot, localCommentPath);
			Logger.log("do new translated", sourcePath);

			// New entries for which isValid() holds are created as directories and get no content
			// copy; their permissions are applied in the last loop.
			if (info.isValid())
			{
				createDirectory(new File(sourcePath));
				continue;
			}

			// With useShadowCopy the source is read through the snapshot path; otherwise the
			// original path is used.
			String tempPath = useShadowCopy ? shadowCopy.VolumeToShadowPath(localCommentPath) : localCommentPath;

			try
			{
				if (zipped)
				{
					String message = resources.format("BS_EXTRA_LOCAL_NEW_FILE_PROCESS", localCommentPath, sourcePath);
					backupSetEvent.fireLogInfoEvent(message);

					// In zip mode the destination gains ".zip", so an entry mapped to X is written
					// as X.zip and the entry name inside comes from info.getPath().
					sourcePath = new StringBuffer().append(sourcePath).append(".zip").toString();

					FileUtil.copyFileWithAttrs(tempPath, sourcePath, info.getPath(), debug);

					File tempfile = new File(sourcePath);
					setLastModifiedTime(tempfile, info.getLength());

					applyPermissions(info.getType(), new File(sourcePath), permission);
				}
				else
				{
					String message = resources.format("BS_EXTRA_LOCAL_NEW_FILE_PROCESS", localCommentPath, sourcePath);
					backupSetEvent.fireLogInfoEvent(message);

					FileUtil.copyFile(tempPath, sourcePath, debug);
					setLastModifiedTime(new File(sourcePath), info.getLength());

					applyPermissions(info.getType(), new File(sourcePath), permission);
				}
			}
			catch (IOException exception)
			{
				String message = resources.format("BS_EXTRA_LOCAL_PROCESS_NEW_FILE_ERROR", localCommentPath, sourcePath, exception.getMessage());
				backupSetEvent.fireLogErrorEvent(message);
				backupSetEvent.fireLogServerErrorEvent(message);
			}
		}

		// Same copy as for new files, but entries for which isValid() holds are skipped and the
		// zip entry name is the file's own name.
		for (Iterator i = extraChangeFileSet.getUpdatedFiles(); i.hasNext(); )
		{
			if (cancelled)
			{
				return;
			}

			BackupFileInfo info = (BackupFileInfo) i.next();

			if (info.isValid())
			{
				continue;
			}

			String localCommentPath = info.getComment();
			String sourcePath = FileTreeLocalBackup.toLocalPath(localCopyRoot, localCommentPath);
			String tempPath = useShadowCopy ? shadowCopy.VolumeToShadowPath(localCommentPath) : localCommentPath;

			try
			{
				if (zipped)
				{
					String message = resources.format("BS_EXTRA_LOCAL_UPDATED_FILE_PROCESS", localCommentPath, sourcePath);
					backupSetEvent.fireLogInfoEvent(message);

					sourcePath = new StringBuffer().append(sourcePath).append(".zip").toString();

					FileUtil.copyFileWithAttrs(tempPath, sourcePath, info.getFile().getName(), debug);

					File tempfile = new File(sourcePath);
					setLastModifiedTime(tempfile, info.getLength());

					applyPermissions(info.getType(), new File(sourcePath), permission);
				}
				else
				{
					String message = resources.format("BS_EXTRA_LOCAL_UPDATED_FILE_PROCESS", localCommentPath, sourcePath);
					backupSetEvent.fireLogInfoEvent(message);

					FileUtil.copyFile(tempPath, sourcePath, debug);
					setLastModifiedTime(new File(sourcePath), info.getLength());

					applyPermissions(info.getType(), new File(sourcePath), permission);
				}
			}
			catch (IOException exception)
			{
				String message = resources.format("BS_EXTRA_LOCAL_PROCESS_UPDATED_FILE_ERROR", localCommentPath, sourcePath, exception.getMessage());
				backupSetEvent.fireLogErrorEvent(message);
				backupSetEvent.fireLogServerErrorEvent(message);
			}
		}

		// Tries ".zip", then ".nozip", then the plain path; the first that exists is deleted and
		// logged, and the plain path is then deleted as well. If only "a.txt.nozip" exists, it is
		// removed and then "a.txt" is deleted too.
		for (Iterator i = extraChangeFileSet.getDeletedFiles(); i.hasNext(); )
		{
			if (cancelled)
			{
				return;
			}

			BackupFileInfo info = (BackupFileInfo) i.next();
			String commentPath = info.getComment();
			String sourcePath = FileTreeLocalBackup.toLocalPath(localCopyRoot, commentPath);

			File localFile = new File(sourcePath);
			File localDeleteParent = localFile.getParentFile();

			try
			{
				if (FileUtil.deleteIfExists(new File(new StringBuffer().append(sourcePath).append(".zip").toString())))
				{
					String message = resources.format("BS_EXTRA_LOCAL_DELETED_FILE_PROCESS", new StringBuffer().append(sourcePath).append(".zip").toString());
					backupSetEvent.fireLogInfoEvent(message);

					FileUtil.deleteFile(sourcePath);
				}
				else if (FileUtil.deleteIfExists(new File(new StringBuffer().append(sourcePath).append(".nozip").toString())))
				{
					String message = resources.format("BS_EXTRA_LOCAL_DELETED_FILE_PROCESS", new StringBuffer().append(sourcePath).append(".nozip").toString());
					backupSetEvent.fireLogInfoEvent(message);

					FileUtil.deleteFile(sourcePath);
				}
				else if (FileUtil.deleteIfExists(new File(sourcePath)))
				{
					String message = resources.format("BS_EXTRA_LOCAL_DELETED_FILE_PROCESS", sourcePath);
					backupSetEvent.fireLogInfoEvent(message);

					FileUtil.deleteFile(sourcePath);
				}
			}
			catch (Exception exception)
			{
				String message = resources.format("BS_EXTRA_LOCAL_PROCESS_DELETED_FILE_ERROR", sourcePath, exception.getMessage());
				backupSetEvent.fireLogErrorEvent(message);
				backupSetEvent.fireLogServerErrorEvent(message);
			}
		}

		for (Iterator it = extraChangeFileSet.getPermissionFiles(); it.hasNext(); )
		{
			if (cancelled)
			{
				return;
			}

			BackupFileInfo info = (BackupFileInfo) it.next();
			String osType = info.getType();
			String commentPath = info.getComment();

			String sourcePath = FileTreeLocalBackup.toLocalPath(localCopyRoot, commentPath);

			// In zip mode, active entries point at the ".zip" file; other entries keep the plain
			// path.
			if (info.isActive() && zipped)
			{
				sourcePath = new StringBuffer().append(sourcePath).append(".zip").toString();
			}

			File file = new File(sourcePath);

			try
			{
				String message = resources.format("BS_EXTRA_LOCAL_UPDATED_PERMISSION_PROCESS", file.getAbsolutePath());

				if (AppConfig.isMacOs)
				{
					message = resources.format("BS_EXTRA_LOCAL_UPDATED_RESOURCE_PROCESS", file.getAbsolutePath());
				}

				backupSetEvent.fireLogInfoEvent(message);

				applyPermissions(osType, file, permission);
			}
			catch (Throwable throwable)
			{
				String message = resources.format("BS_EXTRA_LOCAL_PROCESS_UPDATED_FILE_ERROR", commentPath, file.getAbsolutePath(), throwable.getMessage());
				backupSetEvent.fireLogInfoEvent(message);
			}
		}

		// Moves copies from the old path (comment) to the new path (title) and converts to the
		// current zip mode. The source is found by checking .zip, then .nozip, then plain, and the
		// new parent directory is created first.
		for (Iterator it = extraChangeFileSet.getMovedFiles(); it.hasNext(); )
		{
			if (cancelled)
			{
				return;
			}

			BackupFileInfo info = (BackupFileInfo) it.next();
			String commentPath = info.getComment();
			String titlePath = info.getTitle(); //New Path is in title

			String sourcePath = FileTreeLocalBackup.toLocalPath(localCopyRoot, commentPath);
			String tempPath = FileTreeLocalBackup.toLocalPath(localCopyRoot, titlePath);

			String sourcezipPath = new StringBuffer().append(sourcePath).append(".zip").toString();
			String sourceNoZipPath = new StringBuffer().append(sourcePath).append(".nozip").toString();
			String sourceNormalPath = sourcePath;

			String tempZipPath = new StringBuffer().append(tempPath).append(".zip").toString();
			String tempNormalPath = tempPath;

			File zipSource = new File(sourcezipPath);
			File noZipSource = new File(sourceNoZipPath);
			File normalSource = new File(sourceNormalPath);
			File zipTemp = new File(tempZipPath);
			File normalTemp = new File(tempNormalPath);
			File tempParent = new File(tempPath).getParentFile();

			if (tempParent != null)
			{
				tempParent.mkdirs();
			}

			try
			{
				// Zip mode: a .zip source is moved, while a .nozip or plain source is copied into
				// a new .zip and the old file deleted.
				if (zipped) //#1 zip turn
				{
					if (FileUtil.exists(zipSource))
					{
						if (FileUtil.moveFile(zipSource, zipTemp))
						{
							String oldFileName = zipSource.getPath();
							String newFileName = zipTemp.getPath();

							setLastModifiedTime(new File(newFileName), info.getLength());

							String message = resources.format("BS_EXTRA_LOCAL_MOVED_FILE_PROCESS", oldFileName, newFileName);
							backupSetEvent.fireLogInfoEvent(message);
							applyPermissions(info.getType(), new File(newFileName), permission);

							FileUtil.deleteFile(zipSource);
						}
					}
					else if (FileUtil.exists(noZipSource)) //nozip -> zip
					{
						String oldFileName = noZipSource.getPath();
						String newFileName = zipTemp.getPath();

						FileUtil.copyFileWithAttrs(oldFileName, newFileName, info.getPath(), debug);

						setLastModifiedTime(new File(newFileName), info.getLength());
						applyPermissions(info.getType(), new File(newFileName), permission);

						if (FileUtil.deleteIfExists(new File(oldFileName)))
						{
							FileUtil.deleteFile(noZipSource);
							String message = resources.format("BS_EXTRA_LOCAL_MOVED_FILE_PROCESS", oldFileName, newFileName);
							backupSetEvent.fireLogInfoEvent(message);
						}
					}
					else if (FileUtil.exists(normalSource)) //normal -> zip
					{
						String oldFileName = normalSource.getPath();
						String newFileName = zipTemp.getPath();

						FileUtil.copyFileWithAttrs(oldFileName, newFileName, info.getPath(), debug);

						setLastModifiedTime(new File(newFileName), info.getLength());
						applyPermissions(info.getType(), new File(newFileName), permission);

						if (FileUtil.deleteIfExists(new File(oldFileName)))
						{
							FileUtil.deleteFile(normalSource);
							String message = resources.format("BS_EXTRA_LOCAL_MOVED_FILE_PROCESS", oldFileName, newFileName);
							backupSetEvent.fireLogInfoEvent(message);
						}
					}
				}
				else //# 2 nozip turn
				{
					if (FileUtil.exists(zipSource))//zip -> nozip
					{
						String oldFileName = zipSource.getPath();
						String newFileName = normalTemp.getPath();

						// The archive is extracted into the new parent; the result counts only if
						// a file with the new name then exists, so the archive entry name must
						// match it.
						FileInputStream fileInputStream = new FileInputStream(zipSource);
						String parentDir = tempParent.getAbsolutePath();
						ZipUtil.extract(fileInputStream, new File(parentDir));

						if (FileUtil.exists(new File(newFileName)))
						{
							setLastModifiedTime(new File(newFileName), info.getLength());
							applyPermissions(info.getType(), new File(newFileName), permission);

							if (FileUtil.deleteIfExists(new File(oldFileName)))
							{
								String message = resources.format("BS_EXTRA_LOCAL_MOVED_FILE_PROCESS", oldFileName, newFileName);
								backupSetEvent.fireLogInfoEvent(message);
							}
						}
					}
					else if (FileUtil.exists(noZipSource)) //noZip
					{
						String oldFileName = noZipSource.getPath();
						String newFileName = normalTemp.getPath();

						if (FileUtil.moveFile(noZipSource, normalTemp))
						{
							setLastModifiedTime(new File(newFileName), info.getLength());
							applyPermissions(info.getType(), new File(newFileName), permission);

							FileUtil.deleteFile(noZipSource);

							String message = resources.format("BS_EXTRA_LOCAL_MOVED_FILE_PROCESS", oldFileName, newFileName);
							backupSetEvent.fireLogInfoEvent(message);
						}
					}
					else if (FileUtil.exists(normalSource)) //normal
					{
						String oldFileName = normalSource.getPath();
						String newFileName = normalTemp.getPath();

						if (FileUtil.moveFile(normalSource, normalTemp))
						{
							setLastModifiedTime(new File(newFileName), info.getLength());

							String message = resources.format("BS_EXTRA_LOCAL_MOVED_FILE_PROCESS", oldFileName, newFileName);
							backupSetEvent.fireLogInfoEvent(message);
							applyPermissions(info.getType(), new File(newFileName), permission);

							FileUtil.deleteFile(normalSource);
						}
					}
				}
			}
			catch (Exception exception)
			{
				// The error message always names the .zip paths, whichever branch failed.
				String message = resources.format("BS_EXTRA_LOCAL_PROCESS_MOVED_FILE_ERROR", zipSource.getPath(), zipTemp.getPath(), exception.getMessage());
				backupSetEvent.fireLogErrorEvent(message);
				backupSetEvent.fireLogServerErrorEvent(message);
			}
		}

		// Unchanged files are converted to the current storage form when needed. In zip mode with
		// only "x.nozip" present, plain x is deleted, x.nozip is copied into x.zip, and x.nozip is
		// removed.
		for (Iterator it = extraChangeFileSet.getUnchangedFiles(); it.hasNext(); )
		{
			if (cancelled)
			{
				return;
			}

			BackupFileInfo info = (BackupFileInfo) it.next();

			if (info.isValid())
			{
				continue;
			}

			String commentPath = info.getComment();
			String sourcePath = FileTreeLocalBackup.toLocalPath(localCopyRoot, commentPath);

			try
			{
				if (zipped) //#1 zip turn
				{

					if (!FileUtil.exists(new File(new StringBuffer().append(sourcePath).append(".zip").toString())))
					{
						if (FileUtil.exists(new File(new StringBuffer().append(sourcePath).append(".nozip").toString()))) //unchange & zip & nozip(nozip->zip)
						{
							String oldFileName = new StringBuffer().append(sourcePath).append(".nozip").toString();
							String newFileName = new StringBuffer().append(sourcePath).append(".zip").toString();

							File dest = new File(sourcePath);

							if (FileUtil.exists(dest))
							{
								FileUtil.deleteIfExists(dest);
							}

							FileUtil.copyFileWithAttrs(oldFileName, newFileName, info.getPath(), debug);

							setLastModifiedTime(new File(newFileName), info.getLength());
							applyPermissions(info.getType(), new File(newFileName), permission);
							FileUtil.deleteIfExists(new File(oldFileName));

							String message = resources.format("BS_EXTRA_LOCAL_UNCHANGED_FILE_PROCESS", oldFileName, newFileName);
							backupSetEvent.fireLogInfoEvent(message);
						}
						else if (FileUtil.exists(new File(sourcePath)))//unchange & zip & normal(normal->zip)
						{
							String oldFileName = sourcePath;
							String newFileName = new StringBuffer().append(sourcePath).append(".zip").toString();

							File dest = new File(new StringBuffer().append(sourcePath).append(".nozip").toString());

							if (FileUtil.exists(dest))
							{
								FileUtil.deleteIfExists(dest);
							}

							FileUtil.copyFileWithAttrs(oldFileName, newFileName, info.getPath(), debug);

							setLastModifiedTime(new File(newFileName), info.getLength());
							applyPermissions(info.getType(), new File(newFileName), permission);
							FileUtil.deleteIfExists(new File(oldFileName));

							String message = resources.format("BS_EXTRA_LOCAL_UNCHANGED_FILE_PROCESS", oldFileName, newFileName);
							backupSetEvent.fireLogInfoEvent(message);
						}
					}
				}
				else // #2 nozip turn
				{
					// Outside zip mode, a missing plain file is rebuilt by extracting x.zip into
					// its directory or by renaming x.nozip, and the other form is removed first.
					if (!FileUtil.exists(new File(sourcePath)))
					{
						if (FileUtil.exists(new File(new StringBuffer().append(sourcePath).append(".zip").toString())))//unchange & nozip(zip->nozip)
						{
							String oldFileName = new StringBuffer().append(sourcePath).append(".zip").toString();
							String newFileName = sourcePath;

							File dest = new File(new StringBuffer().append(sourcePath).append(".nozip").toString());

							if (FileUtil.exists(dest))
							{
								FileUtil.deleteIfExists(dest);
							}

							FileInputStream fileInputStream = new FileInputStream(new File(oldFileName));
							String stringFileName = newFileName;
							String parentDir = FileUtil.getParentDir(stringFileName);
							ZipUtil.extract(fileInputStream, new File(parentDir));

							if (FileUtil.exists(new File(newFileName)))
							{
								setLastModifiedTime(new File(newFileName), info.getLength());
								applyPermissions(info.getType(), new File(newFileName), permission);
								FileUtil.deleteIfExists(new File(oldFileName));

								String message = resources.format("BS_EXTRA_LOCAL_UNCHANGED_FILE_PROCESS", oldFileName, newFileName);
								backupSetEvent.fireLogInfoEvent(message);
							}
						}
						else if (FileUtil.exists(new File(new StringBuffer().append(sourcePath).append(".nozip").toString())))//unchange & nozip & normal(nozip->normal)
						{
							String oldFileName = new StringBuffer().append(sourcePath).append(".nozip").toString();
							String newFileName = sourcePath;

							File dest = new File(new StringBuffer().append(sourcePath).append(".zip").toString());

							if (FileUtil.exists(dest))
							{
								FileUtil.deleteIfExists(dest);
							}

							if (FileUtil.moveFile(new File(oldFileName), new File(newFileName)))
							{
								setLastModifiedTime(new File(newFileName), info.getLength());
								applyPermissions(info.getType(), new File(newFileName), permission);

								String message = resources.format("BS_EXTRA_LOCAL_UNCHANGED_FILE_PROCESS", oldFileName, newFileName);
								backupSetEvent.fireLogInfoEvent(message);
							}
						}
					}
				}
			}
			catch (Exception exception)
			{
				String message = resources.format("BS_EXTRA_LOCAL_PROCESS_UNCHANGED_FILE_ERROR", commentPath, sourcePath, exception.getMessage());
				backupSetEvent.fireLogErrorEvent(message);
				backupSetEvent.fireLogServerErrorEvent(message);
			}
		}

		// Directory permissions are set after every content loop; this pass has no cancel check.
		if (permission)
		{
			for (Iterator i = extraChangeFileSet.getNewFiles(); i.hasNext(); )
			{
				BackupFileInfo info = (BackupFileInfo) i.next();

				if (info.isValid())
				{
					String localCommentPath = info.getComment();
					Logger.log("do permission", new StringBuffer().append(localCopyRoot).append(" FilePath ").append(localCommentPath).toString());
					String sourcePath = FileTreeLocalBackup.toLocalPath(localCopyRoot, localCommentPath);
					Logger.log("do set permission translated", sourcePath);
					applyPermissions(info.getType(), new File(sourcePath), permission);
				}
			}
		}
	}

	private final void initSession()
	{
		// The session id is a timestamp string created once per command; it is passed to the
		// monitor, the job runner and the server requests.
		sessionId = getTimestamp();

		progressLog = new BackupMonitor(backupSet.getBackupSetId(), sessionId, context);
		// The monitor starts in the constructor and is stopped in cleanup() once run() ends.
		progressLog.start();
	}

	private final void cleanup()
	{
		backupSetEvent.removeListener(listener);

		if (progressLog != null)
		{
			progressLog.stop();
		}
	}

	private final void doEndBackup()
	{
		Profile profile = context.getProfile();
		String profileName = profile.getName();
		String description = profile.getDescription();
		String status = jobRunner.getStatus();
		String name = backupSet.getBackupSetId();

		// Each request takes the next counter value. The last run time is recorded and the config
		// saved only when the server reply checks out; any failure is fired as an error event.
		try
		{
			(new EndBackupRequest2(profileName, description, name, sessionId, clientInfo.nextValue(), status, context)).checkReply(backupSetEvent);
			backupSet.setLastRunTime(System.currentTimeMillis());
			saveConfigFile(context);
		}
		catch (Exception exception)
		{
			String message = new StringBuffer().append("[BackupSetCmd.doEndBackup]: Error logging end to server. Exception = '").append(exception.getMessage()).append("'").toString();
			backupSetEvent.fireLogErrorEvent(exception);
		}
	}

	/**
	 * Maps paths to drive letters for the snapshot. A path matches a root when either is a prefix
	 * of the other, and the first match is kept once as a map key. Only roots of type 3 contribute
	 * their first two characters; "C:\data\x" under root "C:\" gives "C:". The HashMap gives no
	 * fixed result order.
	 */
	public final ArrayList getDriveLetters(Collection paths)
	{
		ArrayList result = new ArrayList();
		Map trimmed = new HashMap();
		String roots[] = RootPaths.getRoots();
		String tmp;

		for (Iterator iter = paths.iterator(); iter.hasNext(); )
		{
			String path = (String) iter.next();

			for (int i = 0; i < roots.length; i++)
			{
				tmp = RootPaths.normalizeRoot(roots[i]);

				if (path.startsWith(tmp) || tmp.startsWith(path))
				{
					trimmed.put(tmp, "");
					break;
				}
			}
		}

		String key;

		for (Iterator iter = trimmed.entrySet().iterator(); iter.hasNext(); )
		{
			key = (String) ((Map.Entry) iter.next()).getKey();

			if (RootPaths.getRootType(key) == 3)
			{
				result.add(key.substring(0, 2));
			}
		}

		return result;
	}

	public final void createDirectory(File dir)
	{
		// Logs only when the directory is actually created; an existing directory is left alone.
		if (!FileUtil.exists(dir))
		{
			backupSetEvent.fireLogInfoEvent(resources.format("BS_EXTRA_LOCAL_PROCESS_CREATE_DIR",
				dir.getAbsolutePath()));

			dir.mkdirs();
		}
	}

	/**
	 * Restore Permission Info
	 */
	public final void applyPermissions(String osType, File file, boolean applyPermission)
	{
		// Parses a tagged string whose three letters after "OS=" pick the platform branch. It
		// returns silently unless on macOS or applyPermission is set. Any exception becomes a
		// warning and is never rethrown.
		if (!macOs && !applyPermission)
		{
			return;
		}

		try
		{
			// Strings shorter than six characters cannot hold "OS=" plus a three-letter code.
			if (osType == null || osType.length() < "OS=".length() + 3)
			{
				return;
			}

			int begin = osType.indexOf("OS=") + "OS=".length();

			if (osType.length() < begin + 3)
			{
				return;
			}

			String os = osType.substring(begin, begin + 3);

			String message = resources.format("BS_FPERMIT_SET_PERMISSION", file.getAbsolutePath());

			if (BackupSetCmd.macOs)
			{
				message = resources.format("BS_FRESOURCE_SET_RESOURCE", file.getAbsolutePath());
			}

			backupSetEvent.fireLogInfoEvent(message);

			if ("WIN".equals(os))
			{
				if (BackupSetCmd.aclEnabled)
				{
					// Windows form: the text between "ATTR=" and "SD=" is a decimal attribute, and
					// the rest after "SD=" is the descriptor; "ATTR=32SD=abc" gives 32 and "abc".
					// An empty attribute leaves fileAttr at 0.
					int attrBegin = osType.indexOf("ATTR=") + "ATTR=".length();
					int sdBegin = osType.indexOf("SD=");

					if (attrBegin < 0 || sdBegin < 0)
					{
						return;
					}

					String attribute = osType.substring(attrBegin, sdBegin);
					String descriptor = osType.substring(sdBegin + "SD=".length());
					int fileAttr = 0;

					if ((attribute != null) && !"".equals(attribute))
					{
						fileAttr = Integer.parseInt(attribute);
					}

					// A drive root copied under the local copy directory uses the root-specific
					// call.
					if (isDriveRoot(file.getAbsolutePath()))
					{
						//Using different restore method
						windowsUtil.setRootSecurityDescriptor(file.getAbsolutePath(), descriptor);
					}
					else
					{
						windowsUtil.setFileAttrWithSecurityDescriptor(file.getAbsolutePath(), descriptor, fileAttr);
					}
				}
			}
			else if ("LIN".equals(os))
			{
				if (posix)
				{
					// Linux form: GID up to "UID=", UID up to "SD=", then the mode up to an
					// optional "SC=" context. "GID=100UID=1000SD=420" gives gid 100, uid 1000 and
					// mode 420, all parsed as decimal; empty fields become 0.
					int gidBegin = osType.indexOf("GID=") + "GID=".length();
					int uidBegin = osType.indexOf("UID=") + "UID=".length();
					int sdBegin = osType.indexOf("SD=") + "SD=".length();

					if (gidBegin < 0 || uidBegin < 0 || sdBegin < 0)
					{
						return;
					}

					String actualGID = osType.substring(gidBegin, osType.indexOf("UID="));
					int gid = 0;

					if (actualGID != null && !"".equals(actualGID))
					{
						gid = Integer.parseInt(actualGID);
					}

					String actualUID = osType.substring(uidBegin, osType.indexOf("SD="));
					int uid = 0;

					if (actualUID != null && !"".equals(actualUID))
					{
						uid = Integer.parseInt(actualUID);
					}

					String modeStr = "";
					String securityContext = "";
					int position = osType.indexOf("SC=");

					if (position > 0)
					{
						modeStr = osType.substring(sdBegin, osType.indexOf("SC="));
						securityContext = osType.substring(position + "SC=".length());
					}
					else
					{
						modeStr = osType.substring(sdBegin);
					}

					int fileMode = 0;
					if ((modeStr != null) && !"".equals(modeStr))
					{
						fileMode = Integer.parseInt(modeStr);
					}
					nixUtil.setFileModePermission(file.getAbsolutePath(), uid, gid, fileMode);

					// A security context is set only when an "SC=" part was present.
					if (!"".equals(securityContext))
					{
						nixUtil.setSecurityContext(file.getAbsolutePath(), securityContext);
					}
				}
			}
			else if ("MAC".equals(os))
			{
				if (macOs)
				{
					// Mac form: only the text between "INFO=" and "FORK=" is used, passed to
					// macUtil as the file info.
					int versionPos = osType.indexOf("VERSION=") + "VERSION=".length();
					int infoPos = osType.indexOf("INFO=");
					int forkPos = osType.indexOf("FORK=");

					if (infoPos < 0 || forkPos < 0)
					{
						return;
					}

					String fileInfo = osType.substring(infoPos + "INFO=".length(), forkPos);
					Logger.log(new StringBuffer().append(file.getAbsolutePath()).append(" set resource").toString(), fileInfo);
					macUtil.restoreFileInfo(file.getAbsolutePath(), fileInfo);
				}
			}
		}
		catch (Exception exception)
		{
			String msg = resources.format("BS_FPERMIT_SET_PERMISSION_FAIL", file.getAbsolutePath());

			if (BackupSetCmd.macOs)
			{
				msg = resources.format("BS_FPERMIT_SET_RESOURCE_FAIL", file.getAbsolutePath());
			}

			backupSetEvent.fireLogWarnEvent(msg);
		}
	}

	public final boolean isDriveRoot(String childPath)
	{
		// True only when childPath sits directly inside the set's local copy directory and its
		// name equals one of the system roots.
		File localDest = new File(backupSet.getTransferSettings().getLocalCopyDir(), backupSet.getBackupSetId());
		String rootPath = localDest.getAbsolutePath();

		if (!rootPath.equals(new File(childPath).getParent()))
		{
			return false;
		}

		String result = "";

		result = new File(childPath).getName();

		// With windowsDrives, a two-character name ending in '_' stands for a drive; "C_" becomes
		// "C:\" before comparing with the roots.
		if (AppContext.windowsDrives && result.length() == 2 && result.charAt(1) == '_')
		{
			result = new StringBuffer().append(result.substring(0, 1)).append(":\\").toString();
		}

		String drives[] = RootPaths.getRoots();

		for (int i = 0; i < drives.length; i++)
		{
			if (result.equals(drives[i]))
			{
				return true;
			}
		}

		return false;
	}

	public final void chmodRecursive(String targetPath) throws IOException, InterruptedException
	{
		String cmd[];

		// Runs /bin/chmod -R 777 on POSIX systems and macOS and waits for it to exit; on other
		// systems it does nothing.
		if (posix || AppConfig.isMacOs)
		{
			cmd = new String[4];
			cmd[0] = "/bin/chmod";
			cmd[1] = "-R";
			cmd[2] = "777";
			cmd[3] = targetPath;
			Process p = Runtime.getRuntime().exec(cmd);
			p.waitFor();

		}
	}

	private final void checkStartReply()
	{
		// Reads the first line of the session log stream and requires exactly
		// "<Reply><OK/></Reply>"; any other line, or null at end of stream, becomes an exception.
		if (cancelled)
		{
			return;
		}

		try
		{
			PropertyConfigFile configFile = context.getConfigFile();
			String userId = configFile.getId();
			String password = configFile.getPassword();

			BaseLogFile log = new BaseLogFile(userId, password, backupSet.getBackupSetId(), sessionId,
				clientInfo.nextValue(), context);

			InputStream is = log.openStream();

			String response = (new BufferedReader(new InputStreamReader(is))).readLine();

			if (!"<Reply><OK/></Reply>".equals(response))
			{
				throw new Exception(response);
			}
		}
		catch (Exception exception)
		{
			String message = resources.format("BS_LOG_START_ERROR", exception.getMessage());
			backupSetEvent.fireInterruptedBySystemEvent(message);
		}
	}

	protected final void setLastModifiedTime(File file, long lastModified)
	{
		try
		{
			// With windowsAcl the native helper sets the time, and does nothing when the helper is
			// null; otherwise File.setLastModified is called through reflection. Failures only
			// warn.
			if (AppConfig.windowsAcl)
			{
				if (windowsUtil != null)
				{
					windowsUtil.setLastModified(file.getAbsolutePath(), lastModified);
				}
			}
			else
			{
				java.lang.reflect.Method m = file.getClass().getMethod("setLastModified", new Class[]
				{
					Long.TYPE
				});
				m.invoke(file, new Object[]
				{
					new Long(lastModified)
				});
			}
		}
		catch (Exception e)
		{
			backupSetEvent.fireLogWarnEvent(new StringBuffer().append("Cannot Set time to File, Reason:").append(e).toString());
		}
	}

	// Collects the distinct \\server\share roots of the UNC paths
	private final ArrayList collectUncPaths(ArrayList effectivePaths)
	{
		ArrayList uncList = new ArrayList();

		for (int i = 0; i < effectivePaths.size(); i++)
		{
			String path = (String) effectivePaths.get(i);

			// Only paths starting with two backslashes count; elements 2 and 3 of the split are
			// joined as the share root, and a duplicate share is skipped by a linear search.
			if (path.startsWith("\\\\"))
			{

				boolean add = true;
				String[] bodyElement = StringUtil.splitString(path, "\\");
				StringBuffer uncBuf = new StringBuffer();

				// Glue them together
				uncBuf.append("\\\\");
				uncBuf.append(bodyElement[2]);
				uncBuf.append(File.separator);
				uncBuf.append(bodyElement[3]);

				for (int j = 0; j < uncList.size(); j++)
				{
					if (((String) uncList.get(j)).equals(uncBuf.toString()))
					{
						add = false;
						break;
					}
				}

				if (add)
				{
					uncList.add(uncBuf.toString());
				}
			}
		}

		return uncList;
	}

	// accessors used by the run's listener
	static final BackupMonitor getMonitor(BackupSetCmd cmd)
	{
		return cmd.progressLog;
	}

	static final AppContext getContext(BackupSetCmd cmd)
	{
		return cmd.context;
	}

	static final BackupSet getBackupSet(BackupSetCmd cmd)
	{
		return cmd.backupSet;
	}

	static final String getSessionId(BackupSetCmd cmd)
	{
		return cmd.sessionId;
	}

	static final PausableTimer getPollTimer(BackupSetCmd cmd)
	{
		return cmd.pollTimer;
	}

	static final PausableTimer getRetryTimer(BackupSetCmd cmd)
	{
		return cmd.retryTimer;
	}

	static final RequestGenerator getJobRunner(BackupSetCmd cmd)
	{
		return cmd.jobRunner;
	}

	static final boolean isCancelled(BackupSetCmd cmd)
	{
		return cmd.cancelled;
	}

	static final boolean isCompleted(BackupSetCmd cmd)
	{
		return cmd.completed;
	}

	static final RemoteFileTree getRemoteTree(BackupSetCmd cmd)
	{
		return cmd.remoteTree;
	}

	static final Counter getClientInfo(BackupSetCmd cmd)
	{
		return cmd.clientInfo;
	}

	/**
	 * Returns the value just assigned; setting true makes each step stop at its next cancel check.
	 */
	static final boolean setCancelled(BackupSetCmd cmd, boolean cancelled)
	{
		return cmd.cancelled = cancelled;
	}
}
