/*
 * Maps each log event of a BackupSetCmd run to its effects, reaching the run's monitor, context,
 * timers and job runner through BackupSetCmd's static accessors with owner. Warning and error
 * lines go to the run's log and are also fired on the set event that BackupTask2 holds for the
 * command. The report methods build a message from the profile's name and description, the set ID
 * and the session ID. The stop callbacks share one path that sets a status and cancels the run.
 */
package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

/**
 * The listener of a file backup run (BackupSetCmd): writes the run's log lines to its
 * BackupMonitor, sends the server's log lines, records why a run stops and logs its outcome.
 */
class BackupSetListener extends AbstractLogListener
{
	private final BackupSetCmd owner;

	BackupSetListener(BackupSetCmd owner)
	{
		this.owner = owner;
	}

	/**
	 * An error carried as an Exception is logged by its message, else by the event's text; a null
	 * message is written as empty line text.
	 */
	private static final String messageOf(LogEvent e)
	{
		Object o = e.getData();
		return o instanceof Exception ? ((Exception) o).getMessage() : e.toString();
	}

	/**
	 * Looked up on each call, not kept in a field.
	 */
	private final BackupSetEvent event()
	{
		return BackupTask2.getBackupSetEvent(owner);
	}

	public final void doLogInfo(LogEvent e)
	{
		BackupSetCmd.getMonitor(owner).logInfo(e.toString());
	}

	public final void doLogWarn(LogEvent e)
	{
		BackupSetCmd.getMonitor(owner).logWarning(e.toString());
		event().fireLogServerWarnEvent(e.toString());
	}

	public final void doLogError(LogEvent e)
	{
		String msg = messageOf(e);
		BackupSetCmd.getMonitor(owner).logError(msg);
		event().fireLogServerErrorEvent(msg);
	}

	public final void sendInfoReport(LogEvent e)
	{
		Profile profile = BackupSetCmd.getContext(owner).getProfile();
		new InfoLogSender(profile.getName(), profile.getDescription(), BackupSetCmd.getBackupSet(owner).getBackupSetId(),
			BackupSetCmd.getSessionId(owner), e.toString(), BackupSetCmd.getContext(owner)).sendLog(event());
	}

	public final void sendWarnReport(LogEvent e)
	{
		Profile profile = BackupSetCmd.getContext(owner).getProfile();
		new ObcWarnMessage(profile.getName(), profile.getDescription(), BackupSetCmd.getBackupSet(owner).getBackupSetId(),
			BackupSetCmd.getSessionId(owner), e.toString(), BackupSetCmd.getContext(owner)).sendWarning(event());
	}

	public final void sendErrorReport(LogEvent e)
	{
		Profile profile = BackupSetCmd.getContext(owner).getProfile();
		new ErrorLog(profile.getName(), profile.getDescription(), BackupSetCmd.getBackupSet(owner).getBackupSetId(),
			BackupSetCmd.getSessionId(owner), e.toString(), BackupSetCmd.getContext(owner)).checkLogReply(event());
	}

	/**
	 * A stop wakes both timers, gives the run its stop status and marks it cancelled.
	 */
	private final void stop(String status)
	{
		BackupSetCmd.getPollTimer(owner).pause();
		BackupSetCmd.getRetryTimer(owner).pause();
		BackupSetCmd.getJobRunner(owner).setStatus(status);
		BackupSetCmd.setCancelled(owner, true);
	}

	public final void onSystemError(LogEvent e)
	{
		// Only a system error formats its status with the event's text; the other stops pass a
		// key, and a skip passes the event's text itself.
		stop(AppContext.getObcResources().format("BS_STOP_BY_SYSTEM_ERROR", e.toString()));
	}

	public final void onUserStop(LogEvent e)
	{
		stop("BS_STOP_BY_USER");
	}

	public final void onQuotaExceeded(LogEvent e)
	{
		stop("BS_STOP_BY_QUOTA_EXCEEDED");
	}

	public final void onScheduledStop(LogEvent e)
	{
		stop("BS_STOP_BY_SCHEDULER");
	}

	public final void onSkip(LogEvent e)
	{
		stop(e.toString());
	}

	public final void logCompletion(LogEvent e)
	{
		String message = e.toString();

		// Compared with the resolved texts, not the keys; any other message is fired as a
		// completion warning.
		if (AppContext.getObcResources().getString("BS_STOP_SUCCESS_WITH_ERROR").equals(message))
		{
			event().fireLogCompleteErrorEvent(message);
		}
		else if (AppContext.getObcResources().getString("BS_STOP_SUCCESS").equals(message))
		{
			event().fireLogInfoEvent(message);
		}
		else
		{
			event().fireLogCompleteWarnEvent(message);
		}
	}

	/**
	 * Unlike doLogError, logError and onWarning only write to the run's log and fire no server
	 * event.
	 */
	public final void logError(LogEvent e)
	{
		BackupSetCmd.getMonitor(owner).logError(messageOf(e));
	}

	public final void onWarning(LogEvent e)
	{
		BackupSetCmd.getMonitor(owner).logWarning(messageOf(e));
	}
}
