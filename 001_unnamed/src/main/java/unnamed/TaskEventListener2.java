/*
 * Each callback reaches the job's state through BackupTask3's static accessors on the owner, so a
 * listener serves only the job it was built for. Log callbacks write to the job's log destination
 * and, for warnings and errors, also fire a server log event. The send*Report callbacks build one
 * request per event from the session profile's name and description, the set's ID and the job's
 * timestamp. The four stop callbacks all set the same cancelled flag.
 */
package unnamed;

/**
 * Turns task log events into lines in the job's log and into server log requests. It also
 * marks the job as cancelled when it ends early.
 */
class TaskEventListener2 extends AbstractLogListener
{
  private final BackupTask3 owner;
  
  TaskEventListener2(BackupTask3 backupjob)
  {
    owner = backupjob;
  }
  
  public final void doLogInfo(LogEvent event)
  {
    BackupTask3.getDestination(owner).info(event.toString());
  }
  
  public final void doLogWarn(LogEvent event)
  {
    BackupTask3.getDestination(owner).warn(event.toString());
    BackupTask3.getEvent(owner).fireLogServerWarnEvent(event.toString());
  }
  
  public final void doLogError(LogEvent event)
  {
    String strError = "";
    // An exception's own message is used instead of the event text, so the log line and the server
    // event carry the same string; any other data falls back to the event's text.
    Object data = event.getData();
    if(data instanceof Exception)
    {
      strError = ((Exception)data).getMessage();
    }
    else
    {
      strError = event.toString();
    }

    BackupTask3.getDestination(owner).error(strError);
    BackupTask3.getEvent(owner).fireLogServerErrorEvent(strError);
    // Errors also record the job file's status here; warnings record theirs in sendWarnReport, and
    // info records none.
    owner.logStatus(BackupTask3.getFile(owner), "error");
  }
  
  public final void sendInfoReport(LogEvent event)
  {
    Profile p = BackupTask3.getContext(owner).getSession();
    String profileLoc = p.getName();
    String profileName = p.getDescription(); 
    String logmsg = event.toString();

    LogInfoFile2 logInfoFile = new LogInfoFile2(profileLoc, profileName, BackupTask3.getBackupSet(owner).getBackupSetId(), BackupTask3.getTimestamp(owner), logmsg, BackupTask3.getContext(owner));
    logInfoFile.sendLog(BackupTask3.getEvent(owner));
  }
  
  public final void sendWarnReport(LogEvent event)
  {
    Profile p = BackupTask3.getContext(owner).getSession();
    String profileLoc = p.getName();
    String profileName = p.getDescription(); 

    String logmsg = event.toString();

    LogWarnRequest warnFile = new LogWarnRequest(profileLoc, profileName, BackupTask3.getBackupSet(owner).getBackupSetId(), BackupTask3.getTimestamp(owner), logmsg, BackupTask3.getContext(owner));
    warnFile.readServerReply(BackupTask3.getEvent(owner));

    // Only the warn report records a status; sendErrorReport leaves that to doLogError.
    owner.logStatus(BackupTask3.getFile(owner), "warning");
  }
  
  public final void sendErrorReport(LogEvent event)
  {
    Profile p = BackupTask3.getContext(owner).getSession();
    String profileLoc = p.getName();
    String profileName = p.getDescription(); 

    String logmsg = event.toString();
    ErrorLogFile errorLogFile = new ErrorLogFile(profileLoc, profileName, BackupTask3.getBackupSet(owner).getBackupSetId(), BackupTask3.getTimestamp(owner), logmsg, BackupTask3.getContext(owner));
    errorLogFile.sendErrorLog(BackupTask3.getEvent(owner));
  }
  
  public final void onSystemError(LogEvent event)
  {
    // System error, user stop, quota and scheduled stop all set this one flag, so it cannot tell
    // them apart.
    BackupTask3.setCancelled(owner, true);
  }
  
  public final void onUserStop(LogEvent event)
  {
    BackupTask3.setCancelled(owner, true);
  }
  
  public final void onQuotaExceeded(LogEvent event)
  {
    BackupTask3.setCancelled(owner, true);
  }
  
  public final void onScheduledStop(LogEvent event)
  {
    BackupTask3.setCancelled(owner, true);
  }
  
  public final void logCompletion(LogEvent event)
  {
    BackupTask3.getDestination(owner).info(event.toString());
  }
}
