package unnamed;

/**
 * Passes backup log events on to the owning BackupMonitor2's logger and log event source, and
 * records why the backup stopped.
 */
class BackupLogListener3 extends AbstractLogListener
{
	private final BackupMonitor2 owner;

	BackupLogListener3(BackupMonitor2 owner)
	{
		this.owner = owner;
	}

	public final void doLogInfo(LogEvent e)
	{
		BackupMonitor2.getLogger(owner).logInfo(e.toString());
	}

	public final void doLogWarn(LogEvent e)
	{
		BackupMonitor2.getLogger(owner).logWarn(e.toString());
	}

	public final void doLogError(LogEvent e)
	{
		Object obj = e.getData();
		String message;
		// For exception data the exception's message is logged instead of the event text, and that
		// message may be null.
		if (obj instanceof Exception)
		{
			message = ((Exception) obj).getMessage();
		}
		else
		{
			message = e.toString();
		}

		BackupMonitor2.getLogger(owner).logError(message);

		// Any logged error marks the run as finished with errors without stopping it.
		BackupMonitor2.setStopStatus(owner, "BS_STOP_SUCCESS_WITH_ERROR");
	}

	public final void logCompletion(LogEvent e)
	{
		String message = e.toString();

		// The text is compared with localized resource strings, so this depends on the message
		// having been built from the same resource bundle.
		if (BackupMonitor2.getResources(owner).getMessage("BS_STOP_SUCCESS_WITH_ERROR").equals(message))
		{
			BackupMonitor2.getLogEventSource(owner).fireLogErrorEvent(message);
		}
		else if (BackupMonitor2.getResources(owner).getMessage("BS_STOP_SUCCESS_WITH_WARNING").equals(message))
		{
			BackupMonitor2.getLogEventSource(owner).fireLogWarnEvent(message);
		}
		else
		{
			BackupMonitor2.getLogEventSource(owner).fireLogInfoEvent(message);
		}
	}

	public final void onSystemError(LogEvent e)
	{
		// The stopped flag is set before the status, so any reader that sees stopped also sees a
		// stop reason.
		BackupMonitor2.setStopped(owner, true);
		BackupMonitor2.setStopStatus(owner, "BS_STOP_BY_SYSTEM_ERROR");
	}

	public final void onUserStop(LogEvent e)
	{
		BackupMonitor2.setStopped(owner, true);
		BackupMonitor2.setStopStatus(owner, "BS_STOP_BY_USER");
	}
}
