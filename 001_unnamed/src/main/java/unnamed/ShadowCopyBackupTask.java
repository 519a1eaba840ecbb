/*
 * Runs one file backup as a thread, optionally through a Windows VSS snapshot. run logs the start,
 * starts a watcher thread, runs the set's pre-commands and maps UNC shares. Then, when snapshots
 * are enabled and supported, it waits for other snapshot jobs and requests snapshots of the fixed
 * volumes. After that it collects the file list, runs the backup job in the same thread, saves set
 * info and writes a summary log. The watcher threads and the stop listener share this task's state
 * through the static accessors at the end. A finally block always runs the post-commands, reports
 * completion and closes the log.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;
import com.ixdaria.obc.core.bset.file.ShadowCopy;
import com.ixdaria.obc.core.bset.file.ShadowExpt;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShadowCopyBackupTask extends BackupTask2
{
	private BackupMonitor logTracker;
	private ObcRes messages;
	private BackupSetEvent event;
	private EventListener eventListener;

	private String backupDir;

	private String logName;
	private boolean cancelled;
	protected int errorCount;
	private String stopStatus = "BS_STOP_SUCCESS";
	private boolean completed;

	private RequestGenerator2 backupJob;
	
	/**
	 * This is created only on NT-family Windows. When it is null, run skips mapping UNC shares
	 * entirely.
	 */
	protected static WindowsUtil windowsUtil = null; 

	static
	{
		if (AppConfig.isWindows && AppConfig.isWindowsNtFamily)
		{
			windowsUtil = new WindowsUtil();
		}
	}

	private BackupSet backupSetConfig;
	private ConfigItem fileCollector;
	private AppContext context;
	private boolean shadowEnabled;

	private PausableTimer sleeper;

	private boolean snapshotFlag = false;
	private ShadowCopy shadowCopy; // windows VSS snapshot
	
	private Thread shadowWatcher;
	private Thread shadowThread;

	/**
	 * The watcher thread, snapshot thread and stop listener are all bound to this task here but
	 * started only in run. initLogFile must run before the job is built, because the job takes
	 * logName. fileCollector is still null at this point; the real list reaches the job through
	 * setFileList in runBackupJob.
	 */
	public ShadowCopyBackupTask(AppContext context, String bsetID,
			String backupDir, BackupSetEvent event)
	{
		super(event);

		this.messages = AppContext.getResources();
		this.shadowWatcher = new CancelWatcher(this);
		this.shadowThread = new ShadowCopyThread(this, "[Thread][ShadowCopy]");
		this.eventListener = new BackupStopListener(this);
		this.cancelled = false;
		this.completed = false;
		this.sleeper = new PausableTimer();
		
		this.context = context;
		this.backupSetConfig = context.getSession().getBackupSet(bsetID);
		this.backupDir = backupDir;

		this.event = event;
		// This listener is removed again in cleanup, which runs on every exit from run.
		event.addListener(this.eventListener);
		
		// Whether to use a snapshot is taken from the set's auto-retry setting.
		this.shadowEnabled = context.getSession().getBackupSet(bsetID).isAutoRetry();
		shadowSupported = context.getSession().isShadowSupported();
		initLogFile();

		// construct the backup job
		backupJob = new RequestGenerator2(fileCollector, this.backupSetConfig, logName,
				this.backupDir, this.event);
	}

	/*
	 * Thread execution starts here.
	 */
	public final void run()
	{
		try
		{
			// construct snapshot
			shadowCopy = new ShadowCopy(event);

			enableBackupPrivilegeIfNeeded(backupSetConfig);

			// We just want to make the specified backup operation a low priority task.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			// run backup operation.
			try
			{

				// log start info
				String url = AppConfig.id + " ("
						+ AppConfig.getLocalHostName() + ")";
				String preName = messages.getMessageWithArgs("BS_START", url,
						Constants.startInfo);
				String info = preName;
				event.fireLogInfoEvent(info);

				// start ShadowWatcher thread
				shadowWatcher.start();

				// Pre-commands come from the set's history list. Post-commands, in the finally
				// block below, come from its temp list.
				runPreCommands(this.backupSetConfig.getHistoryList());

				if (windowsUtil != null)
				{
					// map the network shares of the selected UNC paths
					ArrayList selectedPaths = this.backupSetConfig.getSelectedPaths();
					ArrayList uncPathList = getUncPaths(selectedPaths);

					for (int i = 0; i < uncPathList.size(); i++)
					{
						String path = (String) uncPathList.get(i);
						// If the set's SQL database is null or empty, no share is mapped.
						// Otherwise it is prefixed with the SQL instance and a path separator when
						// an instance is set. A failure for one path is only logged as a warning,
						// and the remaining paths are still tried.
						String domin = backupSetConfig.getSqlDatabase();

						if (domin != null && !"".equals(domin))
						{
							try
							{
								// build current address
								if (!"".equals(backupSetConfig.getSqlInstance()) && backupSetConfig.getSqlInstance() != null)
								{
									domin = backupSetConfig.getSqlInstance() + File.separator
											+ domin;
								}

								windowsUtil.netUse(domin, backupSetConfig.getSqlUser(),
										path);

							}
							catch (java.io.IOException e)
							{
								// record a warning log
								event.fireLogWarnEvent("\"" + path + "\" "
										+ e.getMessage());
							}
						}
					}

				}

				// The flag read here is AppConfig.isWindowsPost2000. Whether the snapshot library
				// actually loaded is checked separately through ShadowCopy.libraryLoaded.
				boolean libraryLoaded = AppConfig.isWindowsPost2000;
				if (shadowEnabled && shadowSupported && libraryLoaded)
				{

					File ipc = new File(context.getInstallDir(), "ipc"
							+ File.separator + "ShadowCopy");
					File runningFile = new File(ipc, "running");

					if (ShadowCopy.libraryLoaded)
					{
						Collection effectiveDirs = backupSetConfig.getEffectivePaths();

						// check if vss snapshot is now working... . and wait until
						// those pending snapshots finishes
						int timeout = 10 * 60 * 1000; // 10 minutes
						boolean isTimedOut = false;
						long checkStartTime = System.currentTimeMillis();

						if (effectiveDirs.size() != 0)
						{
							// collect volume info to be created
							ArrayList volList = filterVolumes(effectiveDirs);

							if (volList.size() != 0)
							{
								// The loop keeps waiting while the running marker was modified
								// within the last five minutes, sleeping one minute per pass. A
								// marker that is missing or older ends the wait. Once ten minutes
								// have passed in total, it gives up, and the backup goes ahead
								// without a snapshot.
								while (true)
								{
									if (cancelled)
									{
										// Returning here still runs the inner finally, so the
										// post-commands and the completed event still happen.
										return;
									}

									if (System.currentTimeMillis() - checkStartTime > timeout)
									{
										// stop waiting because time out occured
										isTimedOut = true;
										break;
									}

									// if running file lastModified date exceeeds 5
									// minutes. then it is unknown error . continue
									// the snapshot creation

									if (runningFile.exists() && runningFile.lastModified()	> System.currentTimeMillis() - 1000 * 60 * 5)
									{
										event.fireLogInfoEvent(messages.getMessage("VSS_E_SNAPSHOT_SET_IN_PROGRESS"));
										event.fireLogInfoEvent(messages.getMessage("SC_WAITING"));

										PausableTimer pTimer = new PausableTimer();
										pTimer.sleep(1000 * 60 * 1); // 1
										// min
									}
									else
									{
										// other multiple snapshot tasks have
										// finished
										// break the while loop
										break;
									}
								}

								if (isTimedOut == false)
								{
									// start ShadowCopy thread
									shadowThread.start();

									event.fireStartSnapShotEvent("");

									// start VSS snapshot creation
									FileItem2.resetStatics();
									shadowCopy.getVolumeShadowName(volList, snapshotFlag);
								}
								else
								{
									event.fireLogInfoEvent(messages.getMessage("SC_NORMAL_RUN"));
								}
							}
						}
					}
				}
				else
				{
					if (shadowEnabled && !shadowSupported && libraryLoaded)
					{
						event.fireLogInfoEvent(messages.getMessage("SC_PAID_TO_ENABLE"));
					}
				}

				// preparing filelist
				prepareFileList();
				afterCollect();

				// If a snapshot was created but no longer exists, the run stops before any data is
				// backed up. Both finally blocks still run.
				if (shadowCopy.IsSnapShotCreated() && !shadowCopy.isSnapShotExist())
				{
					event.fireLogInfoEvent("SnapShot Missing");
					return;
				}

				// real backup
				runBackupJob();

				DecryptSetFiles.saveSetInfo(backupSetConfig, backupDir);
				// write log.
				writeLog();

			}
			catch (Exception ex)
			{
				// An error ends the run here, but the finally below still reports completion with
				// the job's stop status.
				event.fireLogErrorEvent(ex.getMessage());
				return;
			}
			finally
			{
				// run post-backup commands.
				runPostCommands(backupSetConfig.getTempList());

				this.completed = true;

				if (this.shadowCopy.IsSnapShotCreated())
				{
					this.shadowCopy.SetBackupfinish(true);
				}

				// The job's stop status is the value copied from stopStatus in runBackupJob, or
				// whatever the job held if it never ran.
				String msg = messages.getMessage(backupJob.getStopStatus());
				event.fireCompletedEvent(msg);

				// CLOSE FILE COLLECT THREAD
				if (fileCollector != null)
				{
					fileCollector.close();
				}
			}
		}
		catch (Exception e)
		{
			event.fireLogErrorEvent(e);
			return;
		}
		finally
		{
			// This runs after the inner finally on every exit, including the early returns.
			cleanup();
		}

	}

	/*
	 * prepare the file list for the backup
	 */
	private final void prepareFileList() throws ShadowExpt,
			IOException
	{
		collectFiles();
	}

	private final void collectFiles() throws ShadowExpt,
			IOException
	{
		if (cancelled)
		{
			return;
		}

		// The store lives in the set's directory under the getFileListName name and is flushed
		// before the tree is built. buildTreeWithShadow receives the snapshot object and returns
		// the collector that is used from then on.
		RecordStore recordStore = new RestoreTree(backupSetConfig.getBackupSetDir(),
				getFileListName(), new FileItem2(), 12);
		fileCollector = new ConfigItem(recordStore);
		fileCollector.flush();

		// start collect file
		event.fireLogInfoEvent(messages
				.getMessage("BS_LOCAL_START_COLLECT_FILES"));

		// *********** SELECTION COLLECT *******************//
		fileCollector = fileCollector.buildTreeWithShadow(backupSetConfig,
				shadowCopy, event);

		// end collection 
		event.fireLogInfoEvent(messages
				.getMessage("BS_LOCAL_FINISH_COLLECT_FILES"));
	}

	private final void afterCollect()
	{

	}

	/*
	 * configure the backup job and run it in the current thread
	 */
	private final void runBackupJob()
	{
		// Because the job runs in this thread, saveSetInfo and writeLog in run happen only after
		// it has finished.
		if (cancelled)
		{
			return;
		}

		backupJob.setFileList(fileCollector);
		backupJob.setStopStatus(stopStatus);

		backupJob.run(); // call inner thread runs instead of start()
	}

	/** given the current time as the file name of db log */
	private final void initLogFile()
	{
		// The timestamp names both the monitor log and the .log file that writeLog writes.
		logName = BackupTask2.getTimestamp();
		logTracker = new BackupMonitor(backupSetConfig.getBackupSetId(), logName,
				this.context);
		logTracker.openLog();
	}

	private final void cleanup()
	{
		event.removeListener(this.eventListener);

		if (logTracker != null)
		{
			logTracker.closeLog();
		}

	}

	/**
	 * @param list
	 *            effective paths
	 * @return List of volumes ( C: , D:)
	 */
	public final ArrayList filterVolumes(Collection list)
	{
		ArrayList result = new ArrayList();
		HashMap hm = new HashMap();

		Iterator itr = list.iterator();
		String[] rootPaths = RootPaths.listRoots();
		while (itr.hasNext())
		{ // all paths
			String path = (String) itr.next();

			for (int i = 0; i < rootPaths.length; i++)
			{
				String rootPath = RootPaths.toRootPath(rootPaths[i]);
				// A match in either direction counts, so a path that is a prefix of a root still
				// maps to that root. Only the first matching root is recorded for each path.
				if (path.startsWith(rootPath) || rootPath.startsWith(path))
				{
					hm.put(rootPath, "");
					break;
				}
			}
		}

		// The map removes duplicate roots, so each volume appears at most once. The result follows
		// HashMap order, not the order of the input paths.
		Iterator i = hm.entrySet().iterator();

		while (i.hasNext())
		{
			Map.Entry entry = (Map.Entry) i.next();
			String rootPath = (String) entry.getKey();

			//add only fixed disk
			if (RootPaths.getDriveType(rootPath) == 3)
			{
				// Only the first two characters are kept, e.g. a root of C:\ becomes C:.
				result.add(rootPath.substring(0, 2));
			}
		}

		return result;
	}

	/**
	 * save the log data into disk file
	 * @throws IOException 
	 */
	private final void writeLog() throws IOException
	{
		// The log is written to backupDir/db/BackupSet/<set id>/<logName>.log.
		File dir = new File(backupDir + File.separator + "db" + File.separator
				+ "BackupSet" + File.separator + backupSetConfig.getBackupSetId());

		FileUtil.cleanDir(dir, System.currentTimeMillis(), true);

		// log directory isn't existing.
		dir.mkdirs();

		String url = AppConfig.id + " (" + AppConfig.getLocalHostName()
				+ ")";

		File log = new File(dir, logName + ".log");
		BufferedWriter writer = new BufferedWriter(new FileWriter(log));

		// The file holds eight fixed records, each shaped time,type,,0,message, ending with an end
		// record that carries BS_STOP_SUCCESS.
		String[] buffer = {
			System.currentTimeMillis()
					+ ",info,,0,"
					+ messages.getMessageWithArgs("BS_START", url,
							Constants.startInfo) + ",",
			System.currentTimeMillis() + ",info,,0,"
					+ messages.getMessage("BS_PRECMD_START") + ",",
			System.currentTimeMillis() + ",info,,0,"
					+ messages.getMessage("BS_PRECMD_STOP") + ",",
			System.currentTimeMillis() + ",start,,0,,"
			,System.currentTimeMillis() + ",info,,0,Seed Load,",
			System.currentTimeMillis() + ",info,,0,"
					+ messages.getMessage("BS_POSTCMD_START") + ",",
			System.currentTimeMillis() + ",info,,0,"
					+ messages.getMessage("BS_POSTCMD_STOP") + ",",
			System.currentTimeMillis() + ",end,,0,"
					+ "BS_STOP_SUCCESS" + ","

		};

		try
		{
			for (int i = 0; i < buffer.length; i++)
			{
				writer.write(buffer[i]);
				writer.newLine();
			}
		}
		finally
		{
			// The writer is closed even if a write throws.
			writer.close();
		}
	}

	public final String getFileListName()
	{
		return "NewFileList";
	}

	private boolean shadowSupported;

	/* Collects the distinct server share roots of the given UNC paths.
	 */
	private final ArrayList getUncPaths(ArrayList paths)
	{

		ArrayList uncPathList = new ArrayList();

		for (int i = 0; i < paths.size(); i++)
		{
			String path = (String) paths.get(i);
			// Only paths that start with two backslashes count. Elements 2 and 3 of the split are
			// joined as server and share, and the linear scan keeps one entry per root in
			// first-seen order.
			if (path.startsWith("\\\\"))
			{
				boolean isExist = false;

				String[] subPaths = StringUtil.splitString(path, "\\");
				String uncPath = "\\\\" + subPaths[2] + File.separator
						+ subPaths[3];

				for (int j = 0; j < uncPathList.size(); j++)
				{
					if (((String) uncPathList.get(j)).equals(uncPath))
					{
						isExist = true;
						break;
					}
				}

				if (isExist == false)
				{
					uncPathList.add(uncPath);
				}

			}
		}

		return uncPathList;
	}

	// What its watcher threads and listener read and set.

	static final BackupSet getBackupSet(ShadowCopyBackupTask task)
	{
		return task.backupSetConfig;
	}

	static final BackupSetEvent getEvent(ShadowCopyBackupTask task)
	{
		return task.event;
	}

	static final AppContext getContext(ShadowCopyBackupTask task)
	{
		return task.context;
	}

	static final ObcRes getMessages(ShadowCopyBackupTask task)
	{
		return task.messages;
	}

	static final BackupMonitor getLogTracker(ShadowCopyBackupTask task)
	{
		return task.logTracker;
	}

	static final PausableTimer getSleeper(ShadowCopyBackupTask task)
	{
		return task.sleeper;
	}

	static final boolean isCompleted(ShadowCopyBackupTask task)
	{
		return task.completed;
	}

	static final boolean isCancelled(ShadowCopyBackupTask task)
	{
		return task.cancelled;
	}

	static final boolean setCancelled(ShadowCopyBackupTask task, boolean cancelled)
	{
		task.cancelled = cancelled;
		return cancelled;
	}

	/**
	 * The job gets this value only when runBackupJob copies it. A status set after the job has
	 * started does not reach the job.
	 */
	static final String setStopStatus(ShadowCopyBackupTask task, String status)
	{
		task.stopStatus = status;
		return status;
	}
}
