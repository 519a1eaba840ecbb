package unnamed;

/**
 * A seed load's (ShadowCopyBackupTask's) listener: writes its log lines to the run's log, and
 * records an error, a stop by the system or by the user as the run's stop status.
 */
class ShadowEventListener extends AbstractLogListener
{
	private final ShadowCopyBackupTask task;

	ShadowEventListener(ShadowCopyBackupTask task)
	{
		this.task = task;
	}

	public void doLogInfo(LogEvent e)
	{
		ShadowCopyBackupTask.getLogTracker(task).logInfo(e.toString());
	}

	public void doLogWarn(LogEvent e)
	{
		ShadowCopyBackupTask.getLogTracker(task).logWarn(e.toString());
	}

	public void doLogError(LogEvent e)
	{
		Object obj = e.getPayload();
		String errorMessage = obj instanceof Exception ? ((Exception) obj).getMessage() : e.toString();
		ShadowCopyBackupTask.getLogTracker(task).logError(errorMessage);
		ShadowCopyBackupTask.setStopStatus(task, "BS_STOP_SUCCESS_WITH_ERROR");
	}

	public void logCompletion(LogEvent e)
	{
		String eMessage = e.toString();
		if (ShadowCopyBackupTask.getMessages(task).getMessage("BS_STOP_SUCCESS_WITH_ERROR").equals(eMessage))
		{
			ShadowCopyBackupTask.getEvent(task).fireLogErrorEvent(eMessage);
		}
		else if (ShadowCopyBackupTask.getMessages(task).getMessage("BS_STOP_SUCCESS_WITH_WARNING").equals(eMessage))
		{
			ShadowCopyBackupTask.getEvent(task).fireLogWarnEvent(eMessage);
		}
		else
		{
			ShadowCopyBackupTask.getEvent(task).fireLogInfoEvent(eMessage);
		}
	}

	public void onSystemError(LogEvent e)
	{
		ShadowCopyBackupTask.setCancelled(task, true);
		ShadowCopyBackupTask.setStopStatus(task, "BS_STOP_BY_SYSTEM_ERROR");
	}

	public void onUserStop(LogEvent e)
	{
		ShadowCopyBackupTask.setCancelled(task, true);
		ShadowCopyBackupTask.setStopStatus(task, "BS_STOP_BY_USER");
	}
}
