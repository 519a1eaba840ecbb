/*
 * Turns the log and stop events of an Oracle upload run into actions on its owner
 * BackupSetRunner3, reaching the owner's monitor, event hub, transfer state, locks and context
 * through that class's static accessors. Log events go to the monitor, and some also go to the
 * server. Errors and warnings set the transfer's status, and stop events record a stop reason and
 * mark the run cancelled. logCompletion chooses the completion event by comparing the message with
 * resource texts.
 */
package unnamed;

/**
 * The listener of an Oracle upload run (BackupSetRunner3): writes the run's log lines to its
 * BackupMonitor, sends the server's log lines, records why the run stops and logs its outcome.
 */
class RunnerEventListener extends AbstractLogListener
{
	private final BackupSetRunner3 owner;

	RunnerEventListener(BackupSetRunner3 owner)
	{
		this.owner = owner;
	}

	/**
	 * Uses the exception's message when the event's detail is an Exception, and otherwise uses the
	 * event's own text.
	 */
	private static final String messageOf(LogEvent e)
	{
		Object o = e.getDetail();
		return o instanceof Exception ? ((Exception) o).getMessage() : e.toString();
	}

	public final void doLogInfo(LogEvent e)
	{
		BackupSetRunner3.monitorOf(owner).logInfo(e.toString());
	}

	public final void doLogWarn(LogEvent e)
	{
		BackupSetRunner3.monitorOf(owner).logWarning(e.toString());
		BackupSetRunner3.eventOf(owner).fireLogServerWarnEvent(e.toString());
	}

	public final void doLogError(LogEvent e)
	{
		String msg = messageOf(e);
		BackupSetRunner3.monitorOf(owner).logError(msg);
		BackupSetRunner3.eventOf(owner).fireLogServerErrorEvent(msg);
		// Any error marks the run as done with errors; sendWarnReport checks this status, so a
		// later warning cannot replace it.
		BackupSetRunner3.transferOf(owner).status = "BS_STOP_SUCCESS_WITH_ERROR";
	}

	public final void logError(LogEvent e)
	{
		BackupSetRunner3.monitorOf(owner).logError(messageOf(e));
	}

	public final void onWarning(LogEvent e)
	{
		BackupSetRunner3.monitorOf(owner).logWarning(messageOf(e));
	}

	public final void sendInfoReport(LogEvent e)
	{
		Profile profile = BackupSetRunner3.contextOf(owner).getProfile();
		new InfoLogSender(profile.getName(), profile.getDescription(), BackupSetRunner3.backupSetOf(owner).getBackupSetId(),
			BackupSetRunner3.timestampOf(owner), e.toString(), BackupSetRunner3.contextOf(owner)).sendLog(BackupSetRunner3.eventOf(owner));
	}

	public final void sendWarnReport(LogEvent e)
	{
		Profile profile = BackupSetRunner3.contextOf(owner).getProfile();
		new ObcWarnMessage(profile.getName(), profile.getDescription(), BackupSetRunner3.backupSetOf(owner).getBackupSetId(),
			BackupSetRunner3.timestampOf(owner), e.toString(), BackupSetRunner3.contextOf(owner)).sendWarning(BackupSetRunner3.eventOf(owner));

		// A warning raises only a status that is not already the error one; for example, after
		// doLogError has set BS_STOP_SUCCESS_WITH_ERROR, a warning report leaves it unchanged.
		if (!"BS_STOP_SUCCESS_WITH_ERROR".equals(BackupSetRunner3.transferOf(owner).status))
		{
			BackupSetRunner3.transferOf(owner).status = "BS_STOP_SUCCESS_WITH_WARNING";
		}
	}

	public final void sendErrorReport(LogEvent e)
	{
		Profile profile = BackupSetRunner3.contextOf(owner).getProfile();
		new ErrorLog(profile.getName(), profile.getDescription(), BackupSetRunner3.backupSetOf(owner).getBackupSetId(),
			BackupSetRunner3.timestampOf(owner), e.toString(), BackupSetRunner3.contextOf(owner)).checkLogReply(BackupSetRunner3.eventOf(owner));
	}

	/**
	 * A stop wakes both timers, gives the run its stop status and marks it cancelled.
	 */
	private final void stop(String status)
	{
		BackupSetRunner3.lockOf(owner).pause();
		BackupSetRunner3.pauseLockOf(owner).pause();
		BackupSetRunner3.transferOf(owner).setStopReason(status);
		BackupSetRunner3.setCancelled(owner, true);
	}

	public final void onSystemError(LogEvent e)
	{
		// Only this stop resolves a message, with the event's text as its argument; the other
		// stops pass a bare key, and onSkip passes the event's own text.
		stop(BackupSetRunner3.resOf(owner).getMessage("BS_STOP_BY_SYSTEM_ERROR", e.toString()));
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

		// Compares with resolved texts, not keys: a message equal to the error text fires an error
		// completion, one equal to the success text fires an info event, and any other text fires
		// a warning completion.
		if (BackupSetRunner3.resOf(owner).getMessage("BS_STOP_SUCCESS_WITH_ERROR").equals(message))
		{
			BackupSetRunner3.eventOf(owner).fireLogCompleteErrorEvent(message);
		}
		else if (BackupSetRunner3.resOf(owner).getMessage("BS_STOP_SUCCESS").equals(message))
		{
			BackupSetRunner3.eventOf(owner).fireLogInfoEvent(message);
		}
		else
		{
			BackupSetRunner3.eventOf(owner).fireLogCompleteWarnEvent(message);
		}
	}
}
