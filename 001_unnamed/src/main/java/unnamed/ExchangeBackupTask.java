/*
 * Runs one Exchange dump for a backup set on the calling thread. The constructor resolves the set,
 * fixes the start time and builds the helper that writes the spool. run holds the monitor lock
 * around the work and removes the event listener at the end. Inside, the start is logged, the
 * watch thread started, the server told of the start and the pre-commands run; then the helper
 * dumps logs or databases unless a stop has come, and the post-commands follow. The watch thread
 * and listener see and change the task's state only through the static accessors, chiefly the
 * interrupted and cancelled flags.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.EventListener;

/**
 * The dump half of an MS Exchange Server run: the Exchange backup library spools the selected
 * storage groups' databases (type DATABASE) or transaction logs (LOG) under
 * <destination>/<set id>, for ExchangeBackupJob to upload. The library is loaded when the task is
 * made, so where it is missing the task is never made. The static accessors at the end give the
 * watch thread and the listener the task's state.
 */
public class ExchangeBackupTask extends BackupTask2
{
	private Thread watcher = new InterruptWatcher5(this);
	private EventListener listener = new LogEventListener(this);
	private ObcRes res = AppContext.getResources();
	private PausableTimer sleeper = new PausableTimer();
	private Counter counter = new Counter();
	// cancelled ends the watch once the run is over; interrupted is raised by any stop.
	private boolean cancelled = false;
	private boolean interrupted = false;

	private AppContext context;
	private BackupSet backupSet;
	private BackupSetEvent event;
	private String timestamp;
	private String backupType;
	private long timeMillis;
	private File jobDir;
	private BackupMonitor logger;
	private ExchangeBackupHelper helper;

	public ExchangeBackupTask(AppContext context, String backupSetId, String timestamp, String backupType,
		BackupSetEvent event) throws MSExchangeExpt
	{
		super(event);
		this.context = context;
		this.backupSet = context.getSession().getBackupSet(backupSetId);
		this.event = event;
		this.timestamp = timestamp;
		this.backupType = backupType;
		Date date = DateUtil.parseDate(timestamp, "yyyy-MM-dd-HH-mm-ss");
		// A timestamp not in year-month-day-hour-minute-second form parses to null, so the start
		// time falls back to the current clock.
		this.timeMillis = date == null ? System.currentTimeMillis() : date.getTime();

		File destinationDir = new File(backupSet.getDestinationDir(), backupSet.getBackupSetId());
		this.helper = new ExchangeBackupHelper(destinationDir.getAbsolutePath(), timeMillis, backupSet, event, context);
		this.jobDir = getTempFile(context, backupSet, timestamp);
		// Registered here, before run, and removed only in run's finally, so a task that is made
		// but never run keeps its listener on the event.
		event.addListener(listener);
	}

	public final void run()
	{
		logger = new BackupMonitor(backupSet.getBackupSetId(), timestamp, context);
		logger.acquire();
		try
		{
			runBackup();
		}
		catch (Exception e)
		{
			event.fireLogErrorEvent(e);
		}
		finally
		{
			// Reached on success, on failure and on InterruptedException alike, so the watch is
			// always told to end and the monitor is always released.
			cancelled = true;
			sleeper.pause();
			event.removeListener(listener);
			logger.release();
		}
	}

	private final void runBackup() throws InterruptedException
	{
		interrupted = false;
		enableBackupPrivilegeIfNeeded(backupSet);
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		String message = res.formatMessage("BS_START", AppConfig.osDescription + " (" + AppConfig.getLocalHostName() + ")",
			Constants.VERSION);
		event.fireLogInfoEvent(message);
		event.fireLogServerInfoEvent(message);

		// A Thread can be started only once, so run may be called at most once per task.
		watcher.start();
		// An interrupt during this pause leaves runBackup with InterruptedException before the
		// start request is sent, and run logs it as an error.
		Thread.sleep(500);
		sendStartRequest();
		// The pre-commands sit outside the try, so if they throw, the post-commands are skipped.
		runPreCommands(backupSet.getHistoryList());
		try
		{
			if (!interrupted)
			{
				// Only the exact text LOG picks the log dump; any other type, null included, dumps
				// the databases.
				if ("LOG".equals(backupType))
				{
					helper.backupLog();
				}
				else
				{
					helper.backupDatabase();
				}
			}
		}
		finally
		{
			runPostCommands(backupSet.getTempList());
		}
	}

	private final void sendStartRequest()
	{
		try
		{
			PropertyConfigFile config = context.getServerConfig();
			LogStartBackupRequest request = new LogStartBackupRequest(config.getId(), config.getPassword(), backupSet.getBackupSetId(),
				timestamp, counter.nextValue(), context);
			InputStream in = request.openStream();
			String reply = new BufferedReader(new InputStreamReader(in)).readLine();
			// A reply other than this exact line, or no line at all, becomes an exception whose
			// message goes into the interrupted-by-system event; nothing is thrown to the caller.
			if (!"<Reply><OK/></Reply>".equals(reply))
			{
				throw new Exception(reply);
			}
		}
		catch (Exception e)
		{
			event.fireInterruptedBySystemEvent(res.formatMessage("BS_LOG_START_ERROR", e.getMessage()));
		}
	}

	static final BackupSet getBackupSet(ExchangeBackupTask task)
	{
		return task.backupSet;
	}

	static final BackupSet getBackupSetNode(ExchangeBackupTask task)
	{
		return task.backupSet;
	}

	/**
	 * Returns the event, as getEvent does, not the listener field.
	 */
	static final BackupSetEvent getEventListener(ExchangeBackupTask task)
	{
		return task.event;
	}

	static final BackupSetEvent getEvent(ExchangeBackupTask task)
	{
		return task.event;
	}

	static final AppContext getContext(ExchangeBackupTask task)
	{
		return task.context;
	}

	/**
	 * Null until run has begun.
	 */
	static final BackupMonitor getLogger(ExchangeBackupTask task)
	{
		return task.logger;
	}

	/**
	 * The session id is the run's timestamp.
	 */
	static final String getSessionId(ExchangeBackupTask task)
	{
		return task.timestamp;
	}

	static final File getCurrentJob(ExchangeBackupTask task)
	{
		return task.jobDir;
	}

	static final PausableTimer getSleeper(ExchangeBackupTask task)
	{
		return task.sleeper;
	}

	static final boolean isCancelled(ExchangeBackupTask task)
	{
		return task.cancelled;
	}

	static final boolean isInterrupted(ExchangeBackupTask task)
	{
		return task.interrupted;
	}

	/**
	 * Returns the value just set.
	 */
	static final boolean setInterrupted(ExchangeBackupTask task, boolean interrupted)
	{
		task.interrupted = interrupted;
		return interrupted;
	}
}
