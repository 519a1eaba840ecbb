package unnamed;

import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExMessageExpt$ExchangeNotInstalled;
import com.ixdaria.afc.microsoft.MSExMessageExpt$UnableToLoadLibrary;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;
import com.ixdaria.obc.core.bset.file.ShadowExpt;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.EventListener;

/**
 * Task for running a backup set in its own thread.
 */
public class BackupSetRunner3 extends BackupTask2
{

	/** Thread that watches for interruption of the backup. */
	private Thread monitorThread = new InterruptWatcher(this);

	/** Event listener registered on the event channel. */
	private EventListener listener = new RunnerEventListener(this);

	/** Handle to the obcres instance */
	private ObcRes res = AppContext.getObcRes();

	/** Status */
	private boolean running = false;

	/** Set when the backup is cancelled. */
	private boolean cancelled = false;

	/** Flag indicating that the backup is completed. */
	private boolean completed = false;

	/** Timers used while the backup runs. */
	private PausableTimer sleeper = new PausableTimer(), pauseLock = new PausableTimer();

	/** Throttle shared by the backup transfer and the dispatcher. */
	private WaitableSlot throttle = new BoundedBlockingQueue(1);

	/** Remote file tree. */
	private RemoteFileTree remoteTree;

	/** The upload transfer configuration. */
	private FileTreeScanner transfer;

	/** Information about the backup set being backed up. */
	private BackupSet backupSetInfo;

	/** Event channel. */
	private BackupSetEvent event;

	/** Statistics and counters observer. */
	private Counter stats;

	/** Backup session handler. */
	private ChangeFileGenerator session;

	/** The date of the current backup session. */
	private String timestamp;

	/** The start time of the current backup session as a long value. */
	private long startTime;

	/** Application type identifer */
	private String backupSetType;

	/** Progress monitor for the current backup. */
	private BackupMonitor progressNotifier;

	/** Thread used for the remote tree builder job. */
	private Thread treeBuilderThread;

	/** Current backup transfer task. */
	private RequestGenerator backupTask;

	/** Asynchronous transfer dispatcher. */
	private Dispatcher dispatcher;

	/** Application context information for the backup job. */
	private AppContext context;

	/** Deadline set when the backup starts. */
	private long deadline;

	/** Transfer temporary work directory. */
	private File workDir;

	/** Resumable backup flag, set by the constructor. */
	private boolean resumable = false;

	/** Directory in which the local tree and config records are kept. */
	private File localDir;

	/**
	 * Creates a new instance of this task using the specified owner backup set
	 * to determine its configuration parameters.
	 * 
	 * @param context
	 *            Application context
	 * @param bKey
	 *            BackupSetId
	 * @param timestamp
	 *            BackupSet time stamp
	 * @param appType
	 *            BackupSet application type
	 * @param event
	 *            Event channel
	 * @param run
	 *            Passed on to the backup transfer
	 * 
	 */
	public BackupSetRunner3(AppContext context, String bKey, String timestamp, String appType, BackupSetEvent event, String run) throws BackupException3
	{
		// The shorter form always creates a non-resumable runner.
		this(context, bKey, timestamp, appType, event, run, false); // by default resumable flag will be set to false
	}

	/**
	 * Creates a new instance of this task using the specified owner backup set
	 * to determine its configuration parameters.
	 * 
	 * @param context
	 *            Application context
	 * @param bKey
	 *            BackupSetId
	 * @param timestamp
	 *            BackupSet time stamp
	 * @param appType
	 *            BackupSet application type
	 * @param event
	 *            Event channel
	 * @param run
	 *            Passed on to the backup transfer
	 * @param resumable
	 *            Resumable backup session indicator
	 * 
	 */
	public BackupSetRunner3(AppContext context, String bKey, String timestamp, String appType, BackupSetEvent event, String run, boolean resumable) throws BackupException3
	{
		super(event);

		this.context = context;

		backupSetInfo = context.getProfile().findSourceById(bKey);
		this.event = event;
		this.timestamp = timestamp;

		Date date = DateUtil.parse(timestamp, "yyyy-MM-dd-HH-mm-ss");
		// If the timestamp does not parse with the given pattern, the start time falls back to
		// now.
		startTime = (date == null) ? System.currentTimeMillis() : date.getTime();

		backupSetType = appType;

		this.stats = new Counter();
		this.session = new DatabaseBackup(backupSetInfo, event, backupSetType);
		// The transfer and the dispatcher share one throttle slot of capacity 1.
		this.backupTask = new RequestGenerator(session, event, backupSetInfo, timestamp, throttle, stats, context, run);
		dispatcher = new Dispatcher(event, throttle);

		event.addListener(listener);
		// The work directory depends on the timestamp, so each session gets its own running, error
		// and warning markers.
		workDir = getTempFile(context, backupSetInfo, timestamp);
		this.resumable = resumable; // set the resume indicator based on the parameter passed in.
		localDir = backupSetInfo.getBackupSetDir();
		// Records go to the IPC directory when the set directory cannot be written.
		if (!backupSetInfo.isWritable(localDir)) {
			localDir = backupSetInfo.getIpcDir();
		}
	}

	/** start backup */
	public final void run()
	{
		// The monitor starts before the backup and is stopped in finally, so it ends even when
		// runBackup throws.
		startMonitor();

		try {
			runBackup();
		}
		catch (Exception e) {
			e.printStackTrace();
			event.fireLogErrorEvent(e);
		}
		finally {
			// The listener is removed whatever the outcome, so a finished runner gets no further
			// events.
			event.removeListener(listener);

			stopMonitor();
		}
	}

	/**
	 * Runs the backup session.
	 * <p>
	 * Unless the backup is cancelled or another backup is still running, this
	 * dumps the database if needed, builds the trees, runs the session and the
	 * dispatcher. It always marks the backup completed, logs the end, fires the
	 * completed event and releases the resources.
	 * </p>
	 */
	private final void runBackup()
	{
		enableBackupPrivilegeIfNeeded(backupSetInfo);

		// Run the backup at the lowest priority.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		// Deadline will not be altered later
		deadline = System.currentTimeMillis() + (1 * 1000);

		boolean otherRunning = false;

		try {
			if (cancelled) {
				/** job cancelled */
				event.fireInterruptedByUserEvent("");
				return;
			}

			// examine if a backup is already going on
			final File runningFlag = new File(workDir, "running");
			boolean pending = false;
			if (runningFlag.exists()) {
				// A marker that exists but cannot be read counts as a pending upload.
				pending = isUploadMarker(runningFlag);
			}

			// a backup whose running flag changed within the last five minutes is still going on
			if (pending && (runningFlag.lastModified() > System.currentTimeMillis() - 300000L)) {
				// wait a second before reporting
				new PausableTimer().sleep(1000L);

				otherRunning = true;
				event.fireInterruptedByRunning("BS_STILL_RUNNING");
			}
			else {
				final File errFile = new File(workDir, "error");
				final File warnFile = new File(workDir, "warning");

				/*
				 * if error or warning file exists, then change the result key
				 * reported when the backup completes.
				 */
				if (warnFile.exists()) {
					this.backupTask.status = "BS_STOP_SUCCESS_WITH_WARNING";
				}
				if (errFile.exists()) {
					this.backupTask.status = "BS_STOP_SUCCESS_WITH_ERROR";
				}

				// ==== backup core routine start here ====
				monitorThread.start();

				try {
					dumpDatabase();

					waitForTrees();

					session.openLists();

					finishTransfer();

					runDispatcher();
				}
				catch (IOException e) {
					event.fireLogWarnEvent(e.getMessage());
				}
				catch (Exception e) {
					event.fireLogErrorEvent(e.getMessage());
				}
				finally {
					session.closeLists();
				}
			}
		}
		finally {
			/**
			 * Flag backup completion before logging the end and closing
			 * resources.
			 */
			completed = true;

			if (!otherRunning)
				logEndBackup();

			String key = res.getMessage(backupTask.getStatus());
			event.fireCompletedEvent(key);

			if (transfer != null) {
				transfer.release();
			}

			/** close remote tree resources if necessary. */
			if (remoteTree != null)
				remoteTree.release();

			// The work directory, running marker included, is deleted even after a failure or
			// cancel, but not while another backup of the same session still uses it.
			if (!otherRunning && workDir.exists())
				FileUtil.deleteDir(workDir);
		}
	}

	/**
	 * Dumps the database if the backup set is a database backup set.
	 */
	private final void dumpDatabase()
	{
		if (cancelled) {
			return;
		}

		// Only the "DATABASE" type dumps anything; every other type returns here.
		if (!"DATABASE".equals(backupSetType)) {
			return;
		}

		String userName = backupSetInfo.getUserName();
		String password = backupSetInfo.getPassword();
		String server = backupSetInfo.getHostAddress();
		String dbType = backupSetInfo.getDbUser();
		String dbHome = backupSetInfo.getInstanceName();
		backupSetInfo.getTimeoutSeconds();

		File destDir = new File(new File(backupSetInfo.getDestinationDir()), backupSetInfo.getBackupSetId());
		String destFolder = destDir.getAbsolutePath();

		try {
			OracleDatabaseBackup od = new OracleDatabaseBackup(context, server, dbType, dbHome, userName, password, destFolder);
			od.purgeOldFiles();
		}
		catch (Exception e) {
			// A purge failure only logs a warning and the backup continues.
			event.fireLogWarnEvent(e.getMessage());
		}
	}

	/**
	 * Waits for the local and remote tree.
	 * 
	 * @see #buildRemoteTree
	 * @see #prepareTransfer
	 */
	private final void waitForTrees() throws MSExMessageExpt, MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary, ShadowExpt, IOException, InterruptedException
	{
		if (cancelled) {
			return;
		}

		// The builder thread starts before the transfer is prepared, so both run at once.
		buildRemoteTree();
		prepareTransfer();

		// Blocks at most for 1 hour until build completes.
		if (treeBuilderThread != null)
			treeBuilderThread.join(3600000L);
	}

	/**
	 * Builds the remote file tree and starts the remote tree builder thread.
	 */
	private final void buildRemoteTree() throws EOFException, BackupException3
	{
		RecordStore recStore = RemoteFileTree.createTree(localDir);

		remoteTree = new RemoteFileTree(recStore, "ROOT", event);
		remoteTree.flush();

		// A cancel seen here returns after the remote tree is created, so it is still released in
		// runBackup's finally.
		RemoteFileDownloadTask fTreeBuilder = new RemoteFileDownloadTask(this);
		if (cancelled)
			return;

		treeBuilderThread = new Thread(fTreeBuilder, "Remote Tree Builder");
		treeBuilderThread.start();
	}

	/**
	 * Prepares the transfer module.
	 * 
	 * @see #transfer
	 */
	private final void prepareTransfer() throws MSExMessageExpt, com.ixdaria.afc.microsoft.MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary, ShadowExpt, IOException
	{
		if (cancelled)
			return;

		RecordStore recordStore = ConfigItem.createStore(localDir);

		transfer = new FileTreeScanner(recordStore, context);
		transfer.open();
		// reconfigure may return another object, so the field is set again and later calls use the
		// result.
		transfer = transfer.buildFileTree(backupSetInfo, event, startTime);
	}

	/**
	 * Finishes the transfer.
	 * 
	 * @see #transfer
	 */
	private final void finishTransfer() throws IOException
	{
		if (cancelled)
			return;

		// The remote tree is attached before finish, and it is closed only after the transfer
		// finishes.
		session.generateChangeFile(remoteTree, transfer);

		transfer.finish();
		remoteTree.close();

		java.lang.System.gc();
		java.lang.System.gc();
		java.lang.System.gc();

		java.lang.System.runFinalization();
	}

	/**
	 * Starts the asynchronous dispatcher thread.
	 * <p>
	 * This method runs and waits for its completion.
	 * </p>
	 * 
	 * @see #dispatcher
	 * @see #backupTask
	 */
	private final void runDispatcher() throws InterruptedException
	{
		if (cancelled) {
			return;
		}

		String dName = "Oracle BackupSet Dispatcher: '" + backupSetInfo.getName() + "'";
		Thread dispatcherThread = new Thread(dispatcher, dName);
		dispatcherThread.start();
		// The half-second pause gives the dispatcher thread time to start before the transfer
		// fills the shared throttle.
		Thread.sleep(500);

		backupTask.run();

		// join without a timeout waits as long as the dispatcher runs.
		dispatcherThread.join(); // wait for all the files to be sent to the server
	}

	/** Starts the progress monitor. */
	private final void startMonitor()
	{
		running = true;
		progressNotifier = new BackupMonitor(backupSetInfo.getBackupSetId(), timestamp, context);
		progressNotifier.begin();
	}

	/** Stops the progress monitor. */
	private final void stopMonitor()
	{
		running = false;
		if (progressNotifier != null) {
			progressNotifier.end();
		}
	}

	/** Logs the end of the backup and records the last run time. */
	private final void logEndBackup()
	{
		Profile profile = context.getProfile();
		String pName = profile.getName();
		String pDescription = profile.getDescription();
		String result = backupTask.getStatus();
		String bName = backupSetInfo.getBackupSetId();

		try {
			EndBackupFileName endBackup = new EndBackupFileName(pName, pDescription, bName, timestamp, stats.nextValue(), result, context);
			endBackup.logEnd(event);
			backupSetInfo.setLastRunTime(System.currentTimeMillis());
			saveConfigFile(context);
		}
		catch (Exception e) {
			String msg = "[UploadMSSQLCmd.doEndBackup]: Error logging end to server. Exception = '" + e.getMessage() + "'";
			// The built msg text is not used; the exception itself is logged.
			event.fireLogErrorEvent(e);
		}
	}

	/**
	 * Indicates whether or not the specified upload marker file has the value "UPLOAD" signifying that an upload is currently in progress.
	 * A marker that cannot be opened or closed counts as an upload in progress.
	 * @param f The upload marker file.
	 * @return A boolean indicating whether or not an upload is currently in progress.
	 */
	public final boolean isUploadMarker(final File f)
	{
		// A reader that fails to open or close makes the method report an upload in progress,
		// while a failed read reports none.
		try {
			BufferedReader br = new BufferedReader(new FileReader(f));

			try {
				String buffer = br.readLine();

				return "UPLOAD".equals(buffer);
			}
			catch (Exception e) {
				return false;
			}
			finally {
				br.close();
			}
		}
		catch (IOException e) {
			return true;
		}
	}

	/**
	 * Static accessors give the watch thread, the listener and the file list download access to the
	 * runner's state.
	 */
	static final BackupSetEvent eventOf(BackupSetRunner3 runner)
	{
		return runner.event;
	}

	static final ObcRes resOf(BackupSetRunner3 runner)
	{
		return runner.res;
	}

	static final boolean cancelledOf(BackupSetRunner3 runner)
	{
		return runner.cancelled;
	}

	static final boolean completedOf(BackupSetRunner3 runner)
	{
		return runner.completed;
	}

	static final AppContext contextOf(BackupSetRunner3 runner)
	{
		return runner.context;
	}

	static final BackupSet backupSetOf(BackupSetRunner3 runner)
	{
		return runner.backupSetInfo;
	}

	static final String timestampOf(BackupSetRunner3 runner)
	{
		return runner.timestamp;
	}

	static final Counter statsOf(BackupSetRunner3 runner)
	{
		return runner.stats;
	}

	static final RemoteFileTree remoteTreeOf(BackupSetRunner3 runner)
	{
		return runner.remoteTree;
	}

	static final PausableTimer pauseLockOf(BackupSetRunner3 runner)
	{
		return runner.pauseLock;
	}

	static final PausableTimer lockOf(BackupSetRunner3 runner)
	{
		return runner.sleeper;
	}

	static final boolean runningOf(BackupSetRunner3 runner)
	{
		return runner.running;
	}

	static final BackupMonitor monitorOf(BackupSetRunner3 runner)
	{
		return runner.progressNotifier;
	}

	static final RequestGenerator transferOf(BackupSetRunner3 runner)
	{
		return runner.backupTask;
	}

	static final boolean setCancelled(BackupSetRunner3 runner, boolean cancelled)
	{
		return runner.cancelled = cancelled;
	}
}
