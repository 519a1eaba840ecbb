/*
 * Routes log events from a backup run to the owning ExchangeBackupTask. Info and completion events
 * go to its logger; warnings and errors also fire log-server events on the task's event object.
 * The send*Report methods upload the event text with the user name and password from the task's
 * access info, plus the backup set id and session id. Errors and uploaded warnings also set the
 * current job's status to "error" or "warning", and each stop notification only marks the task
 * interrupted.
 */
package unnamed;

/*
 * backup driver 의 LogListener class
 */
class LogEventListener extends AbstractLogListener 
{
    private final ExchangeBackupTask owner;
    
    LogEventListener(ExchangeBackupTask driver)
	{
	    this.owner = driver;
	}

    public final void doLogInfo(LogEvent event)
    {
        ExchangeBackupTask.getLogger(owner).info(event.toString());
    }
	
    public final void doLogWarn(LogEvent event)
	{
		ExchangeBackupTask.getLogger(owner).warn(event.toString());
		ExchangeBackupTask.getEvent(owner).fireLogServerWarnEvent(event.toString());
	}
	  
    public final void doLogError(LogEvent event)
	{
        // When the detail is an Exception, its message replaces the event text, so the logged and
        // reported text is null if that exception has no message.
        Object cause = event.getDetail();
        String name = cause instanceof Exception ? ((Exception) cause).getMessage() : event.toString();

        // log and report....
        ExchangeBackupTask.getLogger(owner).error(name);
        ExchangeBackupTask.getEvent(owner).fireLogServerErrorEvent(name);

        // mark the job status
        owner.updateJobStatus(ExchangeBackupTask.getCurrentJob(owner), "error");
	}

    public final void sendInfoReport(LogEvent event)
    {
        PropertyConfigFile access = ExchangeBackupTask.getContext(owner).getAccessInfo();
        String userName = access.getUserName();
        String userPassword = access.getUserPassword();
        String logString = event.toString();
        LogInfoRequest task = new LogInfoRequest(userName, userPassword, ExchangeBackupTask.getBackupSetNode(owner).getBackupSetId(), ExchangeBackupTask.getSessionId(owner), logString, ExchangeBackupTask.getContext(owner));
        task.uploadInfo(ExchangeBackupTask.getEvent(owner));
    }
	
    public final void sendWarnReport(LogEvent event)
    {
        PropertyConfigFile access = ExchangeBackupTask.getContext(owner).getAccessInfo();
        String userName = access.getUserName();
        String userPassword = access.getUserPassword();
        String logString = event.toString();
        WarnLog task = new WarnLog(userName, userPassword, ExchangeBackupTask.getBackupSetNode(owner).getBackupSetId(), ExchangeBackupTask.getSessionId(owner), logString, ExchangeBackupTask.getContext(owner));
        task.uploadWarning(ExchangeBackupTask.getEvent(owner));
        // Only the warning upload changes job status; sendInfoReport and sendErrorReport leave it
        // alone.
        owner.updateJobStatus(ExchangeBackupTask.getCurrentJob(owner), "warning");
    }
	
    public final void sendErrorReport(LogEvent event)
    {
        PropertyConfigFile access = ExchangeBackupTask.getContext(owner).getAccessInfo();
        String userName = access.getUserName();
        String userPassword = access.getUserPassword();
        String logString = event.toString();
        ErrorUploadCmd task = new ErrorUploadCmd(userName, userPassword, ExchangeBackupTask.getBackupSetNode(owner).getBackupSetId(), ExchangeBackupTask.getSessionId(owner), logString, ExchangeBackupTask.getContext(owner));
        task.uploadError(ExchangeBackupTask.getEvent(owner));
    }
	
    /**
     * System error, user stop, quota and scheduled stop are handled alike: only the interrupted
     * flag is set, and nothing is logged or uploaded.
     */
    public final void onSystemError(LogEvent event)
    {
        ExchangeBackupTask.setInterrupted(owner, true);
    }
	
    public final void onUserStop(LogEvent event)
    {
        ExchangeBackupTask.setInterrupted(owner, true);
    }
	
    public final void onQuotaExceeded(LogEvent event)
    {
        ExchangeBackupTask.setInterrupted(owner, true);
    }
	
    public final void onScheduledStop(LogEvent event)
    {
        ExchangeBackupTask.setInterrupted(owner, true);
    }
	
    public final void logCompletion(LogEvent log)
    {
        ExchangeBackupTask.getLogger(owner).info(log.toString());
    }

}
