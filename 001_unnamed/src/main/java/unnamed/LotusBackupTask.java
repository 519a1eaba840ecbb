/*
 * Runs one Lotus Domino backup of a backup set. run marks the task running and starts a
 * BackupMonitor. runBackup then checks the status directory for a recent "running" marker left by
 * an upload. If none is found, it starts a watchdog thread, builds a remote file tree on its own
 * thread and a local tree on the calling thread, compares the two through DatabaseBackup, and
 * finally runs the LocalBackupTask next to a Dispatcher thread, both given the same one-slot
 * queue. Whatever happens, the finally block marks completion, reports the end unless another run
 * was detected, fires the completed event, releases both trees and deletes the status directory.
 * Helper objects reach the task's fields through the static accessors at the bottom.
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

public class LotusBackupTask extends BackupTask2 {
	/**
	 * The watchdog is created with the task but started only after the marker checks in runBackup,
	 * so an early return never starts it.
	 */
	private Thread watchdog = new WatchdogThread(this);
	/**
	 * The listener is added to the event in the constructor and removed in run's finally block.
	 */
	private EventListener listener = new TaskLogListener3(this);
	private ObcRes resources6 = AppContext.getResources();
	private boolean running = false;
	private boolean interrupted = false;
	private boolean completed = false;
	private PausableTimer sleeper = new PausableTimer();
	private PausableTimer waitTimer = new PausableTimer();
	/**
	 * This one-slot queue is handed to both the LocalBackupTask and the Dispatcher, which links
	 * the two.
	 */
	private WaitableSlot threadLimiter = new BoundedBlockingQueue(1);
	private RemoteFileTree remoteTree;
	private FileTreeScanner localTree;
	private BackupSet backupSet;
	private BackupSetEvent event;
	private Counter statistics;
	private DatabaseBackup database;
	private String startDate;
	private long startMillis;
	private String backupType;
	private BackupMonitor statusMonitor;
	private Thread treeThread;
	private RequestGenerator backupRunner;
	private Dispatcher dispatcher;
	private LocalStorage sessionLog;
	private AppContext context;
	private long nextUpdate;
	private File statusDir;
	private boolean retry=false;
	/**
	 * Directory for the tree stores: the backup set directory, or the IPC directory when that one
	 * is not writable.
	 */
	private File treeDir;

	public LotusBackupTask(AppContext context, String backupSetName, String startDate, String backupType, BackupSetEvent event, String alternateTempDir) throws LotusExpt, IOException {
		this(context,backupSetName,startDate,backupType,event,alternateTempDir,false);
	}

	public LotusBackupTask(AppContext context, String backupSetName, String startDate, String backupType, BackupSetEvent event, String alternateTempDir, boolean retry) throws LotusExpt, IOException {
		super(event);
		this.context = context;
		this.backupSet = context.getProfile().getBackupSet(backupSetName);
		this.event = event;
		this.startDate = startDate;
		// The start date is parsed with the pattern yyyy-MM-dd-HH-mm-ss. If parsing yields null,
		// the current time is used as startMillis.
		Date startFromBackupTaskAsDate = DateUtil.parseDate(startDate,"yyyy-MM-dd-HH-mm-ss");
		this.startMillis = startFromBackupTaskAsDate==null?System.currentTimeMillis():startFromBackupTaskAsDate.getTime();
		this.backupType = backupType;
		this.statistics = new Counter();
		this.database = new DatabaseBackup(this.backupSet, event, backupType);
		this.backupRunner = new LocalBackupTask(this.database, event, this.backupSet, startDate, this.threadLimiter, this.statistics, context, alternateTempDir);
		this.dispatcher = new Dispatcher(event, this.threadLimiter);
		// This is the same destination/backupSetId folder that the local tree walk scans.
		File destinationDir = new File(this.backupSet.getDestinationDir(), this.backupSet.getBackupSetId());
		String hostname = this.backupSet.getDomainName();
		this.sessionLog = new LotusDominoBackup(destinationDir.getAbsolutePath(), this.startMillis, hostname, this.backupSet, event, context.getHomeDir().getCanonicalPath());
		event.addListener(this.listener);
		// The status directory holding the "running", "error" and "warning" markers is chosen per
		// backup set and start date.
		this.statusDir = getTempFile(context,this.backupSet,startDate);
		this.retry = retry;
		this.treeDir=this.backupSet.getBackupSetDir();
		if(!this.backupSet.isWritable(this.treeDir))
			this.treeDir=this.backupSet.getIpcDir();
	}

	/**
	 * Exceptions from runBackup are logged as error events and not rethrown. The listener is
	 * removed and the monitor stopped in every case.
	 */
	public final void run() {
		markRunning();
		try {
			runBackup();
		}
		catch (Exception e) {
			event.fireLogErrorEvent(e);
			return;
		}
		finally {
			event.removeListener(listener);
			unmarkRunning();
		}
	}

	private final void runBackup() throws Exception {
		enableBackupPrivilegeIfNeeded(backupSet);
		// The backup thread runs at the lowest priority.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		nextUpdate=System.currentTimeMillis()+ (1*1000);
		boolean stillRunning = false;
		try {
			// An interruption before the start fires the interrupted event and returns. The outer
			// finally block still reports completion and deletes the status directory.
			if (interrupted) {
				event.fireInterruptedByUserEvent("");
				return;
			}
			File runningFile = new File(this.statusDir, "running");
			boolean runningFileViaUpload = false;

			if (runningFile.exists()) {
				runningFileViaUpload = isUploadMarker(runningFile);
			}

			// An "UPLOAD" marker changed within the last 300,000 ms counts as another run in
			// progress. For example, a marker changed 2 minutes ago stops this run, while one
			// changed 6 minutes ago does not. stillRunning makes the finally block skip the end
			// report and keep the status directory.
			if (runningFileViaUpload && runningFile.lastModified() > (System.currentTimeMillis() - (1000 * 60 * 5) /*5 minutes ago*/)) {
				PausableTimer deleteOlderThan = new PausableTimer();
				deleteOlderThan.sleep(1*1000);
				event.fireInterruptedByRunning("BS_STILL_RUNNING");
				stillRunning = true;
				return;
			}

			File errorFile = new File(this.statusDir, "error");
			File warningFile = new File(this.statusDir, "warning");
			// The error file is checked after the warning file, so when both exist the status ends
			// as BS_STOP_SUCCESS_WITH_ERROR.
			if (warningFile.exists())
				this.backupRunner.status = "BS_STOP_SUCCESS_WITH_WARNING";
			if(errorFile.exists())
				this.backupRunner.status = "BS_STOP_SUCCESS_WITH_ERROR";
			this.watchdog.start();
			try {
				// The order is fixed. The trees must be built before the database opens, and they
				// are compared and closed before the dispatcher starts.
				prepareDatabaseLog();
				buildTrees();
				if ("DATABASE".equals(this.backupType))
					this.database.setDatabaseMode(true);
				this.database.open();
				releaseTrees();
				runDispatcher();
			}
			catch (Exception e) {
				this.event.fireLogErrorEvent(e.getMessage());
				return;
			}
			finally {
				this.database.close();
			}
		} finally {
			this.completed = true;
			if (!stillRunning) reportCompletion();
			// The status key from the backup runner is turned into localized text for the
			// completed event.
			String status = this.resources6.getString(this.backupRunner.getStatus());
			this.event.fireCompletedEvent(status);
			if (this.localTree != null) {
				this.localTree.deleteStore();
			}
			if (this.remoteTree != null) {
				this.remoteTree.release();
			}
			// When another run was detected, the status directory is kept so that run's marker
			// survives.
			if (!stillRunning && this.statusDir.exists()) {
				FileUtil.deleteAll(this.statusDir);
			}
		}
	}

	/**
	 * Sets the session log's timestamp to the start time, and only for the "DATABASE" backup type.
	 */
	private final void prepareDatabaseLog() {
		if (this.interrupted) {
			return;
		}
		if (!"DATABASE".equals(this.backupType)) {
			return;
		}
		this.sessionLog.setTimestamp(this.startMillis);
	}

	private final void buildTrees() throws IOException, InterruptedException {
		if (this.interrupted) {
			return;
		}
		startRemoteTree();
		startLocalTree();
		if (this.treeThread != null) {
			// The wait for the remote tree is capped at 3,600,000 ms, one hour. After that, the
			// backup goes on even if the remote build has not finished.
			this.treeThread.join(3600*1000);
		}
	}

	/**
	 * The remote tree store is created and flushed before the interruption check. This means
	 * remoteTree is non-null for the release in runBackup's finally block.
	 */
	private final void startRemoteTree() throws EOFException, BackupException3 {
		RecordStore rs = RemoteFileTree.createTree(this.treeDir);
		this.remoteTree = new RemoteFileTree(rs, "ROOT", this.event);
		this.remoteTree.flush();
		RemoteFileDownloader remoteTreeBuilder = new RemoteFileDownloader(this);
		if (this.interrupted) {
			return;
		}
		this.treeThread = new Thread(remoteTreeBuilder, "Remote Tree Builder");
		this.treeThread.start();
	}

	private final void startLocalTree() throws IOException {
		if (this.interrupted) {
			return;
		}
		RecordStore rs = ConfigItem.createStore(this.treeDir);
		this.localTree = new FileTreeScanner(rs,this.context);
		this.localTree.initStore();
		// buildFileTree returns a new root, which replaces localTree. The deleteStore call in
		// runBackup's finally block acts on that returned object.
		this.localTree = this.localTree.buildFileTree(this.backupSet, this.event, this.startMillis);
	}

	private final void releaseTrees() throws IOException {
		if (this.interrupted) {
			return;
		}
		// Both trees must be built before this comparison. They are closed right after it, and
		// garbage collection and finalization are then requested.
		this.database.compareTrees(this.remoteTree, this.localTree);
		this.localTree.closeStore();
		this.remoteTree.close();
		System.gc();
		System.gc();
		System.gc();
		System.runFinalization();
	}

	private final void runDispatcher() throws InterruptedException {
		if (this.interrupted) {
			return;
		}
		Thread dispatcherThread = new Thread(this.dispatcher, new StringBuffer().append("Lotus Domino BackupSet Dispatcher: '").append(this.backupSet.getName()).append("'").toString());
		dispatcherThread.start();
		// The dispatcher thread is started first and given 500 ms before the backup runner runs on
		// this thread. The join then waits for the dispatcher to finish.
		Thread.sleep(500L);
		this.backupRunner.run();
		dispatcherThread.join();
	}

	private final void markRunning() {
		this.running = true;

		// The monitor is keyed by backup set id and start date, and unmarkRunning stops it.
		this.statusMonitor = new BackupMonitor(this.backupSet.getBackupSetId(), this.startDate, this.context);
		this.statusMonitor.start();
	}

	private final void unmarkRunning() {
		this.running = false;
		if (this.statusMonitor != null) {
			this.statusMonitor.stop();
		}
	}

	private final void reportCompletion() {
		Profile profile = this.context.getProfile();
		String profileName = profile.getName();
		String profileDescription = profile.getDescription();
		String backupStatus = this.backupRunner.getStatus();
		String backupSetId = this.backupSet.getBackupSetId();
		try {
			// The end report carries statistics.nextValue() and the runner's status. Only after it
			// succeeds are the last run time set and the config saved.
			EndBackupSetJob doEndBackupSetJob = new EndBackupSetJob(profileName, profileDescription, backupSetId, this.startDate, this.statistics.nextValue(), backupStatus, this.context);
			doEndBackupSetJob.execute(this.event);
			this.backupSet.setLastRunTime(System.currentTimeMillis());
			saveConfigFile(this.context);
		} catch (Exception e) {
			String msg = new StringBuffer().append("[UploadLotusDominoCmd.doEndBackup]: Error logging end to server. Exception = '").append(e.getMessage()).append("'").toString();
			event.fireLogErrorEvent(e);
		}
	}

	/**
	 * Returns true only when the first line is exactly "UPLOAD". An empty file gives a null first
	 * line and so returns false.
	 */
	public final boolean isUploadMarker(File runningFile) {
		BufferedReader rd = null;
		try {
			rd = new BufferedReader(new FileReader(runningFile));
			String line = null;
			boolean uploadViaFile = false;
			try {
				line = rd.readLine();
				if("UPLOAD".equals(line))
					uploadViaFile = true;
				else uploadViaFile = false;

				return uploadViaFile;

			} catch (Exception e) {
				return false;
			}

		} catch (IOException e) {
			// a marker file that cannot be opened or closed counts as an upload marker
			return true;
		}finally{
			if(rd != null){
				try {
					rd.close();
				} catch (IOException e) {
					// A failure while closing returns true, which replaces whatever the try block
					// returned.
					return true;
				}
			}
		}
	}

	/**
	 * Static accessors give the watch thread and the log listener access to the task's state.
	 */
	static final boolean isRunning(LotusBackupTask task) {
		return task.running;
	}

	static final boolean isInterrupted(LotusBackupTask task) {
		return task.interrupted;
	}

	static final boolean isCompleted(LotusBackupTask task) {
		return task.completed;
	}

	static final PausableTimer getSleeper(LotusBackupTask task) {
		return task.sleeper;
	}

	static final PausableTimer getWaitTimer(LotusBackupTask task) {
		return task.waitTimer;
	}

	static final BackupSet getBackupSet(LotusBackupTask task) {
		return task.backupSet;
	}

	static final BackupSetEvent getEvent(LotusBackupTask task) {
		return task.event;
	}

	static final String getStartDate(LotusBackupTask task) {
		return task.startDate;
	}

	static final BackupMonitor getStatusMonitor(LotusBackupTask task) {
		return task.statusMonitor;
	}

	static final RequestGenerator getBackupRunner(LotusBackupTask task) {
		return task.backupRunner;
	}

	static final AppContext getContext(LotusBackupTask task) {
		return task.context;
	}

	static final ObcRes getResources(LotusBackupTask task) {
		return task.resources6;
	}

	/**
	 * Returns the value it stored, so the call can be used inside an expression.
	 */
	static final boolean setInterrupted(LotusBackupTask task, boolean interrupted) {
		task.interrupted = interrupted;
		return interrupted;
	}

	static final RemoteFileTree getRemoteTree(LotusBackupTask task) {
		return task.remoteTree;
	}

	static final Counter getStatistics(LotusBackupTask task) {
		return task.statistics;
	}
}
