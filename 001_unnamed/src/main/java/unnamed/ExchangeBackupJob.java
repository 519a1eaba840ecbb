/*
 * Runs one backup of a set that may include Exchange server data. The constructor resolves the
 * set, its temp directory, the upload engine, an optional Exchange helper, the worker and the
 * dispatcher. run() wraps runBackup with monitor start and stop and listener registration.
 * runBackup refuses to start while a recent upload flag is present, seeds the worker's status from
 * leftover flag files, builds the remote tree on its own thread and the local index, compares
 * them, then runs the dispatcher beside the worker. Other classes cancel the job through
 * setCancelled; each step checks that flag and returns early. Static accessors expose private
 * state to those helper classes.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;

public class ExchangeBackupJob extends BackupTask2
{

	private boolean                 running                       = false;

	/**
	 * Created with the job but started only in runBackup, after the flag checks pass.
	 */
	private Thread                  worker                        = new ExchangeBackupWorker(this);

	private boolean                 cancelled                     = false;

	private boolean                 completed                     = false;

	private BackupSet               backupSet;

	private File                    backupDir;

	private BackupSetEvent          event;

	private BackupMonitor           monitor;

	private BackupSetTestJob        backupWorker;

	private ExchangeBackupHelper    exchangeTool                  = null;

	private AppContext              context;

	private String                  timestamp;

	private long                    startTime;

	private ObcRes                  resources2                    = AppContext.getObcRes();

	private long                    deadline;

	private Pauser                  waitLock                      = new Pauser();

	private EventListener           eventListener                 = new JobLogListener(this);

	private Pauser                  sharedLock                    = new Pauser();

	/**
	 * A single-slot queue shared by the worker and the dispatcher, so only one item is handed
	 * between them at a time.
	 */
	private WaitableSlot            concurrencyLimit              = new BoundedBlockingQueue(1);

	private Counter                 stats;

	private DatabaseBackup          uploader;

	private Dispatcher              dispatcher;

	private LocalTree               fileIndex;

	private RemoteFileTree          remoteTree;

	private Thread                  treeBuilderThread;

	private String                  backupType;

	/**
	 * Working directory for the tree stores: the set's own directory, or the IPC directory when
	 * the set directory is not writable.
	 */
	private File                    rootId;

	public ExchangeBackupJob( AppContext context, String p_sBackupSetName, String p_sBackupTime, String p_sBackupType,
	                          BackupSetEvent p_EventHandler, String p_sFileList) throws MSExchangeExpt,
	                                                                             BackupException3
	{
		this(context, p_sBackupSetName, p_sBackupTime, p_sBackupType, p_EventHandler, p_sFileList, false);

	}

	public ExchangeBackupJob( AppContext context, String p_sBackupSetName, String p_sBackupTime, String p_sBackupType,
	                          BackupSetEvent p_EventHandler, String p_sFileList, boolean continuousBackup) throws MSExchangeExpt,
	                                                                             BackupException3
	{
		super(p_EventHandler);

		this.context = context;
		backupSet = context.getProfile().findSourceById(p_sBackupSetName);

		timestamp = p_sBackupTime;
		event = p_EventHandler;
		backupDir = getTempFile(context, backupSet, timestamp);

		Date logTime = DateUtil.parse(p_sBackupTime, "yyyy-MM-dd-HH-mm-ss");
		// A timestamp that does not parse in the yyyy-MM-dd-HH-mm-ss pattern falls back to the
		// current time.
		startTime = (logTime == null) ? System.currentTimeMillis() : logTime.getTime();
		backupType = p_sBackupType;

		stats = new Counter();

		uploader = new DatabaseBackup(backupSet, p_EventHandler, p_sBackupType);

		// Only the first selected path under Microsoft Exchange Server creates the helper; the
		// break stops the search there.
		for (String path : ((ArrayList<String>) backupSet.getSelectedPaths()))
		{
			if (path != null && path.startsWith("Microsoft Exchange Server"))
			{
				File logDir = new File(backupSet.getDestinationDir(), backupSet.getBackupSetId());
				exchangeTool = new ExchangeBackupHelper(logDir.getAbsolutePath(), startTime, backupSet, event, context);
				break;
			}
		}

		backupWorker = new BackupSetTestJob(uploader, p_EventHandler, backupSet, p_sBackupTime, concurrencyLimit, stats, context,
		                                    p_sFileList);

		dispatcher = new Dispatcher(p_EventHandler, concurrencyLimit);

		rootId = backupSet.getBackupSetDir();
		if (!backupSet.isWritable(rootId))
		{
			rootId = backupSet.getIpcDir();
		}

	}

	public final void run()
	{
		startMonitor();
		event.addListener(eventListener);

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
			event.removeListener(eventListener);
			stopMonitor();
		}

	}

	private final void runBackup()
	{
		enableBackupPrivilegeIfNeeded(backupSet);
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		// deadline is set to one second after the run begins.
		deadline = System.currentTimeMillis() + 1000L;
		boolean stillRunning = false;

		try
		{
			if (cancelled)
			{
				event.fireInterruptedByUserEvent("");
				return;
			}

			boolean uploadFlagExist = false;
			File uploadFlag = new File(backupDir, "running");
			if (uploadFlag.exists())
			{
				uploadFlagExist = readUploadFlag(uploadFlag);
			}

			// 5 * 60 * 1000 is 300000 ms: an UPLOAD flag touched two minutes ago stops this run,
			// while one touched ten minutes ago counts as stale and the backup goes on.
			if (uploadFlagExist && (uploadFlag.lastModified() > (System.currentTimeMillis() - 5 * 60 * 1000)))
			{
				new Pauser().sleep(1000L);
				event.fireInterruptedByRunning("BS_STILL_RUNNING");
				// stillRunning makes the finally block skip endBackup and the temp directory
				// deletion, leaving the other run's files in place.
				stillRunning = true;
				return;
			}

			File errorFlag = new File(backupDir, "error");
			File warningFlag = new File(backupDir, "warning");

			if (warningFlag.exists())
			{
				backupWorker.status = "BS_STOP_SUCCESS_WITH_WARNING";

			}

			// Checked after the warning flag, so when both files exist the error status wins.
			if (errorFlag.exists())
			{
				backupWorker.status = "BS_STOP_SUCCESS_WITH_ERROR";
			}

			worker.start();

			try
			{
				// Order matters: both trees must exist before finishUpload compares them, and the
				// dispatcher runs only after the comparison.
				applyThrottle();
				buildAndWaitTree();
				uploader.open();
				finishUpload();
				runDispatcher();
			}
			catch (IOException ex)
			{
				// I/O failures are reported as warnings; any other exception becomes an error,
				// with its message looked up in the resources.
				event.fireLogWarnEvent(ex.getMessage());
			}
			catch (Exception ex)
			{
				event.fireLogErrorEvent(resources2.getMessage(ex.getMessage()));
			}
			finally
			{
				// Ends the upload session even if open or an earlier step threw.
				uploader.close();
			}

		}
		finally
		{
			// Runs on every exit path, including cancellation, so the completed event always fires
			// with the worker's final status.
			completed = true;
			if (!stillRunning) endBackup();

			String msg = resources2.getMessage(backupWorker.getStatus());
			event.fireCompletedEvent(msg);

			if (fileIndex != null)
			{
				fileIndex.releaseIndex();
			}

			if (remoteTree != null)
			{
				remoteTree.release();
			}

			// The temp directory is removed only when this run owned it.
			if (!stillRunning && backupDir.exists())
			{
				FileUtil.deleteDir(backupDir);
			}

		}

	}

	private final void applyThrottle()
	{
		if (cancelled)
		{
			return;
		}

		if (!"DATABASE".equals(backupType))
		{
			return;
		}

		if (exchangeTool != null)
		{

			// Only DATABASE backups with an Exchange helper clean folders here, with an argument
			// of 0.
			exchangeTool.cleanFolders(0L);
		}
	}

	private final void buildAndWaitTree() throws IOException, InterruptedException
	{
		try
		{
			buildRemoteTree();
			buildFileIndex();
		}
		finally
		{
			// The builder thread is not started when the backup was cancelled.
			if (treeBuilderThread != null)
			{
				// Waits up to one hour (3600000 ms) for the remote tree builder, even when
				// building the local index threw.
				treeBuilderThread.join(3600000L);
			}
		}
	}

	private final void buildRemoteTree() throws EOFException, BackupException3
	{
		// The store and tree are created before the cancel check, so a cancelled job still has a
		// remoteTree for the finally block to release.
		RecordStore store = RemoteFileTree.createTree(rootId);
		remoteTree = new RemoteFileTree(store, "ROOT", event);
		remoteTree.flush();

		RemoteFileDownloader5 downloader = new RemoteFileDownloader5(this);

		if (cancelled)
		{
			return;
		}

		treeBuilderThread = new Thread(downloader, "Remote Tree Builder");
		treeBuilderThread.start();
	}

	private final void buildFileIndex() throws IOException
	{
		if (cancelled)
		{
			return;
		}

		RecordStore store = ConfigItem.openStore(rootId);
		fileIndex = new LocalTree(store, context);
		fileIndex.openIndex();

		// buildLocalTree returns the index to use from here on, which replaces the one just
		// opened.
		fileIndex = fileIndex.buildLocalTree(backupSet, event, startTime);
	}

	private final void finishUpload() throws IOException
	{
		if (cancelled)
		{
			return;
		}

		// The comparison needs both trees open, so they are closed only after it returns.
		uploader.compareTrees(remoteTree, fileIndex);

		fileIndex.closeIndex();
		remoteTree.close();

		// hint to gc
		System.gc();
		System.gc();
		System.gc();
		System.runFinalization();
	}

	private final void runDispatcher() throws InterruptedException
	{
		if (cancelled)
		{
			return;
		}

		// Create and start the Dispatcher thread
		String dispatcherName = new StringBuffer().append("MSExchange BackupSet Dispatcher: '").append(backupSet.getName()).append(
		                                                                                                                            "'").toString();
		Thread dispatcherThread = new Thread(dispatcher, dispatcherName);
		dispatcherThread.start();

		// Half a second of head-start for the Dispatcher
		// thread...
		Thread.sleep(500);

		// The worker runs on the current thread, and join then blocks until the dispatcher
		// finishes.
		backupWorker.run();

		// Wait until the Dispatcher thread is done executing.
		dispatcherThread.join();
	}

	private final void startMonitor()
	{
		running = true;
		monitor = new BackupMonitor(backupSet.getBackupSetId(), timestamp, context);
		monitor.begin();
	}

	private final void stopMonitor()
	{
		running = false;
		if (monitor != null)
		{
			monitor.end();
		}
	}

	private final void endBackup()
	{
		Profile userProfile = context.getProfile();

		String loginName = userProfile.getName();
		String encryptedPassword = userProfile.getDescription();
		String msg = backupWorker.getStatus();

		String backupSetId = backupSet.getBackupSetId();

		try
		{
			EndBackupCmd2 endCmd = new EndBackupCmd2(loginName, encryptedPassword, backupSetId, timestamp, stats.nextValue(), msg,
			                                         context);

			// The last run time is set and the config saved only if the end command completes
			// without throwing.
			endCmd.execute(event);
			backupSet.setLastRunTime(System.currentTimeMillis());
			saveConfigFile(context);

		}
		catch (Exception ex)
		{
			String msg2 = new StringBuffer().append("[UploadMSExchangeCmd.doEndBackup]: Error logging end ").append("to server. Exception = '").append(
			                                                                                                                                          ex.getMessage()).append(
			                                                                                                                                                                  "'").toString();

			event.fireLogErrorEvent(ex);
		}
	}

	/**
	 * Returns true only when the file's first line is exactly UPLOAD; an error while reading that
	 * line yields false.
	 */
	public final boolean readUploadFlag(File flag)
	{
		// A flag file that cannot be opened or closed counts as a running upload.
		try (BufferedReader reader = new BufferedReader(new FileReader(flag)))
		{
			try
			{
				String line = reader.readLine();
				if ("UPLOAD".equals(line))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			catch (Exception ex)
			{
				return false;
			}
		}
		catch (IOException ex)
		{
			return true;
		}
	}

	static final BackupSet getBackupSet(ExchangeBackupJob job)
	{
		return job.backupSet;
	}

	static final BackupSetEvent getEvent(ExchangeBackupJob job)
	{
		return job.event;
	}

	/**
	 * isCancelled and getCancelled return the same flag.
	 */
	static final boolean isCancelled(ExchangeBackupJob job)
	{
		return job.cancelled;
	}

	static final boolean getCancelled(ExchangeBackupJob job)
	{
		return job.cancelled;
	}

	static final Pauser getWaitLock(ExchangeBackupJob job)
	{
		return job.waitLock;
	}

	static final boolean isCompleted(ExchangeBackupJob job)
	{
		return job.completed;
	}

	static final boolean isRunning(ExchangeBackupJob job)
	{
		return job.running;
	}

	static final BackupMonitor getMonitor(ExchangeBackupJob job)
	{
		return job.monitor;
	}

	static final BackupSetTestJob getBackupWorker(ExchangeBackupJob job)
	{
		return job.backupWorker;
	}

	static final AppContext getContext(ExchangeBackupJob job)
	{
		return job.context;
	}

	static final String getTimestamp(ExchangeBackupJob job)
	{
		return job.timestamp;
	}

	static final Pauser getSharedLock(ExchangeBackupJob job)
	{
		return job.sharedLock;
	}

	static final ObcRes getResources(ExchangeBackupJob job)
	{
		return job.resources2;
	}

	/**
	 * Returns the value that was passed in, not the previous state.
	 */
	static final boolean setCancelled(ExchangeBackupJob job, boolean cancelled)
	{
		job.cancelled = cancelled;
		return cancelled;
	}

	static final Counter getStats(ExchangeBackupJob job)
	{
		return job.stats;
	}

	static final RemoteFileTree getRemoteTree(ExchangeBackupJob job)
	{
		return job.remoteTree;
	}

}
