/*
 * Runs one System State dump of a backup set. The constructor resolves the set, the run time and
 * the paths, and registers a SystemStateLogListener on the set's event. run holds a BackupMonitor
 * while it reports the start to the server, runs the pre-commands, dumps the System State unless
 * the run has been cancelled, and then runs the post-commands in any case. The listener reads this
 * task's state through the static accessors and stops the dump through setCancelled. Exceptions
 * from the run are fired as log errors instead of being thrown.
 */
package unnamed;

import com.ixdaria.afc.microsoft.SystemStateExpt$SystemStateNotAvailable;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.EventListener;

/**
 * The dump half of a System State run: ntbackup writes the System State to
 * <destination>/<set id>/<HOST>/SystemState.bkf (with the run's time appended), between the set's
 * pre- and post-backup commands, for BackupSetRunner to upload. Where ntbackup is not at hand the
 * task is never made (SystemStateFiles throws SystemStateNotAvailable).
 */
public class SystemStateBackupTask extends BackupTask2
{
	private EventListener listener = new SystemStateLogListener(this);
	private ObcRes res = AppContext.getResources();
	private Counter counter = new Counter();
	private boolean cancelled = false;

	private AppContext context;
	private BackupSet backupSet;
	private BackupSetEvent event;
	private String timestamp;
	private long timeMillis;
	private File jobDir;
	private BackupMonitor logger;
	private SystemStateFiles systemStateFiles;

	public SystemStateBackupTask(AppContext context, String backupSetId, String timestamp, String backupType,
		BackupSetEvent event) throws SystemStateExpt$SystemStateNotAvailable, BackupException3
	{
		super(event);
		this.context = context;
		this.backupSet = context.getSession().getBackupSet(backupSetId);
		this.event = event;
		this.timestamp = timestamp;
		Date date = DateUtil.parseDate(timestamp, "yyyy-MM-dd-HH-mm-ss");
		// When parseDate returns null, for a timestamp that is not in yyyy-MM-dd-HH-mm-ss form,
		// the current time is used, so the .bkf name still gets a time.
		this.timeMillis = date == null ? System.currentTimeMillis() : date.getTime();

		File systemStateDir = new File(backupSet.getDestinationDir(), backupSet.getBackupSetId());
		this.systemStateFiles = new SystemStateFiles(systemStateDir.getAbsolutePath(), timeMillis);
		this.jobDir = getTempFile(context, backupSet, timestamp);
		// The listener is removed only in run's finally block, so it receives every event the run
		// fires.
		event.addListener(listener);
	}

	public final void run()
	{
		logger = new BackupMonitor(backupSet.getBackupSetId(), timestamp, context);
		// acquire comes before the try and release sits in finally, so the monitor is released
		// even when the backup throws.
		logger.acquire();
		try
		{
			runBackup();
		}
		catch (Exception e)
		{
			// The exception is logged through the event and not rethrown; the finally block then
			// unhooks the listener.
			event.fireLogErrorEvent(e);
		}
		finally
		{
			event.removeListener(listener);
			logger.release();
		}
	}

	private final void runBackup()
	{
		enableBackupPrivilegeIfNeeded(backupSet);
		// Lowers this thread's priority for the rest of the run, including the commands and the
		// dump.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		String message = res.formatMessage("BS_START", AppConfig.osDescription + " (" + AppConfig.getLocalHostName() + ")",
			Constants.VERSION);
		event.fireLogInfoEvent(message);
		event.fireLogServerInfoEvent(message);

		// A failed start request does not throw. It fires an interrupted-by-system event, and the
		// run continues.
		sendStartRequest();
		runPreCommands(backupSet.getHistoryList());
		try
		{
			// cancelled is checked only once, here, after the pre-commands. A stop that arrives
			// after this check does not skip the dump.
			if (!cancelled)
			{
				File systemStateDir = new File(backupSet.getDestinationDir(), backupSet.getBackupSetId());
				String hostName = "localhost";
				try
				{
					// The host name is upper-cased to name the folder; for example, host backup01
					// gives <dir>/<id>/BACKUP01/SystemState.bkf. If the host cannot be resolved,
					// the folder is the lower-case "localhost".
					hostName = InetAddress.getLocalHost().getHostName().toUpperCase();
				}
				catch (UnknownHostException e)
				{
				}
				String bkfPathAndName = systemStateDir.getAbsolutePath() + File.separator + hostName + File.separator
					+ "SystemState.bkf";
				// Both the plain path and the copy with the run's time appended by
				// SystemStateFiles are passed on.
				backupSystemState(backupSet, bkfPathAndName, systemStateFiles.appendTimestamp(bkfPathAndName), context);
			}
		}
		finally
		{
			// Post-commands run whether the dump ran, was skipped or threw.
			runPostCommands(backupSet.getTempList());
		}
	}

	private final void sendStartRequest()
	{
		try
		{
			PropertyConfigFile config = context.getServerConfig();
			// The request sends the server config's id and password, the set id, the run time and
			// the counter's next value.
			LogStartBackupRequest request = new LogStartBackupRequest(config.getId(), config.getPassword(), backupSet.getBackupSetId(),
				timestamp, counter.nextValue(), context);
			InputStream in = request.openStream();
			String reply = new BufferedReader(new InputStreamReader(in)).readLine();
			// Any reply other than the exact one-line OK, including a null reply at the end of the
			// stream, becomes an exception whose message is that reply.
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

	/**
	 * These static accessors let SystemStateLogListener read the task's private state.
	 */
	static final BackupSet getBackupSet(SystemStateBackupTask task)
	{
		return task.backupSet;
	}

	static final BackupSetEvent getEvent(SystemStateBackupTask task)
	{
		return task.event;
	}

	static final AppContext getContext(SystemStateBackupTask task)
	{
		return task.context;
	}

	static final BackupMonitor getLogger(SystemStateBackupTask task)
	{
		return task.logger;
	}

	static final String getTimestamp(SystemStateBackupTask task)
	{
		return task.timestamp;
	}

	static final File getJobDir(SystemStateBackupTask task)
	{
		return task.jobDir;
	}

	/**
	 * Returns the value just set.
	 */
	static final boolean setCancelled(SystemStateBackupTask task, boolean cancelled)
	{
		task.cancelled = cancelled;
		return cancelled;
	}
}
