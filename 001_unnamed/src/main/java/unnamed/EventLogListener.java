/*
 * Turns log events from one backup job into local log lines, fired server events and server
 * reports. Every handler reaches the job's state through static BackupJob2 accessors that take the
 * owner. Warnings and errors are written locally and fired as events; errors and warning reports
 * also record a status on the job's log file. The four stop callbacks do nothing but mark the job
 * cancelled.
 */
package unnamed;

class EventLogListener extends AbstractLogListener
{
  private final BackupJob2 owner;
  
  EventLogListener(BackupJob2 backupjob)
  {
    owner = backupjob;
  }
  
  public final void doLogInfo(LogEvent event)
  {
    BackupJob2.getLockFile(owner).info(event.toString());
  }
  
  public final void doLogWarn(LogEvent event)
  {
    BackupJob2.getLockFile(owner).warn(event.toString());
    BackupJob2.getEvent(owner).fireLogServerWarnEvent(event.toString());
  }
  
  public final void doLogError(LogEvent event)
  {
    String strError = "";
    Object data = event.getData();
    // An exception attached as data supplies its own message instead of the event text; Java
    // returns null from getMessage when no message was set, and that null is what then gets logged
    // and fired.
    if(data instanceof Exception)
    {
      strError = ((Exception)data).getMessage();
    }
    else
    {
      strError = event.toString();
    }

    BackupJob2.getLockFile(owner).error(strError);
    BackupJob2.getEvent(owner).fireLogServerErrorEvent(strError);
    owner.logStatus(BackupJob2.getLogFile(owner), "error");
  }
  
  public final void sendInfoReport(LogEvent event)
  {
    // The report carries the session profile's name as its location and its description as its
    // display name, plus the backup set id, the job timestamp and the event text.
    Profile p = BackupJob2.getContext(owner).getSession();
    String profileLoc = p.getName();
    String profileName = p.getDescription(); 
    String logmsg = event.toString();

    LogInfoFile2 logInfoFile = new LogInfoFile2(profileLoc, profileName, BackupJob2.getBackupSet(owner).getBackupSetId(), BackupJob2.getTimestamp(owner), logmsg, BackupJob2.getContext(owner));
    logInfoFile.sendLog(BackupJob2.getEvent(owner));
  }
  
  public final void sendWarnReport(LogEvent event)
  {
    Profile p = BackupJob2.getContext(owner).getSession();
    String profileLoc = p.getName();
    String profileName = p.getDescription(); 

    String logmsg = event.toString();

    LogWarnRequest warnFile = new LogWarnRequest(profileLoc, profileName, BackupJob2.getBackupSet(owner).getBackupSetId(), BackupJob2.getTimestamp(owner), logmsg, BackupJob2.getContext(owner));
    warnFile.readServerReply(BackupJob2.getEvent(owner));

    // Unlike the info and error reports, a warning report also records "warning" status on the
    // job's log file.
    owner.logStatus(BackupJob2.getLogFile(owner), "warning");
  }
  
  public final void sendErrorReport(LogEvent event)
  {
    Profile p = BackupJob2.getContext(owner).getSession();
    String profileLoc = p.getName();
    String profileName = p.getDescription(); 

    String logmsg = event.toString();
    ErrorLogFile errorLogFile = new ErrorLogFile(profileLoc, profileName, BackupJob2.getBackupSet(owner).getBackupSetId(), BackupJob2.getTimestamp(owner), logmsg, BackupJob2.getContext(owner));
    errorLogFile.sendErrorLog(BackupJob2.getEvent(owner));
  }
  
  public final void onSystemError(LogEvent event)
  {
    BackupJob2.setCancelled(owner, true);
  }
  
  public final void onUserStop(LogEvent event)
  {
    BackupJob2.setCancelled(owner, true);
  }
  
  public final void onQuotaExceeded(LogEvent event)
  {
    BackupJob2.setCancelled(owner, true);
  }
  
  public final void onScheduledStop(LogEvent event)
  {
    BackupJob2.setCancelled(owner, true);
  }
  
  public final void logCompletion(LogEvent event)
  {
    BackupJob2.getLockFile(owner).info(event.toString());
  }
}
