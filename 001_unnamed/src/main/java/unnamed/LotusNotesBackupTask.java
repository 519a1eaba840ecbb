/*
 * Runs one backup of a backup set through a fixed sequence of steps. The constructor wires the
 * shared pieces: a DatabaseBackup processor, a LocalBackupTask upload command and a Dispatcher
 * that share a one-slot queue, a LotusNotesBackup database command, a temp work dir and an output
 * dir. run opens a monitor and calls runBackup, which checks marker files in the work dir and
 * starts the heartbeat thread. It then builds the remote and local file trees, compares them and
 * runs the upload alongside the dispatcher, and every step returns early once interrupted is set.
 * Completion is reported and the work dir removed in a finally block.
 */
package unnamed;

import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.EventListener;

public class LotusNotesBackupTask extends BackupTask2 {
    private boolean skipRun;
    private EventListener listener;
    private BackupSet backupSet;
    private ObcRes resources5;
    private RequestGenerator uploadCommand;
    private BackupSetEvent event;
    private boolean running;
    private Dispatcher dispatcher;
    private long startTime;
    private Counter statistics;
    private File workDir;
    private DatabaseBackup backupProcessor;
    private LocalStorage databaseCommand;
    /**
     * Changed only through setInterrupted. Each step tests it on entry, so setting it mid-run
     * skips every later step.
     */
    private boolean interrupted;
    private Thread treeBuilderThread;
    private Thread heartbeatThread;
    /**
     * Capacity-one queue handed to both the upload command and the dispatcher.
     */
    private WaitableSlot timer;
    private PausableTimer sleeper;
    private PausableTimer secondarySleeper;
    private AppContext context;
    private long timestampMillis;
    private String timestamp;
    private FileTreeBuilder2 localFileTree;
    private RemoteFileTree remoteTree;
    private File outputDir;
    private String backupType;
    private BackupMonitor monitor;
    private boolean finished;

    public LotusNotesBackupTask(AppContext context, String backupSetName, String timestamp,
            String backupType, BackupSetEvent event, String storeType) throws LotusExpt,
            IOException {
        // Same as the full constructor with fileLevelBackup false.
        this(context, backupSetName, timestamp, backupType, event, storeType, false);
    }

    public LotusNotesBackupTask(AppContext context, String backupSetName, String timestamp,
            String backupType, BackupSetEvent event, String storeType, boolean fileLevelBackup)
            throws LotusExpt, IOException {
        super(event);
        // Created here but started only in runBackup, after the marker-file checks pass.
        this.heartbeatThread = new InterruptMonitor(this);
        this.listener = new ProcessLogListener(this);
        this.resources5 = AppContext.getObcRes();
        this.skipRun = false;

        this.running = false;
        this.interrupted = false;
        this.finished = false;
        this.sleeper = new PausableTimer();
        this.secondarySleeper = new PausableTimer();
        this.timer = new BoundedBlockingQueue(1);

        this.context = context;
        backupSet = context.getProfile().findSourceById(
                backupSetName);

        this.event = event;
        this.timestamp = timestamp;
        // If the timestamp does not parse to a date, the current time is used as the backup time
        // given to the database command and the local tree build.
        Date d1 = DateUtil.parseDate(timestamp, "yyyy-MM-dd-HH-mm-ss");
        this.timestampMillis = d1 == null ? System.currentTimeMillis() : d1.getTime();
        this.backupType = backupType;

        this.statistics = new Counter();
        backupProcessor = new DatabaseBackup(backupSet, event,
                backupType);

        uploadCommand = new LocalBackupTask(backupProcessor, event,
                backupSet, timestamp, this.timer, statistics, context, storeType);

        dispatcher = new Dispatcher(event, this.timer);

        // Database output goes under the destination dir in a subfolder named by the backup set
        // id, passed on as an absolute path.
        File databaseDir = new File(backupSet.getDestinationDir(), backupSet.getBackupSetId());
        String domainName = backupSet.getDomainName();
        databaseCommand = new LotusNotesBackup(databaseDir.getAbsolutePath(),
                this.timestampMillis, domainName, backupSet, event,
                context.getApplicationDir().getCanonicalPath());

        event.addListener(listener);
        workDir = getTempFile(this.context, backupSet, timestamp);

        this.skipRun = fileLevelBackup;

        // Fall back to the IPC directory when the backup set directory is not writable
        outputDir = backupSet.getBackupSetDir();
        if (!backupSet.isWritable(outputDir)) {
            outputDir = backupSet.getIpcDir();
        }
    }

    public final void run() {
        // Monitoring begins before the try, so the finally block always has a monitor to stop.
        beginMonitoring();

        try {
            runBackup();
        } catch (Exception ex) {
            // Any exception from runBackup is logged through the event instead of escaping the
            // thread, and the listener is removed either way.
            event.fireLogErrorEvent(ex);
        } finally {
            event.removeListener(listener);
            endMonitoring();
        }

    }

    private final void runBackup() {
        enableBackupPrivilegeIfNeeded(backupSet);

        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        startTime = System.currentTimeMillis() + 1000L;
        boolean stillRunning = false;

        try {
            if (interrupted) {
                event.fireInterruptedByUserEvent("");
                return;
            }

            // Check if running file exists
            File running = new File(workDir, "running");
            boolean b = false;

            // A missing marker file counts as not running; an existing one counts as running when
            // hasUploadFlag says so.
            if (running.exists()) {
                b = hasUploadFlag(running);
            }
            if (b) {
                // A marker last modified 300000 ms ago or earlier is stale and the run goes on. A
                // fresher one ends the run after a one-second pause; stillRunning then keeps the
                // finally block from reporting completion and from deleting the work dir with its
                // marker.
                if (running.lastModified() <= System.currentTimeMillis() - 300000L) {
                    // Running file lifespan exceeds 5 minutes
                } else {
                    new PausableTimer().sleep(1000L);
                    event.fireInterruptedByRunning("BS_STILL_RUNNING");
                    stillRunning = true;
                    return;
                }
            }

            // Check if error file exists
            File error = new File(workDir, "error");

            // Check if warning file exists
            File warning = new File(workDir, "warning");
            if (warning.exists()) {
                // Set status to Completed with Warning
                uploadCommand.status = "BS_STOP_SUCCESS_WITH_WARNING";
            }

            // Error is checked after warning, so when both files exist the error status wins.
            if (error.exists()) {
                // Set status to Completed with Errors
                uploadCommand.status = "BS_STOP_SUCCESS_WITH_ERROR";
            }

            // Started only after the early returns above, so a run that stops at the marker check
            // never starts it.
            heartbeatThread.start();

            // An exception in any step skips the remaining steps and logs only its message. The
            // processor is closed whether or not open was reached.
            try {
                startDatabaseBackup();
                runTreeBuild();
                backupProcessor.open();
                finishProcessing();
                runDispatcher();
            } catch (Exception ex) {
                event.fireLogErrorEvent(ex.getMessage());
            } finally {
                backupProcessor.close();
            }
        } finally {
            // Set before the report is sent, so readers of isFinished see the end at once.
            finished = true;
            // Completion is reported to the server only for a run that got past the marker check,
            // but the completed event fires every time, with the status key turned into text
            // through the resources.
            if (!stillRunning) reportCompletion();
            String statusMessage = resources5.getMessage(uploadCommand.getStatus());
            event.fireCompletedEvent(statusMessage);

            // release resources
            if (localFileTree != null) {
                localFileTree.release();
            }

            if (remoteTree != null) {
                remoteTree.release();
            }

            // A run stopped by a live marker keeps the work dir.
            if (!stillRunning && workDir.exists()) {
                FileUtil.deleteDir(workDir);
            }
        }
    }

    private final void startDatabaseBackup() {
        if (interrupted) {
            return;
        }

        // Only the DATABASE type hands the parsed timestamp to the database command.
        if (!"DATABASE".equals(backupType)) {
            // For non database backup type, we only scan for the file tree
            // changes
            return;
        }

        databaseCommand.setTimestamp(timestampMillis);
    }

    private final void runTreeBuild() throws IOException, InterruptedException {
        if (interrupted) {
            return;
        }

        // The remote tree is built on its own thread while the local tree is built on this one.
        // The join waits up to 3600000 ms (one hour) and then carries on whether or not the
        // builder is done.
        buildRemoteTree();
        buildLocalTree();
        if (treeBuilderThread != null) {
            treeBuilderThread.join(3600000L);
        }
    }

    private final void buildRemoteTree() throws EOFException, BackupException3 {
        // initialise remote file tree
        RecordStore rafStore = RemoteFileTree.createTree(outputDir);
        // The remote tree store lives in outputDir, rooted at a node named ROOT, and is flushed
        // before the builder thread starts.
        remoteTree = new RemoteFileTree(rafStore, "ROOT", event);
        remoteTree.flush();

        // build the tree
        RemoteFileDownloader7 treeBuilder = new RemoteFileDownloader7(this);
        // The interrupt is checked just before the thread is created. If it returns here,
        // treeBuilderThread stays null and the later join is skipped.
        if (interrupted) {
            return;
        }

        treeBuilderThread = new Thread(treeBuilder, "Remote Tree Builder");
        treeBuilderThread.start();
    }

    private final void buildLocalTree() throws IOException {
        if (interrupted) {
            return;
        }

        RecordStore fileStore = ConfigItem.createStore(outputDir);
        localFileTree = new FileTreeBuilder2(fileStore, context);
        localFileTree.init();

        // build
        localFileTree = localFileTree.buildTree(backupSet, event, timestampMillis);
    }

    private final void finishProcessing() throws IOException {
        if (interrupted) {
            return;
        }

        // Compares the two trees, then finishes the local one and closes the remote one.
        backupProcessor.compareTrees(remoteTree, localFileTree);
        localFileTree.finish();
        remoteTree.close();
        // Requests collection three times and runs pending finalizers, so finalize methods of
        // objects dropped so far run before the upload starts.
        System.gc();
        System.gc();
        System.gc();
        System.runFinalization();
    }

    private final void runDispatcher() throws InterruptedException {
        if (interrupted) {
            return;
        }

        Thread dispatcherThread = new Thread(dispatcher, new StringBuffer().append("Lotus Notes BackupSet Dispatcher").append(
                ": '").append(backupSet.getName()).append("'").toString());
        dispatcherThread.start();

        // The dispatcher thread gets a 500 ms head start. The upload command then runs on this
        // thread, and the join waits with no time limit for the dispatcher to end.
        Thread.sleep(500L);

        uploadCommand.run();

        dispatcherThread.join();
    }

    private final void beginMonitoring() {
        this.running = true;
        monitor = new BackupMonitor(backupSet.getBackupSetId(), this.timestamp, this.context);
    }

    private final void endMonitoring() {
        // Clears running, then stops and releases the monitor.
        this.running = false;
        if (this.monitor != null) {
            monitor.stop();
        }

        monitor.release();
    }

    private final void reportCompletion() {
        Profile user = this.context.getProfile();
        String username = user.getName();
        // The profile name and description go in the end-backup request, along with the upload
        // status and the next statistics value.
        String password = user.getDescription();
        String status = this.uploadCommand.getStatus();
        String backupSetId = this.backupSet.getBackupSetId();

        try {
            EndBackupRequest endBackupReq = new EndBackupRequest(username, password,
                    backupSetId, this.timestamp, this.statistics.nextValue(), status, this.context);
            endBackupReq.send(event);
            // Last run time and settings are saved only after the request succeeds. A failure is
            // logged to the event and not rethrown.
            this.backupSet.setLastRunTime(System.currentTimeMillis());
            saveSettings(this.context);
        } catch (Exception ex) {
            String msg = new StringBuffer().append(
                    "[UploadMSSQLCmd.doEndBackup]: Error logging end to server. Exception = '").append(
                    ex.getMessage()).append("'").toString();

            this.event.fireLogErrorEvent(ex);
        }
    }

    /**
     * Returns true when the marker's first line is exactly UPLOAD. An empty file gives a null line
     * and so false, as does an error while reading. Failing to open or close the file returns
     * true, treating the run as still live.
     */
    public final boolean hasUploadFlag(File runningFile) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(runningFile));
            try {
                return "UPLOAD".equals(reader.readLine());
            } catch (Exception ex) {
                return false;
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        } catch (IOException ex) {
            // The file cannot be read, so assume the backup is still running
            return true;
        }
    }

    /**
     * These static accessors let package code that holds a task read and change its private state,
     * such as the interrupt flag, sleepers, monitor and upload command.
     */
    static final BackupSet getBackupSet(LotusNotesBackupTask task) {
        return task.backupSet;
    }

    static final BackupSetEvent getEvent(LotusNotesBackupTask task) {
        return task.event;
    }

    static final boolean isInterrupted(LotusNotesBackupTask task) {
        return task.interrupted;
    }

    static final PausableTimer getSleeper(LotusNotesBackupTask task) {
        return task.sleeper;
    }

    static final boolean isFinished(LotusNotesBackupTask task) {
        return task.finished;
    }

    static final boolean isRunning(LotusNotesBackupTask task) {
        return task.running;
    }

    static final BackupMonitor getMonitor(LotusNotesBackupTask task) {
        return task.monitor;
    }

    static final RequestGenerator getUploadCommand(LotusNotesBackupTask task) {
        return task.uploadCommand;
    }

    static final AppContext getContext(LotusNotesBackupTask task) {
        return task.context;
    }

    static final String getTimestamp(LotusNotesBackupTask task) {
        return task.timestamp;
    }

    static final PausableTimer getSecondarySleeper(LotusNotesBackupTask task) {
        return task.secondarySleeper;
    }

    static final ObcRes getResources(LotusNotesBackupTask task) {
        return task.resources5;
    }

    static final boolean setInterrupted(LotusNotesBackupTask task, boolean interrupted) {
        // Returns the value just stored.
        task.interrupted = interrupted;
        return interrupted;
    }

    static final Counter getStatistics(LotusNotesBackupTask task) {
        return task.statistics;
    }

    static final RemoteFileTree getRemoteTree(LotusNotesBackupTask task) {
        return task.remoteTree;
    }
}
