package unnamed;

/*
 * backup driver 의 LogListener class
 */
class LogEventListener extends AbstractLogListener 
{
    private final BackupDriver owner;
    
    LogEventListener(BackupDriver driver)
	{
	    this.owner = driver;
	}

    public final void doLogInfo(LogEvent event)
    {
        BackupDriver.getLogger(owner).info(event.toString());
    }
	
    /**
     * Warnings go to the local log and are also forwarded as a server warning event.
     */
    public final void doLogWarn(LogEvent event)
	{
		BackupDriver.getLogger(owner).warn(event.toString());
		BackupDriver.getEvent(owner).fireLogServerWarnEvent(event.toString());
	}
	  
    /**
     * For an exception detail, its message is logged in place of the event text, and the current
     * job is then marked "error".
     */
    public final void doLogError(LogEvent event)
	{
        Object cause = event.getDetail();
        String name = cause instanceof Exception ? ((Exception) cause).getMessage() : event.toString();

        // log and report....
        BackupDriver.getLogger(owner).error(name);
        BackupDriver.getEvent(owner).fireLogServerErrorEvent(name);

        // mark the job status
        owner.updateJobStatus(BackupDriver.getCurrentJob(owner), "error");
	}

    public final void sendInfoReport(LogEvent event)
    {
        AccessInfo access = BackupDriver.getContext(owner).getAccessInfo();
        String userName = access.getUserName();
        String userPassword = access.getUserPassword();
        String logString = event.toString();
        InfoUploadCmd task = new InfoUploadCmd(userName, userPassword, BackupDriver.getBackupSetNode(owner).getBackupSetId(), BackupDriver.getSessionId(owner), logString, BackupDriver.getContext(owner));
        task.uploadInfo(BackupDriver.getEvent(owner));
    }
	
    /**
     * After uploading the warning, the current job is marked "warning".
     */
    public final void sendWarnReport(LogEvent event)
    {
        AccessInfo access = BackupDriver.getContext(owner).getAccessInfo();
        String userName = access.getUserName();
        String userPassword = access.getUserPassword();
        String logString = event.toString();
        WarnLog task = new WarnLog(userName, userPassword, BackupDriver.getBackupSetNode(owner).getBackupSetId(), BackupDriver.getSessionId(owner), logString, BackupDriver.getContext(owner));
        task.uploadWarning(BackupDriver.getEvent(owner));
        owner.updateJobStatus(BackupDriver.getCurrentJob(owner), "warning");
    }
	
    /**
     * Debug events are uploaded through the error upload command.
     */
    public final void sendErrorReport(LogEvent event)
    {
        AccessInfo access = BackupDriver.getContext(owner).getAccessInfo();
        String userName = access.getUserName();
        String userPassword = access.getUserPassword();
        String logString = event.toString();
        ErrorUploadCmd task = new ErrorUploadCmd(userName, userPassword, BackupDriver.getBackupSetNode(owner).getBackupSetId(), BackupDriver.getSessionId(owner), logString, BackupDriver.getContext(owner));
        task.uploadError(BackupDriver.getEvent(owner));
    }
	
    /**
     * Abort, pause, resume and skip all do the same thing here: they set the driver's interrupted
     * flag to true.
     */
    public final void onSystemError(LogEvent event)
    {
        BackupDriver.setInterrupted(owner, true);
    }
	
    public final void onUserStop(LogEvent event)
    {
        BackupDriver.setInterrupted(owner, true);
    }
	
    public final void onQuotaExceeded(LogEvent event)
    {
        BackupDriver.setInterrupted(owner, true);
    }
	
    public final void onScheduledStop(LogEvent event)
    {
        BackupDriver.setInterrupted(owner, true);
    }
	
    public final void logCompletion(LogEvent log)
    {
        BackupDriver.getLogger(owner).info(log.toString());
    }

}
