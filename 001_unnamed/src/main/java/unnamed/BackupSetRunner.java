/*
 * Runs one backup of a backup set. run starts a log monitor and a log listener around doBackup,
 * and removes both even when the backup throws. Once the backup privilege step passes, doBackup
 * checks marker files in a per-run work directory and then goes through these steps in order:
 * interrupt monitor, progress cleanup, remote and local tree building, tree comparison, and status
 * dispatch. The running, userInterrupted and completed flags reach helper objects through the
 * static accessors, and each step returns early once userInterrupted is set.
 */
package unnamed;

import com.ixdaria.afc.microsoft.SystemStateExpt$SystemStateNotAvailable;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.EventListener;

public class BackupSetRunner extends BackupTask2
{
	/**
	 * Started once in doBackup. A Thread cannot be started twice, so doBackup can run only once
	 * per runner.
	 */
	private Thread monitor = new InterruptMonitorThread2(this);

	private EventListener listener = new BackupLogListener(this);

	private ObcRes res = AppContext.getObcRes();

	private boolean running = false;

	private boolean userInterrupted = false;

	private boolean completed = false;

	private PausableTimer sleeper = new PausableTimer();

	private PausableTimer pauser = new PausableTimer();

	/**
	 * A slot of capacity one that both the status handler and the event dispatcher receive, so
	 * they pass work one item at a time.
	 */
	private WaitableSlot throttle = new BoundedBlockingQueue(1);

	private RemoteFileTree remoteTree;

	private FileTreeBuilder fileSet;

	private BackupSet backupSet;

	private BackupSetEvent event;

	private Counter stats;

	private SessionGuard sessionGuard;

	private String timestamp;

	private long startTime;

	private BackupMonitor logger;

	private Thread treeThread;

	private CipherTestTask statusHandler;

	private Dispatcher eventDispatcher;

	private SystemStateFiles progress = null;

	private AppContext context;

	private long nextUpdateTime;

	private File workDir;

	private boolean restartable = false;

	private File rootPath;

	public BackupSetRunner(AppContext context, String sourceName, String timestamp, String label,
						   BackupSetEvent event, String logTag) throws SystemStateExpt$SystemStateNotAvailable, BackupException3
	{
		this(context, sourceName, timestamp, label, event, logTag, false);
	}

	public BackupSetRunner(AppContext context, String sourceName, String timestamp, String label,
						   BackupSetEvent event, String logTag, boolean restartable)
						   throws SystemStateExpt$SystemStateNotAvailable, BackupException3
	{
		super(event);
		this.context = context;

		backupSet = context.getProfile().findSourceById(sourceName);
		this.event = event;
		this.timestamp = timestamp;

		// The timestamp uses dash-separated year, month, day, hour, minute and second fields. If
		// parsing returns null, the start time falls back to the current clock.
		Date date = DateUtil.parseDate(timestamp,
			"yyyy-MM-dd-HH-mm-ss");

		// startTime serves as the cutoff for the local tree scan and as the reference time for the
		// progress files.
		startTime = date == null ? System.currentTimeMillis() : date.getTime();

		stats = new Counter();

		sessionGuard = new SessionGuard(backupSet, event);

		statusHandler = new CipherTestTask(sessionGuard, event, backupSet,
			timestamp, throttle, stats, context, logTag);

		eventDispatcher = new Dispatcher(event, throttle);

		// This is the backup set's folder under the destination directory, which the progress
		// files are kept against.
		File file = new File(backupSet.getDestinationDir(), backupSet.getBackupSetId());

		progress = new SystemStateFiles(file.getAbsolutePath(), startTime);

		workDir = getTempFile(context, backupSet, timestamp);

		this.restartable = restartable;

		rootPath = backupSet.getBackupSetDir();

		// The tree record stores are created under rootPath, so it must be writable. Otherwise the
		// IPC directory is used.
		if (!backupSet.isWritable(rootPath))
		{
			rootPath = backupSet.getIpcDir();
		}
	}

	public final void run()
	{
		startLogging();
		event.addListener(listener);

		try
		{
			doBackup();
		}
		catch (Exception e)
		{
			event.fireLogErrorEvent(e);
		}
		finally
		{
			event.removeListener(listener);
			stopLogging();
		}
	}

	private final void doBackup() throws IOException, InterruptedException, BackupException3
	{
		enableBackupPrivilegeIfNeeded(backupSet);
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		// The first progress update is due 1000 ms from now.
		nextUpdateTime = System.currentTimeMillis() + 1000 * 1;
		boolean stillRunning = false;

		try
		{
			if (userInterrupted)
			{
				event.fireInterruptedByUserEvent("");
				return;
			}

			File file1 = new File(workDir, "running");
			boolean isUpload = false;

			if (file1.exists())
			{
				isUpload = isUploadFile(file1);
			}

			// A "running" marker that reads as an upload and was modified within 5 * 1000 * 60 =
			// 300000 ms counts as another live run. For example, a marker touched two minutes ago
			// refuses this run, while one touched six minutes ago lets it proceed.
			if (isUpload && file1.lastModified() > (System.currentTimeMillis() - 5 * 1000 * 60))
			{
				PausableTimer pausabletimer = new PausableTimer();
				pausabletimer.sleep(1000);
				event.fireInterruptedByRunning("BS_STILL_RUNNING");
				// stillRunning makes the finally block skip the end-of-backup log and keep the
				// work directory, which the other run still uses.
				stillRunning = true;
				return;
			}

			file1 = new File(workDir, "error");

			if ((new File(workDir, "warning")).exists())
			{
				statusHandler.status = "BS_STOP_SUCCESS_WITH_WARNING";
			}

			// The error marker is checked after the warning marker, so when both exist the status
			// ends as success with error.
			if (file1.exists())
			{
				statusHandler.status = "BS_STOP_SUCCESS_WITH_ERROR";
			}

			monitor.start();
			startProgress();
			buildTrees();
			// end runs even when the transfer or the dispatch throws, so the session is always
			// closed once it has begun.
			sessionGuard.begin();
			try
			{
				transferData();
				runDispatcher();
			}
			finally
			{
				sessionGuard.end();
			}
		}
		finally
		{
			// completed is set before the completion event is fired, so threads polling
			// isCompleted see the run as finished.
			completed = true;
			if (!stillRunning) logEndOfBackup();
			// The handler's status is a resource key. It is turned into display text here.
			String status = res.getString(statusHandler.getStatus());
			event.fireCompletedEvent(status);
			if (fileSet != null)
			{
				fileSet.dispose();
			}
			if (remoteTree != null)
			{
				remoteTree.release();
			}
			// The work directory, including its marker files, is removed only when this run was
			// not refused as a duplicate.
			if (!stillRunning && workDir.exists())
			{
				FileUtil.deleteAll(workDir);
			}
		}
	}

	private final void startProgress()
	{
		if (userInterrupted)
		{
			return;
		}

		if (progress != null)
		{
			progress.deleteOldFiles(0);
		}
	}

	private final void buildTrees() throws EOFException, InterruptedException, BackupException3
	{
		openRemoteTree();
		// The local scan runs while the remote tree thread started just before it is still
		// downloading.
		openFileSet();
		if (treeThread != null)
		{
			// The wait is capped at 1000 * 60 * 60 = 3600000 ms (one hour). After that the backup
			// continues whether or not the remote tree builder has finished.
			treeThread.join(1000 * 60 * 60);
		}
	}

	private final void openRemoteTree() throws EOFException, BackupException3
	{
		RecordStore recordStore = RemoteFileTree.createTree(rootPath);
		remoteTree = new RemoteFileTree(recordStore, "ROOT", event);
		// The empty ROOT tree is flushed to its store before the downloader thread can start
		// filling it.
		remoteTree.flush();

		RemoteFileDownloader6 filedownloader = new RemoteFileDownloader6(this);

		// On interruption treeThread stays null, and buildTrees skips the join.
		if (userInterrupted)
		{
			return;
		}

		treeThread = new Thread(filedownloader, "Remote Tree Builder");
		treeThread.start();
	}

	private final void openFileSet() throws EOFException, BackupException3
	{
		if (userInterrupted)
		{
			return;
		}

		RecordStore recordStore = ConfigItem.createRecordStore(rootPath);
		fileSet = new FileTreeBuilder(recordStore, context);
		fileSet.initialize();
		// fileSet is replaced by the tree that buildTree returns, and that tree is the one
		// compared and later disposed.
		fileSet = fileSet.buildTree(backupSet, event, startTime);
	}

	private final void transferData() throws IOException
	{
		if (userInterrupted)
		{
			return;
		}

		// Both trees must be complete here, which buildTrees ensures unless its one-hour wait ran
		// out.
		sessionGuard.compareTrees(remoteTree, fileSet);
		fileSet.finish();
		remoteTree.close();
		// Collection and finalization are requested only after both trees are finished and closed.
		System.gc();
		System.gc();
		System.gc();
		System.runFinalization();
	}

	private final void runDispatcher() throws InterruptedException
	{
		if (userInterrupted)
		{
			return;
		}

		StringBuffer stringbuffer = new StringBuffer("SystemState BackupSet Dispatcher: '");
		stringbuffer.append(backupSet.getName()).append("'");

		Thread thread = new Thread(eventDispatcher, stringbuffer.toString());

		thread.start();
		// The dispatcher thread gets a 500 ms head start before the status handler begins on this
		// thread. join then waits for the dispatcher with no time limit.
		Thread.sleep(500);
		statusHandler.run();
		thread.join();
	}

	private final void startLogging()
	{
		// running is raised before the monitor starts and lowered in stopLogging. stopLogging
		// checks logger for null because startLogging may fail before logger is assigned.
		running = true;
		logger = new BackupMonitor(backupSet.getBackupSetId(), timestamp, context);
		logger.startMonitor();
	}

	private final void stopLogging()
	{
		running = false;
		if (logger != null)
		{
			logger.stopMonitor();
		}
	}

	private final void logEndOfBackup()
	{
		Profile profile = context.getProfile();
		String name = profile.getName();
		String description = profile.getDescription();
		String statusValue = statusHandler.getStatus();
		String backupSetId = backupSet.getBackupSetId();

		try
		{
			// stats.nextValue() supplies the counter value sent with the end-of-backup record. The
			// last run time and the saved config are updated only after the send succeeds.
			new EndBackupLog(name, description, backupSetId, timestamp, stats.nextValue(), statusValue,
				context).send(event);

			backupSet.setLastRunTime(System.currentTimeMillis());
			saveConfigFile(context);
		}
		catch (Exception exception)
		{
			// Any failure becomes a log error event instead of an exception, so doBackup's finally
			// block still fires the completed event and cleans up.
			StringBuffer stringbuffer = new StringBuffer("[BackupSetCmd.doEndBackup]: Error logging end to server. Exception = '");
			stringbuffer.append(exception.getMessage());
			stringbuffer.append("'");

			String message = stringbuffer.toString();
			event.fireLogErrorEvent(message);
		}
	}

	// A marker file that cannot be opened or closed counts as a running upload
	public final boolean isUploadFile(File file1)
	{
		try
		{
			BufferedReader bufferedreader = new BufferedReader(new FileReader(file1));
			boolean flag;

			try
			{
				// Only a first line equal to "UPLOAD" counts. An empty file makes readLine return
				// null, which gives false, and a read error also gives false.
				flag = "UPLOAD".equals(bufferedreader.readLine());
			}
			catch (Exception exception2)
			{
				flag = false;
			}
			finally
			{
				bufferedreader.close();
			}

			return flag;
		}
		catch (IOException exception3)
		{
			return true;
		}
	}

	/**
	 * Static accessors give the monitor thread, the log listener and the file list download access
	 * to the runner's state.
	 */
	static final boolean isRunning(BackupSetRunner runner)
	{
		return runner.running;
	}

	static final boolean isUserInterrupted(BackupSetRunner runner)
	{
		return runner.userInterrupted;
	}

	static final boolean isCompleted(BackupSetRunner runner)
	{
		return runner.completed;
	}

	static final PausableTimer getSleeper(BackupSetRunner runner)
	{
		return runner.sleeper;
	}

	static final PausableTimer getPauser(BackupSetRunner runner)
	{
		return runner.pauser;
	}

	static final RemoteFileTree getRemoteTree(BackupSetRunner runner)
	{
		return runner.remoteTree;
	}

	static final BackupSet getBackupSet(BackupSetRunner runner)
	{
		return runner.backupSet;
	}

	static final BackupSetEvent getEvent(BackupSetRunner runner)
	{
		return runner.event;
	}

	static final Counter getStats(BackupSetRunner runner)
	{
		return runner.stats;
	}

	static final String getTimestamp(BackupSetRunner runner)
	{
		return runner.timestamp;
	}

	static final BackupMonitor getLogger(BackupSetRunner runner)
	{
		return runner.logger;
	}

	static final CipherTestTask getStatusHandler(BackupSetRunner runner)
	{
		return runner.statusHandler;
	}

	static final AppContext getContext(BackupSetRunner runner)
	{
		return runner.context;
	}

	static final ObcRes getRes(BackupSetRunner runner)
	{
		return runner.res;
	}

	/**
	 * Every step of doBackup checks this flag before doing its work. The method returns the value
	 * it was given.
	 */
	static final boolean setUserInterrupted(BackupSetRunner runner, boolean interrupted)
	{
		runner.userInterrupted = interrupted;
		return interrupted;
	}
}
