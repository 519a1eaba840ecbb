/*
 * Routes a backup job's log events to a log panel writer and to BackupManager's message log, and
 * on completion clears the job from BackupManager's running-job state. Info, warning and error
 * events each go to the writer at their own level with a fresh timestamp, while status updates
 * reach BackupManager alone.
 */
package unnamed;

class BackupLogListener4 extends AbstractLogListener
{
	private final String jobName;
	private final ButtonActionHandler logWriter;
 
	BackupLogListener4(String jobName, ButtonActionHandler logWriter) 
	{
		this.jobName = jobName;
		this.logWriter = logWriter;
	}
	
	/**
	 * Removes the job, keyed by jobName, from the running jobs and from the action state,
	 * refreshing the menu in between; completion writes no log line.
	 */
	public void logCompletion(LogEvent e)
	{
		BackupManager.getRunningJobs().remove(jobName);
		BackupManager.updateMenuState();
		BackupManager.actionState.removeJob(jobName);
	}

	public void doLogInfo(LogEvent e)
	{
		String message = e.toString();
		logWriter.addLog(LogPanel.INFO_LEVEL, message, DateUtil.getTimestamp());
		BackupManager.logMessage(message);
	}

	public void doLogWarn(LogEvent e)
	{
		String message = e.toString();
		logWriter.addLog(LogPanel.WARN_LEVEL, message, DateUtil.getTimestamp());
		BackupManager.logMessage(message);
	}

	public void onWarning(LogEvent e)
	{
		String message = e.toString();
		logWriter.addLog(LogPanel.WARN_LEVEL, message, DateUtil.getTimestamp());
		BackupManager.logMessage(message);	
	}	

	public void logError(LogEvent e)
	{		
		String message = e.toString();
		logWriter.addLog(LogPanel.ERROR_LEVEL, message, DateUtil.getTimestamp());
		BackupManager.logMessage(message);		
	}

	public void doLogError(LogEvent e)
	{
		String message = e.toString();
		logWriter.addLog(LogPanel.ERROR_LEVEL, message, DateUtil.getTimestamp());
		BackupManager.logMessage(message);		
	}
	
	public void onStatusUpdate(LogEvent e)
	{		
		BackupManager.logMessage(e.toString());
	}
}
