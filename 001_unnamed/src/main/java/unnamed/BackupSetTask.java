/*
 * Runs one backup of a backup set on the calling thread. run marks the set as running, then
 * doBackup checks the work folder's running, warning and error files, starts the journal, builds a
 * remote tree on a background thread and an upload tree, and compares the two. It then starts a
 * dispatcher thread and runs the reporter on the calling thread; these two share a one-slot queue
 * as their lock. Cancellation is a flag that each stage checks on entry, so a cancel takes effect
 * at the next stage boundary. Static accessors let the watcher, listener and tree-builder objects
 * read and set the task's state.
 */
package unnamed;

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
 * BackupTask to do backup for a mysql backupSet.
 *
 */
public class BackupSetTask extends BackupTask2
{

	/**
	 * This is started once in doBackup, and a Thread cannot be started twice, so each task
	 * instance can run only one backup; a second start throws IllegalThreadStateException.
	 */
	private Thread monitorThread = new InterruptFileWatcher(this);

	private EventListener eventListener = new BackupSetListener3(this);
	private ObcRes obcRes = AppContext.getObcRes();
	/**
	 * These flags are read and set from other objects through the static accessors; finished is
	 * set in doBackup's finally, so readers of isFinished see the end even after a failure.
	 */
	private boolean running = false, cancelled = false, finished = false;

	private PausableTimer sleepTimer = new PausableTimer();
	private PausableTimer waitTimer = new PausableTimer();
	/**
	 * A one-slot queue handed to both the reporter and the dispatcher, which coordinate through
	 * it.
	 */
	private WaitableSlot lock = new BoundedBlockingQueue(1);
	private RemoteFileTree remoteTree;
	private FileTreeBuilder uploadTree;
	private BackupSet backupSet;
	private BackupSetEvent event;
	private Counter progressTracker;
	private JournalSession journal;
	private String backupDate;
	private long backupTimeMillis;
	private String backupSetKey;
	private BackupMonitor runningMonitor;
	private Thread treeBuilderThread;
	private RequestGenerator reporter;
	private Dispatcher dispatcher;
	private JournalWriter journalWriter;
	private AppContext appContext;
	private long deadline;
	private File backupDir;

	private boolean uploadMode = false;
	private File dataDir;



	public BackupSetTask(AppContext appContext, String backupSetName, String backupDate, String backupSetKey, BackupSetEvent event, String journalTransactionId)
	throws BackupException3
	{
		this(appContext, backupSetName, backupDate, backupSetKey, event, journalTransactionId, false);
	}

	/**
	 *
	 * @param appContext     The context in which the task is running in
	 * @param backupSetName  name of the backup set to do backup for
	 * @param backupDate     The backup date
	 * @param event          The event dispatch for backup events
	 */
	public BackupSetTask(AppContext appContext, String backupSetName, String backupDate, String backupSetKey, BackupSetEvent event, String journalTransactionId, boolean uploadMode)
	throws BackupException3
	{
		super(event);
		this.appContext = appContext;
		this.backupSet = appContext.getProfile().findSourceById(backupSetName);
		this.event = event;
		this.backupDate = backupDate;
		Date d = DateUtil.parse(backupDate, "yyyy-MM-dd-HH-mm-ss");
		// When the parse yields null, the backup is stamped with the current time instead.
		backupTimeMillis = (d == null ? System.currentTimeMillis() : d.getTime());
		this.backupSetKey = backupSetKey;

		this.progressTracker = new Counter();
		this.journal = new JournalSession(backupSet, event, backupSetKey);
		this.reporter = new FileBackupTask(journal, event, backupSet, backupDate, lock, progressTracker, appContext, journalTransactionId);
		this.dispatcher = new Dispatcher(event, lock);

		// The journal is kept in the set's destination folder, under the set id.
		File journalDir = new File(backupSet.getDestinationDir(), backupSet.getBackupSetId());

		String dbUserName = backupSet.getDbUserName();
		String obUserName = backupSet.getUserName();
		String password = backupSet.getPassword();
		this.journalWriter = new JournalWriter(dbUserName, obUserName, password, journalDir.getAbsolutePath(), backupTimeMillis, backupSet, event);

        // The listener is removed only in run's finally.
        event.addListener(eventListener);

		this.backupDir = getTempFile(appContext, backupSet, backupDate);

		this.uploadMode = uploadMode;

		/*Fall back to the IPC directory when the backup set directory is not writable*/
		this.dataDir = backupSet.getBackupSetDir();
		if (!backupSet.isWritable(dataDir))
		{
			this.dataDir = backupSet.getIpcDir();
		}
	}

	/**
	 * Main entry to start backup
	 */
	public final void run()
	{
		// This is marked before the try, so markStopped in the finally pairs with it even when
		// doBackup throws.
		markRunning();

		try
		{
			doBackup();
		}
		catch (Exception ex)
		{
			event.fireLogErrorEvent(ex);
		}
		finally
		{
			event.removeListener(eventListener);
			markStopped();
		}
	}

	private final void doBackup()
	{
		enableBackupPrivilegeIfNeeded(backupSet);

		//Run the backup at minimum priority
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		deadline = System.currentTimeMillis() + 1000;
		boolean stillRunning = false;

		try
		{
			// Breaking out of this single pass skips the remaining steps, but the outer finally
			// still reports completion and cleans up.
			do /*Dummy loop*/
			{
				if (cancelled)
				{
					event.fireInterruptedByUserEvent("");
					break;
				}

				File running = new File(backupDir, "running");
				// A missing running file means no other upload holds the folder.
				boolean tobeUpload = (running.exists() ? isUploadMarker(running) : false);

				if (tobeUpload && running.lastModified() > System.currentTimeMillis() - 300000L)
				{
					// Another upload touched the running file less than 5 minutes ago.
					PausableTimer t = new PausableTimer();
					t.sleep(1000L);

					event.fireInterruptedByRunning("BS_STILL_RUNNING");
					// stillRunning stops the finally from logging the end and from deleting the
					// folder the other run is using.
					stillRunning = true;
					break;
				}

				// Check for 'error' & 'warning' file to set the proper status
				File errorFile = new File(backupDir, "error");
				// These checks only set the reporter's starting status; the backup still goes
				// ahead.
				if (new File(backupDir, "warning").exists())
				{
					reporter.status = "BS_STOP_SUCCESS_WITH_WARNING";
				}

				// Error is checked after warning, so when both files exist the error status wins.
				if (errorFile.exists())
				{
					reporter.status = "BS_STOP_SUCCESS_WITH_ERROR";
				}

				monitorThread.start();
				startJournal();
				try
				{
					// Each step returns at once when cancelled is set, so a cancel partway through
					// skips the rest while the finally still closes the journal.
					buildAndUpload();
					journal.flush();
					finishTrees();
					startDispatcher();
				}
				catch (java.io.IOException ex)
				{
					// I/O failures are logged as warnings and others as errors; neither stops the
					// completion report in the outer finally.
					event.fireLogWarnEvent(ex.getMessage());
				}
				catch (Exception ex)
				{
					event.fireLogErrorEvent(ex.getMessage());
				}
				finally
				{
					journal.close();
				}
			}
			while (false);

		}

		finally
		{
			finished = true;
            if (!stillRunning) logEndBackup();

			// The reporter's status key, possibly set by the warning or error file above, is
			// turned into a message for the completed event.
			String status = obcRes.getMessage(reporter.getStatus());
			event.fireCompletedEvent(status);

			if (uploadTree != null)
				uploadTree.release();
			if (remoteTree != null)
				remoteTree.release();
			// The folder is left in place while another run owns it.
			if (!stillRunning && backupDir.exists())
				FileUtil.deleteDir(backupDir);
		}
	}


    private final void startJournal()
    {
    	if (cancelled)
    	{
			return;
    	}

    	journalWriter.start(backupTimeMillis);
    }

	/**
	 * Builds the remote tree in a background thread and the upload tree,
	 * then waits for the remote tree builder to finish.
	 */
	private final void buildAndUpload()
		throws IOException, InterruptedException
	{

		// When cancelled, treeBuilderThread stays null and the finally skips the join.
		if (cancelled)
			return;

	  	try
	  	{
			buildRemoteTree();

			buildUploadTree();
		}
    	finally
    	{
			// wait up to 1 hour for the remote tree builder
	        if (treeBuilderThread != null)
	        	treeBuilderThread.join(3600000);
    	}
	}


    private final void buildRemoteTree() throws EOFException, BackupException3
    {
		// Tree storage goes under dataDir, which is the set's folder, or the IPC folder when that
		// is not writable.
		RecordStore treeStore = RemoteFileTree.createTree(dataDir);
        remoteTree = new RemoteFileTree(treeStore, "ROOT", event);
        remoteTree.flush();
		// The builder reads this task's state through the static accessors.
		Runnable r = new TreeBuilderTask(this);

		// This check comes after the tree is created, so a cancel here leaves remoteTree set, and
		// doBackup's finally releases it.
		if (cancelled)
			return;


        treeBuilderThread = new Thread(r, "Remote Tree Builder");
        treeBuilderThread.start();
    }

    private final void buildUploadTree() throws IOException
    {

    	if (cancelled)
    		return;

        RecordStore store = ConfigItem.openStore(dataDir);
        uploadTree = new FileTreeBuilder(store, appContext);
        uploadTree.reset();

        // buildTree returns the tree that is kept for the later compare and release, replacing the
        // builder made above.
        uploadTree = uploadTree.buildTree(backupSet, event, backupTimeMillis);
    }

    private final void finishTrees() throws IOException
    {

    	if (cancelled)
    		return;

		// buildAndUpload has already joined the remote builder thread before this point, though it
		// waits at most an hour.
		journal.compareTrees(remoteTree, uploadTree);

		uploadTree.finish();
		remoteTree.close();

		//Release memory held by the trees
		System.gc();
		System.gc();
		System.gc();
		System.runFinalization();
    }

    /**
     * Start dispatcher and upload queue. Upload backup files to server.
     */
    private final void startDispatcher() throws InterruptedException
    {

    	if (cancelled)
    		return;

        Thread dispatcher_thread = new Thread(dispatcher, "MySQL BackupSet Dispatcher: '"+backupSet.getName()+"'");

        dispatcher_thread.start();
        // The dispatcher gets half a second to start before the reporter runs on this thread.
        Thread.sleep(500);

        reporter.run();

        //wait for Sender to finish only
        dispatcher_thread.join();
    }

    private final void markRunning()
	{
		this.running = true;
		// The monitor is keyed by set id and backup date.
		runningMonitor = new BackupMonitor(backupSet.getBackupSetId(), backupDate, appContext);
		runningMonitor.markStart();
	}

	private final void markStopped()
	{
		this.running = false;
		// runningMonitor is null only when markRunning failed before assigning it.
		if (runningMonitor != null)
		{
			runningMonitor.markEnd();
		}
	}

	private final void logEndBackup()
	{
        Profile profile = appContext.getProfile();
        String obUserName = profile.getName();
        String obPassword = profile.getDescription();

        String status = reporter.getStatus();
        String schemaId = backupSet.getBackupSetId();
        try
        {
		    // The end record carries the tracker's next value and the reporter's final status; the
		    // last run time and the config are saved only when this call succeeds.
		    new EndBackupFile(obUserName, obPassword, schemaId, backupDate, progressTracker.nextValue(), status, appContext).execute(event);
		    backupSet.setLastRunTime(System.currentTimeMillis());
			saveConfigFile(appContext);
		}
		catch (Exception ex)
		{
			// The message is built but not logged
			String msg = "[UploadMySQLCmd.doEndBackup]: Error logging end to server. Exception = '" + ex.getMessage() + "'";
		}
	}

	/**
	 * Check attribute inside running file: returns true if its first line is "UPLOAD".
	 * A running file that cannot be opened or closed also counts as marked, in case some
	 * other backup is still writing to it.
	 * @param running
	 */
	public final boolean isUploadMarker(File running)
	{

		try
		{
			BufferedReader in = new BufferedReader(new FileReader(running));
			try
			{
				// readLine yields null for an empty file, which does not equal UPLOAD and so gives
				// false.
				return "UPLOAD".equals(in.readLine());
			}
			catch (Exception ex)
			{
				return false;
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException ex)
		{
			return true;
		}
	}

	/*Accessors used by the helper threads and listeners*/
	static final BackupSet getBackupSet(BackupSetTask task)
	{
		return task.backupSet;
	}

	static final BackupSetEvent getEvent(BackupSetTask task)
	{
		return task.event;
	}

	static final boolean isCancelled(BackupSetTask task)
	{
		return task.cancelled;
	}

	static final PausableTimer getSleepTimer(BackupSetTask task)
	{
		return task.sleepTimer;
	}

	static final boolean isFinished(BackupSetTask task)
	{
		return task.finished;
	}

	static final boolean isRunning(BackupSetTask task)
	{
		return task.running;
	}

	static final BackupMonitor getRunningMonitor(BackupSetTask task)
	{
		return task.runningMonitor;
	}

	static final RequestGenerator getReporter(BackupSetTask task)
	{
		return task.reporter;
	}

	static final AppContext getAppContext(BackupSetTask task)
	{
		return task.appContext;
	}

	static final String getBackupDate(BackupSetTask task)
	{
		return task.backupDate;
	}

	static final PausableTimer getWaitTimer(BackupSetTask task)
	{
		return task.waitTimer;
	}

	static final ObcRes getObcRes(BackupSetTask task)
	{
		return task.obcRes;
	}

	static final boolean setCancelled(BackupSetTask task, boolean cancelled)
	{
		task.cancelled = cancelled;
		// Returns the value it set, so a caller can use the assignment inside an expression.
		return cancelled;
	}

	static final Counter getProgressTracker(BackupSetTask task)
	{
		return task.progressTracker;
	}

	static final RemoteFileTree getRemoteTree(BackupSetTask task)
	{
		return task.remoteTree;
	}
} // End of BackupSetTask
