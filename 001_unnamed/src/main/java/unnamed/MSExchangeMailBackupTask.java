/*
 * Runs the scheduled backup of one backup set's mailboxes, either to a local destination only or
 * to the backup server with an optional local copy. run calls runBackup, which lists the mailboxes
 * of every backup set to check the profile's mailbox quota, then reads the local mailboxes through
 * the MAPI backup manager into a mail tree. In server mode a separate thread builds the remote
 * file tree, which is joined before writeIndex compares the two trees; runDispatcher then runs the
 * mail backup and the dispatcher side by side. Helper threads and listeners read and set this
 * task's state, above all the interrupted flag, through the static accessors at the end of the
 * class. Every phase returns early once that flag is set.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MAPINodes$MAPINode;
import com.ixdaria.afc.microsoft.MAPINodes$MAPIUserNode;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExMessageExpt$ExchangeNotInstalled;
import com.ixdaria.afc.microsoft.MSExMessageExpt$UnableToLoadLibrary;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;
import com.ixdaria.obc.core.bset.file.ShadowExpt;
import lombok.SneakyThrows;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Backup task for the Exchange mailboxes of one backup set. Reads the local mailboxes through MAPI,
 * compares them with the remote file tree, dispatches the changes to the backup server and, when
 * enabled, copies the messages to a local destination.
 */
public class MSExchangeMailBackupTask extends BackupTask2 {
	/**
	 * Passed as the verbose argument to FileUtil.zip and FileUtil.copy when mails are copied
	 * locally.
	 */
	private static final boolean VERBOSE = AppConfig.VERBOSE;

	/**
	 * Started only when no recent "running" record is found, and a Thread can be started once, so
	 * runBackup can start it only once per task instance.
	 */
	private Thread watchdogThread = new MailWatchdogThread(this);

	/**
	 * Added to the backup set event in the constructor and removed in run's finally block.
	 */
	private EventListener eventListener = new TaskLogListener(this);

	private ObcRes res = AppContext.getObcRes();

	/**
	 * Relative to appDir; on a system whose separator is "/" this gives "ipc/BackupSet", under
	 * which each backup set id has its own record folder.
	 */
	private static final String IPC_BACKUP_SET_DIR = new StringBuffer().append("ipc").append(File.separator).append("BackupSet")
            .toString();

	/**
	 * True from startSession, which the constructor calls, until endSession in run's finally
	 * block; read through isSessionActive and isRunning.
	 */
	private boolean sessionActive = false;

	/**
	 * Reset to false at the start of runBackup and set by other threads through setInterrupted or
	 * setCancelled; every phase method and both copy loops check it before doing work.
	 */
	private boolean interrupted = false;

	/**
	 * Set in runBackup's finally block before the completion report is sent; read through
	 * isFinished.
	 */
	private boolean finished = false;

	private PausableTimer timer = new PausableTimer();

	private PausableTimer auxTimer = new PausableTimer();

	/**
	 * The same one-capacity queue is given to both the mail backup and the dispatcher, so it is
	 * the hand-off point between the two threads started in runDispatcher.
	 */
	private WaitableSlot slot = new BoundedBlockingQueue(1);

	/**
	 * Created only by startRemoteTree, so it stays null in local-only mode and when the mailbox
	 * quota is exceeded; released in runBackup's finally block when set.
	 */
	private RemoteFileTree remoteTree;

	/**
	 * Replaced by the tree that buildTree returns; cleaned up in runBackup's finally block when
	 * not null.
	 */
	private ConfigItem mailTree;

	private BackupSet backupSet;

	private BackupSetEvent backupSetEvent;

	/**
	 * Its nextValue is taken for both the start log request and the end request, and the same
	 * counter is given to the mail backup.
	 */
	private Counter counter;

	private MailBackupTask mailBackupTask;

	private String jobId;

	private BackupMonitor backupMonitor;

	/**
	 * Stays null unless startRemoteTree reached the point of starting it, which is why the join in
	 * runBackup is guarded.
	 */
	private Thread remoteTreeThread;

	private MapiMailBackup mailBackup;

	private Dispatcher dispatcher;

	private AppContext context;

	private File tempFile;

	private long deadline;

	private File appDir;

	private FileTreeLocalBackup localCopyTree;

	private ChangeFileGenerator localCopyChanges;

	/**
	 * Null until runBackup obtains it after logStart; readMailFiles and copyMailsToLocal both
	 * depend on it having been set.
	 */
	private MAPIExMessageBackupManager backupManager;

	// User name to display name of mailboxes that belong to other backup sets
	private HashMap otherMailboxes;

	// User name to display name of the mailboxes of all backup sets
	private HashMap allMailboxes;

	/**
	 * Never changed in this class, so the local copy change generator is always built with false.
	 */
	private boolean localCopyOption = false;

	// Number of MAPI session restarts while copying mails to the local destination
	private int sessionRestartCount = 0;

	/**
	 * Record stores for the mail, remote and local copy trees are all created in this directory.
	 */
	private File workingDir;

    /**
     * Same as the full constructor with incremental set to false.
     */
    public MSExchangeMailBackupTask(AppContext appCtx, String sourceName, String jobId, BackupSetEvent logListener) throws BackupException3 {
        this(appCtx, sourceName, jobId, logListener, false);
    }

    public MSExchangeMailBackupTask(AppContext appCtx, String sourceName, String jobId, BackupSetEvent logListener, boolean incremental) throws BackupException3 {
        super(logListener);
        this.context = appCtx;
        this.backupSet = appCtx.getProfile().findSourceById(sourceName);
        this.jobId = jobId;
        this.backupSetEvent = logListener;
        // Removed in runBackup's finally block if it exists at the end of the backup.
        this.tempFile = getTempFile(appCtx, this.backupSet, jobId);
        this.appDir = appCtx.getAppDir();
        this.counter = new Counter();
        this.mailBackupTask = new MailBackupTask(this.backupSet, logListener, incremental);
        this.mailBackup = new MapiMailBackup(this.mailBackupTask, logListener, this.backupSet, jobId, this.slot, this.counter, appCtx);
        this.dispatcher = new Dispatcher(logListener, this.slot);
        this.backupSetEvent.addListener(this.eventListener);
        // The session and its backup monitor start at construction, before run, and are ended only
        // by run's finally block.
        startSession();
        this.otherMailboxes = new HashMap();
        this.allMailboxes = new HashMap();
        this.workingDir = this.backupSet.getTempDir();
        // Falls back to the backup set's IPC directory when its temporary directory cannot be
        // written to.
        if (!this.backupSet.isWritable(this.workingDir)) {
            this.workingDir = this.backupSet.getIpcDir();
        }
    }

    /**
     * Errors from runBackup are logged through the event rather than thrown, and the finally block
     * removes the listener and ends the session whether or not runBackup failed.
     */
    public final void run() {
        try {
            runBackup();
        } catch (Exception e) {
            this.backupSetEvent.fireLogErrorEvent(e);
            // The finally block still runs after this return.
            return;
        } finally {
            this.backupSetEvent.removeListener(this.eventListener);
            endSession();
        }

    }

    /**
     * Runs the Exchange mailbox backup of this backup set: either to the local destination only, or
     * to the backup server with an optional local copy.
     */
    @SneakyThrows
    public final void runBackup() {
        String completingMessage = null;
        String taskPath = null;
        this.interrupted = false;
        enableBackupPrivilegeIfNeeded(this.backupSet);
        // Priority 1 is Thread.MIN_PRIORITY, so the whole backup runs on a lowest-priority thread.
        Thread.currentThread().setPriority(1);
        this.deadline = System.currentTimeMillis() + 1000L;
        try {
            // Gives a label of the form "<id> (<version>)" for the start message.
            taskPath = AppConfig.id + " (" + AppConfig.getVersion() + ")";
            completingMessage = this.res.getMessage("BS_START", taskPath, Constants.START_DETAIL);
            this.backupSetEvent.fireLogInfoEvent(completingMessage);
            this.backupSetEvent.fireLogServerInfoEvent(completingMessage);
            // A recently modified "running" file means another backup of this set is still running
            File ipcDir = new File(this.appDir, IPC_BACKUP_SET_DIR);
            File backupSetRecordDir = new File(ipcDir, this.backupSet.getBackupSetId());
            File statusFile = new File(backupSetRecordDir, "running");
            // The record counts as live only when modified within the last 300000 ms, five
            // minutes: a file touched two minutes ago stops this run with BS_STILL_RUNNING, while
            // one touched six minutes ago is treated as stale and the backup goes on.
            if ((statusFile.exists()) && (statusFile.lastModified() > System.currentTimeMillis() - 300000L)) {
                new PausableTimer().sleep(1000L);
                this.backupSetEvent.fireInterruptedByRunning("BS_STILL_RUNNING");
            } else {
                // Only this branch starts the watchdog and logs the start to the server, but the
                // finally block below still reports completion in both branches.
                this.watchdogThread.start();
                logStart();
                // Must be set before readMailFiles, because the mail tree is built with this
                // manager.
                this.backupManager = MAPIManagerFactory.getExchangeBackupManager();
                this.mailBackup.setBackupManager(this.backupManager);

                // Pre commands run before the mailboxes are listed; the matching post commands are
                // in the inner finally block.
                runPreCommands(this.backupSet.getHistoryList());

                // Collect the MAPI user mailboxes of all backup sets, keyed by the last segment of the node path
                ArrayList sources = this.context.getProfile().getSources();
                // Each loop tolerates a null list, and a backup set without MAPI users adds
                // nothing.
                for (int si = 0; sources != null && si < sources.size(); si++) {
                    BackupSet source = (BackupSet) sources.get(si);
                    ArrayList userNodes = source.listMapiUsers();
                    for (int uj = 0; userNodes != null && uj < userNodes.size(); uj++) {
                        MAPINodes$MAPINode node = (MAPINodes$MAPINode) userNodes.get(uj);
                        if (node instanceof MAPINodes$MAPIUserNode) {
                            // The last path segment becomes the key, so a node path ending in
                            // "/user1" is stored under "user1"; a user name that appears again
                            // overwrites the earlier display name, and each distinct name is
                            // counted once.
                            String userName = new File(node.getPath()).getName();
                            // Mailboxes of this backup set are counted only in allMailboxes, so
                            // otherMailboxes holds only those of other sets.
                            if ((this.backupSet.equals(source))) {
                                this.allMailboxes.put(userName, node.getDisplayName());
                            } else {
                                this.otherMailboxes.put(userName, node.getDisplayName());
                                this.allMailboxes.put(userName, node.getDisplayName());
                            }

                        }
                    }
                }
                // Mailboxes left within the profile's quota; negative when the quota is exceeded
                int mailboxSlotLimit = this.context.getProfile().getQueueIndex() - this.allMailboxes.size();

                try {
                    //Backup to local destination instead of backup server
                    if (this.backupSet.getTransferSettings().isLocalCopyEnabled()
                            && this.backupSet.getTransferSettings().isSkipOffsiteBackup()) {
                        String destpath = new File(this.backupSet.getTransferSettings().getDestinationPath(), this.backupSet.getBackupSetId()).getAbsolutePath();
                        File destFilePath = new File(destpath);

                        // The configured destination itself must already exist; only the per-set
                        // folder below it is created here.
                        if (!(BackupSetStatus.pathExists(this.backupSet.getTransferSettings().getDestinationPath()))) {
                            String errorMsg = this.res.getMessage("BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST", this.backupSet.getTransferSettings().getDestinationPath());
                            this.backupSetEvent.fireLogErrorEvent(errorMsg);
                        } else if (!(!(FileUtil.isDirectory(destFilePath)) && !(FileUtil.mkdirs(destFilePath)))) {
                            File desPath = new File(this.backupSet.getTransferSettings().getDestinationPath());
                            DebugLog.log("uploadMsExMessage", "Skip offsite backup");
                            // The mail tree is read first because processLocalCopy compares the
                            // local copy tree against it.
                            readMailFiles();
                            readLocalCopyFiles();
                            processLocalCopy();
                        } else {
                            String errorMsg = this.res.getMessage("BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST", destpath);
                            this.backupSetEvent.fireLogErrorEvent(errorMsg);
                        }
                    } else {
                        DebugLog.log("uploadMsExMessage", "With offsite backup");

                        // Over quota, the mailboxes are still read when local copy is enabled so
                        // the local copy can proceed, but no remote tree is built and nothing is
                        // dispatched.
                        if (mailboxSlotLimit < 0) {
                            this.backupSetEvent.fireLogErrorEvent(this.res.getMessage("BS_PROCESS_MAILBOX_QUOTA_EXCEEDED", this.backupSet.getName()));
                            if (this.backupSet.getTransferSettings().isLocalCopyEnabled()) {
                                readMailFiles();
                            }
                        } else {
                            // build remote tree and read local mail
                            startRemoteTree();
                            readMailFiles();
                        }

                        if (this.backupSet.getTransferSettings().isLocalCopyEnabled()) {
                            DebugLog.log("uploadMsExMessage", "Local Copy Enable");

                            String destpath = new File(this.backupSet.getTransferSettings().getDestinationPath(), this.backupSet.getBackupSetId()).getAbsolutePath();
                            File destFilePath = new File(destpath);

                            if (!(BackupSetStatus.pathExists(this.backupSet.getTransferSettings().getDestinationPath()))) {
                                String errorMsg = this.res.getMessage("BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST", this.backupSet.getTransferSettings().getDestinationPath());
                                this.backupSetEvent.fireLogErrorEvent(errorMsg);
                            } else if (!(!(FileUtil.isDirectory(destFilePath)) && !(FileUtil.mkdirs(destFilePath)))) {
                                File desPath = new File(this.backupSet.getTransferSettings().getDestinationPath());
                                readLocalCopyFiles();
                                processLocalCopy();
                            } else {
                                String errorMsg = this.res.getMessage("BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST", destpath);
                                this.backupSetEvent.fireLogErrorEvent(errorMsg);
                            }
                        }

                        // the remote tree must be complete before the change file is written
                        if (this.remoteTreeThread != null) {
                            this.remoteTreeThread.join();
                        }

                        // Same quota condition as above, so writeIndex only runs when both the
                        // remote tree and the mail tree were started.
                        if (mailboxSlotLimit >= 0) {
                            try {
                                // Lists are opened before the mailbox state is set and closed in
                                // the finally block, even when writeIndex or the dispatcher
                                // throws.
                                this.mailBackupTask.openLists();
                                this.mailBackupTask.setMailboxState(this.otherMailboxes, this.allMailboxes, mailboxSlotLimit);
                                writeIndex();

                                // transfer backup files to remote backup server
                                runDispatcher();
                            } finally {
                                this.mailBackupTask.closeLists();
                            }
                        }
                    }
                } catch (Exception asErr) {
                    // The exception message is used as the resource key for the logged text.
                    this.backupSetEvent.fireLogErrorEvent(this.res.getMessage(asErr.getMessage()));
                } finally {
                    // Post commands run whether the inner block succeeds or fails, but not if the
                    // pre commands or the mailbox listing throw, since those come before this try.
                    runPostCommands(this.backupSet.getTempList());
                }
            }
        } catch (Exception e) {
            this.backupSetEvent.fireLogErrorEvent(this.res.getMessage(e.getMessage()));
        } finally {
            this.finished = true;
            // Runs after finished is set, in every outcome, including the still-running branch.
            reportCompletion();
            // The mail backup's status string is used as a resource key for the completion
            // message.
            completingMessage = this.res.getMessage(this.mailBackup.getStatus());
            this.backupSetEvent.fireCompletedEvent(completingMessage);
            if (this.mailTree != null) {
                this.mailTree.cleanup();
            }
            if (this.remoteTree != null) {
                this.remoteTree.release();
            }
            if (this.tempFile.exists()) {
                FileUtil.delete(this.tempFile);
            }
        }
    }

    /**
     * Opens the remote file tree and starts building it in a separate thread.
     */
    private final void startRemoteTree() throws EOFException, BackupException3 {
        // The remote tree's record store lives in the working directory chosen by the constructor.
        RecordStore remoteTreeStore = RemoteFileTree.createStore(this.workingDir);
        this.remoteTree = new RemoteFileTree(remoteTreeStore, "ROOT", this.backupSetEvent);
        // The tree is initialised before the downloader that fills it is created.
        this.remoteTree.init();
        RemoteFileDownloader3 treeBuilder = new RemoteFileDownloader3(this);
        // When interrupted here, remoteTree is set but no thread is started, so remoteTreeThread
        // stays null and runBackup skips the join.
        if (this.interrupted) {
            return;
        }
        this.remoteTreeThread = new Thread(treeBuilder, "Remote Tree Builder");
        this.remoteTreeThread.start();
    }

    /**
     * Reads the local mailbox content into the local mail tree.
     *
     * @throws MSExMessageExpt
     */
    private final void readMailFiles() throws MSExMessageExpt, MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary, ShadowExpt, IOException {
        // Interrupted by user
        if (this.interrupted) {
            return;
        }
        // The mail tree's record store is opened in the working directory.
        RecordStore mailBackupTreeDbf = ConfigItem.openStore(this.workingDir);
        this.mailTree = new MAPIMailTree(mailBackupTreeDbf, this.context, this.backupManager);
        this.mailTree.initialize();
        this.backupSetEvent.fireLogInfoEvent(this.res.getMessage("BS_START_READ_LOCAL_FILES"));
        // buildTree returns the tree to keep, which replaces the freshly initialised one in the
        // field.
        this.mailTree = this.mailTree.buildTree(this.backupSet, this.backupSetEvent);
        this.backupSetEvent.fireLogInfoEvent(this.res.getMessage("BS_FINISH_READ_LOCAL_FILES"));
    }

    /**
     * Write backup change file
     */
    private final void writeIndex() throws IOException {
        // Interrupted by user
        if (this.interrupted) {
            return;
        }
        // Write change file
        this.mailBackupTask.generateChangeFile(this.remoteTree, this.mailTree);
        // The mail tree is committed and the remote tree closed only after the change file has
        // been generated from both.
        this.mailTree.commit();
        this.remoteTree.close();
        // Requests garbage collection and pending finalization after the trees are persisted; the
        // JVM may ignore these requests.
        System.gc();
        System.gc();
        System.gc();
        System.runFinalization();
    }

    /**
     * Runs the dispatcher in its own thread while the mail backup runs in the current one.
     */
    private final void runDispatcher() throws InterruptedException {
        // Interrupted by user
        if (this.interrupted) {
            return;
        }
        // The dispatcher runs in its own named thread and shares the one-capacity slot with the
        // mail backup.
        Thread downloadThread = new Thread(this.dispatcher, "MSExchangeMail BackupSet Dispatcher: '" + this.backupSet.getName() + "'");
        downloadThread.start();
        // Waits half a second after starting the dispatcher before the mail backup begins on the
        // current thread.
        Thread.sleep(500L);
        this.mailBackup.run();
        // Returns only after the dispatcher thread ends, after the mail backup's own run has
        // returned.
        downloadThread.join();
    }

    /**
     * Starts the backup session and its backup monitor.
     */
    private final void startSession() {
        this.sessionActive = true;
        // backup monitor
        this.backupMonitor = new BackupMonitor(this.backupSet.getBackupSetId(), this.jobId, this.context);
        // The monitor is keyed by the backup set id and job id.
        this.backupMonitor.start();
    }

    /**
     * Ends the backup session and stops its backup monitor.
     */
    private final void endSession() {
        this.sessionActive = false;
        // Guarded because endSession is called from run's finally block whatever happened before.
        if (this.backupMonitor != null) {
            this.backupMonitor.stop();
        }
    }

    /**
     * Report completion of backup to server.
     */
    private final void reportCompletion() {
        Profile schedule = this.context.getProfile();
        String profileName = schedule.getName();
        String profileDescription = schedule.getDescription();
        String summary = this.mailBackup.getStatus();
        String backupSetId = this.backupSet.getBackupSetId();

        try {
            // The request carries the profile name and description, the backup set id, the job id,
            // the next counter value and the mail backup's status as its summary.
            EndBackupRequest request = new EndBackupRequest(profileName, profileDescription, backupSetId, this.jobId, this.counter.nextValue(), summary, this.context);
            request.send(this.backupSetEvent);
            // The last run time is stored and the config saved only when sending the request did
            // not throw.
            this.backupSet.setLastRunTime(System.currentTimeMillis());
            saveConfigFile(this.context);
        } catch (Exception e) {
            String errorMessage = new StringBuffer().append("[UploadMSExchangeMailCmd.doEndBackup]: Error logging end to server. Exception = '").append(e.getMessage()).append("'").toString();
            // Errors are logged and not rethrown, so runBackup's finally block goes on with its
            // cleanup.
            this.backupSetEvent.fireLogErrorEvent(e);
        }
    }

    private final void logStart() {
        // Skipped when interrupted; otherwise the start of this job is logged on the server with
        // the config's id and password.
        if (!(this.interrupted)) {
            try {
                PropertyConfigFile config = this.context.getPropertyConfig();
                String propId = config.getId();
                String propRouting = config.getPassword();
                StartBackupLog2 request = new StartBackupLog2(propId, propRouting, this.backupSet.getBackupSetId(), this.jobId, this.counter.nextValue(), this.context);
                InputStream stream = request.openStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                // Only the first line of the reply is read; anything other than exactly
                // "<Reply><OK/></Reply>", including null at end of stream, is turned into an
                // exception with that text.
                String reply = reader.readLine();
                if (!("<Reply><OK/></Reply>".equals(reply))) {
                    throw new Exception(reply);
                }
            } catch (Exception e) {
                String errLabel = this.res.getMessage("BS_LOG_START_ERROR", e.getMessage());
                // The failure is reported as an interruption event rather than thrown, so
                // runBackup goes on and its later phases check the interrupted flag.
                this.backupSetEvent.fireInterruptedBySystemEvent(errLabel);
            }
        }
    }


    /**
     * Reads the files already present at the local copy destination into the local copy tree.
     */
    private final void readLocalCopyFiles() throws IOException {
        // Interrupted by user
        if (this.interrupted) {
            return;
        }

        // The start of the local copy is logged both locally and to the server.
        this.backupSetEvent.fireLogInfoEvent(this.res.getMessage("BS_EXTRA_LOCAL_BEGIN"));
        this.backupSetEvent.fireLogServerInfoEvent(this.res.getMessage("BS_EXTRA_LOCAL_BEGIN"));

        // The local copy tree's record store is opened in the working directory.
        RecordStore localCopyTreeDbf = FileTreeLocalBackup.openStore(this.workingDir);
        this.localCopyTree = new FileTreeLocalBackup(localCopyTreeDbf);
        this.localCopyTree.initialize();
        this.backupSetEvent.fireLogInfoEvent(this.res.getMessage("BS_EXTRA_LOCAL_START_READING_FILES"));
        // The built tree replaces the initialised one; the cast assumes buildLocalTree returns a
        // FileTreeLocalBackup.
        this.localCopyTree = (FileTreeLocalBackup) this.localCopyTree.buildLocalTree(this.backupSet, this.backupSetEvent, this.context);
        this.backupSetEvent.fireLogInfoEvent(this.res.getMessage("BS_EXTRA_LOCAL_FINISH_READING_FILES"));
    }

    /**
     * Replicate the new files and directories to local destination path.
     * Delete the deleted files and empty directories.
     */
    private final void processLocalCopy() throws IOException {
        // Interrupted by user
        if (this.interrupted) {
            return;
        }

        // A change generator dedicated to the local copy, built with localCopyOption, which is
        // always false here.
        this.localCopyChanges = new MAPIMailBackupTask(this.backupSet, this.backupSetEvent, this.localCopyOption);
        this.localCopyChanges.openLists();
        try {
            // Compares the files already at the destination with the mail tree, so readMailFiles
            // must have run first.
            this.localCopyChanges.prepareChangeFile(this.localCopyTree, this.mailTree);
            // The local copy tree is committed before any mail is copied.
            this.localCopyTree.commit();
            System.gc();
            System.gc();
            System.gc();
            System.runFinalization();
            copyMailsToLocal();
            this.backupSetEvent.fireLogInfoEvent(this.res.getMessage("BS_EXTRA_LOCAL_END"));
            this.backupSetEvent.fireLogServerInfoEvent(this.res.getMessage("BS_EXTRA_LOCAL_END"));
        } finally {
            // Lists are closed even when the copy throws.
            this.localCopyChanges.closeLists();
        }
    }

    /**
     * Lets the Exception thrown after repeated session restarts leave this method without being
     * declared.
     */
    @SneakyThrows
    private final void copyMailsToLocal() {
        // The per-set folder, the destination path followed by the backup set id, which runBackup
        // has checked or created.
        String destPath = new File(this.backupSet.getTransferSettings().getDestinationPath(), this.backupSet.getBackupSetId()).getAbsolutePath();
        boolean zippMode = this.backupSet.getTransferSettings().isZipEnabled();
        BackupFileInfo file;
        Iterator newFiles = this.localCopyChanges.getNewFiles();
        while (newFiles.hasNext()) {
            // Checked before each file; an interruption here also skips the whole deletion pass
            // below.
            if ((this.interrupted)) {
                return;
            }

            // Copy mails to local
            file = (BackupFileInfo) newFiles.next();
            // Only message entries are copied; directory entries are skipped.
            if (file.isDirectory()) {
                continue;
            }

            // The comment, description and password fields of each entry carry the file id, the
            // message subject and the entry id.
            String fileId = file.getComment();
            String subject = file.getDescription();
            String entryId = file.getPassword();
            File remoteFile = new File(fileId);

            File sourceFile;
            try {
                // The manager writes the message to a file named after the current time, such as
                // "1000.msg" when the clock reads 1000 ms.
                sourceFile = this.backupManager
                        .getMailLocalCopyFile(destPath,
                                remoteFile.getParent(),
                                subject, Long.toString(System.currentTimeMillis()) + ".msg");
            } catch (MSExMessageExpt expt) {
                // Restart the MAPI session and retry; after three restarts the copy fails
                if ((this.sessionRestartCount >= 3)) {
                    this.sessionRestartCount = 0;
                    throw new Exception(expt.getMessage());
                }
                DebugLog.log("Mail LocalCopy", "Restart MAPI Session");
                this.backupManager.refreshSession();
                this.sessionRestartCount++;
                sourceFile = this.backupManager
                        .getMailLocalCopyFile(destPath,
                                remoteFile.getParent(),
                                subject, Long.toString(System.currentTimeMillis()) + ".msg");
            }
            // Any successful fetch resets the count, so only consecutive restarts are counted.
            this.sessionRestartCount = 0;

            // The target folder is the parent's display path translated under the per-set folder.
            String targetPath = MAPIExMessageBackupManager.translatePath(destPath, MAPINodes.getDisplayPath(remoteFile.getParent()));
            String toPath = new StringBuffer().append(targetPath).append(File.separator).append(remoteFile.getName()).toString();
            DebugLog.log("uploadMsExMessage to local:to path", "sBackupFilePath");
            try {
                if (zippMode) {
                    // In zip mode the target name gains ".zip", so a message named "X" is stored
                    // as "X.zip", which the deletion pass looks for first.
                    toPath = new StringBuffer().append(toPath).append(".zip").toString();
                    String logMsg = this.res.getMessage("BS_EXTRA_LOCAL_NEW_FILE_PROCESS", MAPINodes.getDisplayPath(fileId, entryId), toPath);
                    this.backupSetEvent.fireLogInfoEvent(logMsg);
                    // The zip entry is named after the temporary message file.
                    FileUtil.zip(sourceFile.getAbsolutePath(), toPath, sourceFile.getName(), VERBOSE);
                    long lastModified = file.getLastModified();
                    // The message's time is applied only when positive; otherwise the copy keeps
                    // the time it was written.
                    if (lastModified > 0L) {
                        new File(toPath).setLastModified(lastModified);
                    }
                } else {
                    String logMsg = this.res.getMessage("BS_EXTRA_LOCAL_NEW_FILE_PROCESS", MAPINodes.getDisplayPath(fileId, entryId), toPath);
                    this.backupSetEvent.fireLogInfoEvent(logMsg);
                    FileUtil.copy(sourceFile, new File(toPath), VERBOSE);
                    long lastModified = file.getLastModified();
                    if (lastModified > 0L) {
                        new File(toPath).setLastModified(lastModified);
                    }
                }
                //If the file not exist after copy
                if (!(new File(toPath).exists())) {
                    this.backupSetEvent.fireLogWarnEvent("Cannot create");
                }
                // Remove the temporary message file
                if ((sourceFile.exists())) {
                    sourceFile.delete();
                }

            } catch (IOException e) {
                String errorMsg = this.res.getMessage("BS_EXTRA_LOCAL_PROCESS_NEW_FILE_ERROR",
                        MAPINodes.getDisplayPath(fileId, entryId),
                        toPath, e.getMessage());
                this.backupSetEvent.fireLogErrorEvent(errorMsg);
            }
        }
        // Remove the local copies of deleted mails, zipped or not
        Iterator deletedFiles = this.localCopyChanges.getDeletedFiles();
        while (deletedFiles.hasNext()) {
            if ((this.interrupted)) {
                return;
            }

            // Each deleted entry's comment holds the file id that is mapped to its path under the
            // per-set folder.
            String fileId = ((BackupFileInfo) deletedFiles.next()).getComment();
            String localCopyFileName = FileTreeLocalBackup.toLocalPath(destPath, fileId);
            try {
                // The zipped copy is tried first, then the plain one; if neither can be deleted
                // nothing is logged.
                if ((new File(new StringBuffer().append(localCopyFileName).append(".zip").toString()).delete())) {
                    String logMsg = this.res.getMessage("BS_EXTRA_LOCAL_DELETED_FILE_PROCESS", new StringBuffer().append(localCopyFileName).append(".zip").toString());
                    this.backupSetEvent.fireLogInfoEvent(logMsg);
                    // Empty parent folders are pruned only after a delete succeeds.
                    FileUtil.removeEmptyParents(localCopyFileName);
                } else if ((new File(localCopyFileName).delete())) {
                    String logMsg = this.res.getMessage("BS_EXTRA_LOCAL_DELETED_FILE_PROCESS", localCopyFileName);
                    this.backupSetEvent.fireLogInfoEvent(logMsg);
                    FileUtil.removeEmptyParents(localCopyFileName);
                }
            } catch (Exception e) {
                // An error is logged for this file only and the loop moves on.
                String errorMsg = this.res.getMessage("BS_EXTRA_LOCAL_PROCESS_DELETED_FILE_ERROR", localCopyFileName, e.getMessage());
                this.backupSetEvent.fireLogErrorEvent(errorMsg);
            }
        }
    }

    // Accessors used by the helper threads and listeners of this task

    static final BackupSet getBackupSet(MSExchangeMailBackupTask task) {
        return task.backupSet;
    }

    static final BackupSetEvent getBackupSetEvent(MSExchangeMailBackupTask task) {
        return task.backupSetEvent;
    }

    static final boolean isInterrupted(MSExchangeMailBackupTask task) {
        return task.interrupted;
    }

    static final PausableTimer getTimer(MSExchangeMailBackupTask task) {
        return task.timer;
    }

    static final boolean isFinished(MSExchangeMailBackupTask task) {
        return task.finished;
    }

    static final boolean isSessionActive(MSExchangeMailBackupTask task) {
        return task.sessionActive;
    }

    static final BackupMonitor getBackupMonitor(MSExchangeMailBackupTask task) {
        return task.backupMonitor;
    }

    static final MapiMailBackup getMailBackup(MSExchangeMailBackupTask task) {
        return task.mailBackup;
    }

    static final AppContext getContext(MSExchangeMailBackupTask task) {
        return task.context;
    }

    static final String getJobId(MSExchangeMailBackupTask task) {
        return task.jobId;
    }

    static final PausableTimer getAuxTimer(MSExchangeMailBackupTask task) {
        return task.auxTimer;
    }

    static final ObcRes getRes(MSExchangeMailBackupTask task) {
        return task.res;
    }

    /**
     * Sets the flag that every phase of this task checks and returns the value passed in.
     */
    static final boolean setInterrupted(MSExchangeMailBackupTask task, boolean interrupted) {
        task.interrupted = interrupted;
        return interrupted;
    }

    static final Counter getCounter(MSExchangeMailBackupTask task) {
        return task.counter;
    }

    /**
     * Null until startRemoteTree has run.
     */
    static final RemoteFileTree getRemoteTree(MSExchangeMailBackupTask task) {
        return task.remoteTree;
    }

    // The names the log listener uses for the same accessors
    static final boolean isRunning(MSExchangeMailBackupTask task) { return isSessionActive(task); }
    static final BackupMonitor getSessionRecord(MSExchangeMailBackupTask task) { return getBackupMonitor(task); }
    static final BackupSetEvent getEvent(MSExchangeMailBackupTask task) { return getBackupSetEvent(task); }
    /**
     * Returns the mail backup, not the Dispatcher field.
     */
    static final MapiMailBackup getDispatcher(MSExchangeMailBackupTask task) { return getMailBackup(task); }
    static final String getSessionId(MSExchangeMailBackupTask task) { return getJobId(task); }
    static final PausableTimer getSleeper(MSExchangeMailBackupTask task) { return getTimer(task); }
    static final PausableTimer getPauser(MSExchangeMailBackupTask task) { return getAuxTimer(task); }
    static final ObcRes getMessages(MSExchangeMailBackupTask task) { return getRes(task); }
    /**
     * Writes the same flag as setInterrupted.
     */
    static final boolean setCancelled(MSExchangeMailBackupTask task, boolean cancelled) { return setInterrupted(task, cancelled); }
    static final boolean isCancelled(MSExchangeMailBackupTask task) { return isInterrupted(task); }
    static final BackupSet getBackupSetNode(MSExchangeMailBackupTask task) { return getBackupSet(task); }
    static final Counter getStats(MSExchangeMailBackupTask task) { return getCounter(task); }
}
