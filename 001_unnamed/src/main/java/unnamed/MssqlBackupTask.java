/*
 * Runs one backup of a SQL Server backup set on the calling thread. run starts a monitor, and
 * runBackup does the work while its finally blocks fire a completed event and tidy up. runBackup
 * stops at once if a recent "running" marker in the work directory names an upload. Otherwise it
 * may dump the database, builds a remote tree on a background thread and a local tree, has the
 * uploader compare them, then runs a dispatcher thread beside the reporter that feeds it through a
 * one-slot limiter. The interrupted flag is checked between steps, and static accessors expose the
 * private state.
 */
package unnamed;

import com.ixdaria.afc.microsoft.SQLServerExpt$SQLServerNotInstalled;
import com.ixdaria.afc.microsoft.SQLServerExpt$UnableToLoadLibrary;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.EventListener;

/**
 * MSSQL specific backup task.
 */
public class MssqlBackupTask extends BackupTask2
{

	/**
	 * Started only after the still-running and marker-file checks pass.
	 */
	private Thread heartbeat;
	private EventListener listener;

	private ObcRes res;
	private boolean running;
	private boolean interrupted;
	private boolean completed;
	private PausableTimer sleeper;

	private PausableTimer pauseLock;
	/**
	 * One-slot queue shared by the reporter, which produces, and the dispatcher, which consumes.
	 */
	private WaitableSlot limiter;
	private Dispatcher dispatcher;
	private BackupSetTestTask reporter;
	private BackupSet backupSet;
	private BackupSetEvent event;
	private RemoteFileTree remoteTree;
	private MssqlFileTreeBuilder fileTree;
	private Counter countTracker;
	private BackupMonitor monitor;
	private Thread treeThread;
	private SqlServerFilter uploader;
	private SqlServerBackupManager dbBackup;
	private String timestamp;
	/**
	 * Set to the current time when the timestamp string cannot be parsed.
	 */
	private long timestampMillis;
	private String backupType;
	private AppContext context;
	private long nextCheckTime;
	/**
	 * Holds the running, error and warning marker files; deleted at the end unless the set was
	 * found still running.
	 */
	private File workDir;
	private boolean forced;
	/**
	 * The backup set directory, or the IPC directory when that one is not writable; both trees are
	 * stored here.
	 */
	private File rootDir;

	public MssqlBackupTask(AppContext appContext, String aBackupSetId, String backupTimestamp, String aBackupDetail, BackupSetEvent evt, String methodName)
	throws SQLServerExpt$SQLServerNotInstalled, SQLServerExpt$UnableToLoadLibrary, BackupException3
	{
		// Delegates with isForcedBackup false.
		this(appContext, aBackupSetId, backupTimestamp, aBackupDetail, evt, methodName, false);
	}

	public MssqlBackupTask(AppContext appContext, String aBackupSetId, String backupTimestamp, String aBackupDetail, BackupSetEvent evt, String methodName, boolean isForcedBackup)
	throws SQLServerExpt$SQLServerNotInstalled, SQLServerExpt$UnableToLoadLibrary, BackupException3
	{
		super(evt);
		this.heartbeat = new HeartbeatThread(this);
		this.listener = new LogForwarder(this);
		this.res = AppContext.getObcRes();
		this.running = false;
		this.interrupted = false;
		this.completed = false;
		this.sleeper = new PausableTimer();
		this.pauseLock = new PausableTimer();
		this.limiter = new BoundedBlockingQueue(1);
		this.forced = false;
		this.context = appContext;
		this.backupSet = appContext.getProfile().findSourceById(aBackupSetId);
		this.event = evt;
		this.timestamp = backupTimestamp;

		Date date = DateUtil.parseDate(backupTimestamp, "yyyy-MM-dd-HH-mm-ss");
		// A timestamp that does not match yyyy-MM-dd-HH-mm-ss parses to null, and the current time
		// is used instead.
		timestampMillis = date == null ? System.currentTimeMillis() : date.getTime();
		
		this.backupType = aBackupDetail;
		this.countTracker = new Counter();
		this.uploader = new SqlServerFilter(backupSet, evt, aBackupDetail);
		this.reporter = new BackupSetTestTask(uploader, event, backupSet, timestamp, limiter, countTracker, appContext, methodName);
		this.dispatcher = new Dispatcher(event, limiter);
		// Registered here and removed in run's finally.
		this.event.addListener(listener);
		this.dbBackup = new SqlServerBackupManager(evt);

		workDir = getTempFile(appContext, backupSet, timestamp);
		this.forced = isForcedBackup;

		rootDir = backupSet.getBackupSetDir();
		if (!backupSet.isWritable(rootDir))
		{
			rootDir = backupSet.getIpcDir();
		}
	}

	public final void run()
	{
		// Exceptions from runBackup are logged; the listener is removed and the monitor stopped on
		// every exit path.
		startMonitor();
		try
		{
			runBackup();
		}
		catch (Exception ex)
		{
			event.fireLogErrorEvent(ex);
		}
		finally
		{
			event.removeListener(listener);
			stopMonitor();
		}
	}

	private final void runBackup()
	{
		enableBackupPrivilegeIfNeeded(backupSet);
		// Priority 1 is Thread.MIN_PRIORITY, so this backup yields to other threads.
		Thread.currentThread().setPriority(1);
		nextCheckTime = System.currentTimeMillis() + 1000L;
		boolean stillRunning = false;
		try
		{
			if (interrupted)
			{
				event.fireInterruptedByUserEvent("");
				return;
			}
			// a "running" marker written by an upload less than five minutes ago means the set is still running
			File file = new File(workDir, "running");
			boolean uploadFile = false;
			if (file.exists())
			{
				uploadFile = isUploadFile(file);
			}
			// Example: a marker modified 2 minutes ago passes lastModified > now - 300000, so this
			// run stops; one modified 6 minutes ago is treated as stale.
			if (uploadFile && file.lastModified() > System.currentTimeMillis() - 300000L) 
			{
				new PausableTimer().sleep(1000L);
				event.fireInterruptedByRunning("BS_STILL_RUNNING");
				stillRunning = true;
				return;
			}
			File errorFile = new File(workDir, "error");
			File warningFile = new File(workDir, "warning");
			// Error is checked after warning, so the error status wins when both markers exist.
			if (warningFile.exists()) reporter.status = "BS_STOP_SUCCESS_WITH_WARNING";
			if (errorFile.exists()) reporter.status = "BS_STOP_SUCCESS_WITH_ERROR";
			heartbeat.start();
			try
			{
				// Each step returns early once interrupted. An IOException is logged as a warning,
				// any other exception as an error, and uploader.end runs either way.
				backupDatabase();
				runTrees();
				uploader.begin();
				writeBackup();
				runDispatcher();
			}
			catch (IOException ioException)
			{
				event.fireLogWarnEvent(ioException.getMessage());
			}
			catch (Exception ex)
			{
				event.fireLogErrorEvent(ex.getMessage());
			}
			finally
			{
				uploader.end();
			}
		}
		catch (Exception ex)
		{
			event.fireLogErrorEvent(ex.getMessage());
		}
		finally
		{
			// This cleanup runs even after an early return; only when the set is still running
			// elsewhere are the server report and the workDir removal skipped.
			completed = true;
			if (!stillRunning) reportCompletion();
			// The completion message comes from the reporter status, which the marker files may
			// have set.
			String msg = res.getMessage(reporter.getStatus());
			event.fireCompletedEvent(msg);
			if (fileTree != null) fileTree.dispose();
			if (remoteTree != null) remoteTree.release();
			if (!stillRunning && workDir.exists()) FileUtil.deleteAll(workDir);
		}
	}

	private final void backupDatabase()
	{
		// Only the "DATABASE" backup type sets the file time here; every other type skips this
		// step.
		if (!"DATABASE".equals(backupType)) return;
		String s = new File(backupSet.getDestinationDir(), backupSet.getBackupSetId()).getAbsolutePath();
		try
		{
			dbBackup.setFileTime(timestampMillis, s);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	private final void runTrees() throws IOException, InterruptedException
	{
		try
		{
			buildRemoteTree();
			buildLocalTree();
		}
		finally
		{
			// Waits at most one hour (3600000 ms) for the remote tree thread, even when building
			// the local tree failed.
			if (treeThread != null) treeThread.join(3600000L);
		}
	}

	private final void buildRemoteTree() throws EOFException, BackupException3
	{
		RecordStore recordStore = RemoteFileTree.createTree(rootDir);
		remoteTree = new RemoteFileTree(recordStore, "ROOT", event);
		remoteTree.flush();
		RemoteFileDownloader2 remotefiledownloader = new RemoteFileDownloader2(this);
		// Once interrupted, the tree is flushed but no builder thread is started, so runTrees has
		// nothing to join.
		if (interrupted) return;
		treeThread = new Thread(remotefiledownloader, "Remote Tree Builder");
		treeThread.start();
	}

	private final void buildLocalTree() throws IOException
	{
		if (interrupted) return;
		RecordStore recordStore = ConfigItem.createStore(rootDir);
		fileTree = new MssqlFileTreeBuilder(recordStore, context);
		fileTree.open();
		// buildMssqlTree returns the builder that replaces fileTree, and that one is disposed of
		// at the end.
		fileTree = fileTree.buildMssqlTree(backupSet, event, timestampMillis);
	}

	private final void writeBackup() throws IOException
	{
		if (interrupted) return;
		// The remote tree is closed here after comparison and later released in runBackup's
		// finally.
		uploader.processTrees(remoteTree, fileTree);
		fileTree.finish();
		remoteTree.close();
		System.gc();
		System.gc();
		System.gc();
		System.runFinalization();
	}

	private final void runDispatcher() throws InterruptedException
	{
		if (interrupted) return;
		Thread thread = new Thread(dispatcher, (new StringBuffer("MSSQL BackupSet Dispatcher: '")).append(backupSet.getName()).append("'").toString());
		thread.start();
		// Gives the dispatcher half a second to start before the reporter runs on this thread;
		// join then waits for the dispatcher to finish.
		Thread.sleep(500L);
		reporter.run();
		thread.join();
	}

	private final void startMonitor()
	{
		// running is set before the monitor starts and cleared in stopMonitor.
		running = true;
		String idStr = backupSet.getBackupSetId();
		monitor = new BackupMonitor(idStr, timestamp, context);
		monitor.startMonitoring();
	}

	private final void stopMonitor()
	{
		running = false;
		if (monitor != null) monitor.stopMonitoring();
	}

	private final void reportCompletion()
	{
		Profile profile = context.getProfile();
		String name = profile.getName();
		String description = profile.getDescription();
		String messageId = reporter.getStatus();
		String id = backupSet.getBackupSetId();
		try
		{
			EndBackupLogJob endbackup = new EndBackupLogJob(name, description, id, timestamp, countTracker.nextValue(), messageId, context);
			endbackup.send(event);
			// The last run time and config file are updated only when the end report was sent
			// without an exception.
			backupSet.setLastRunTime(System.currentTimeMillis());
			saveConfigFile(context);
		}
		catch (Exception e)
		{
			(new StringBuffer("[UploadMSSQLCmd.doEndBackup]: Error logging end to server. Exception = '")).append(e.getMessage()).append("'").toString();
			event.fireLogErrorEvent(e);
		}
	}

	/**
	 * True only when the first line is exactly "UPLOAD"; an empty file gives false. A failure
	 * reading the line gives false, while a failure opening or closing the file gives true.
	 */
	public final boolean isUploadFile(File file)
	{
		boolean isUpload = false;
		try
		{
			BufferedReader bufferedreader = new BufferedReader(new FileReader(file));
			try
			{
				if ("UPLOAD".equals(bufferedreader.readLine())) isUpload = true;
			}
			catch (Exception e)
			{
				return false;
			}
			finally
			{
				if (bufferedreader != null) bufferedreader.close();
			}
			return isUpload;
		}
		catch (IOException ioException)
		{
			return true;
		}
	}

	/**
	 * Static accessors read private state from a given task; setInterrupted is the only one that
	 * writes, and it returns the value it set.
	 */
	static final BackupSet getBackupSet(MssqlBackupTask task) {return task.backupSet;}

	static final BackupSetEvent getEvent(MssqlBackupTask task) {return task.event;}

	static final boolean isInterrupted(MssqlBackupTask task) {return task.interrupted;}

	static final PausableTimer getSleeper(MssqlBackupTask task) {return task.sleeper;}

	static final boolean isCompleted(MssqlBackupTask task) {return task.completed;}

	static final boolean isRunning(MssqlBackupTask task) {return task.running;}

	static final BackupMonitor getMonitor(MssqlBackupTask task) {return task.monitor;}

	static final BackupSetTestTask getReporter(MssqlBackupTask task) {return task.reporter;}

	static final AppContext getContext(MssqlBackupTask task) {return task.context;}

	static final String getTimestamp(MssqlBackupTask task) {return task.timestamp;}

	static final PausableTimer getPauseLock(MssqlBackupTask task) {return task.pauseLock;}

	static final ObcRes getRes(MssqlBackupTask task) {return task.res;}

	static final boolean setInterrupted(MssqlBackupTask task, boolean value) {return task.interrupted = value;}

	static final Counter getCountTracker(MssqlBackupTask task) {return task.countTracker;}

	static final RemoteFileTree getRemoteTree(MssqlBackupTask task) {return task.remoteTree;}
}
