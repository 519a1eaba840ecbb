/*
 * Each stop-type callback (system error, user stop, quota exceeded, scheduled stop) only marks the
 * run cancelled and stores no stop reason. The info, warning and error reports are built from the
 * context's profile name and description, the selected backup set id, the run's timestamp and the
 * event's text. Only the warning report and errors logged through doLogError write a status file
 * to the backup folder.
 */
package unnamed;

/**
 * Routes an MS SQL Server backup run's (SqlServerBackupTask's) log events to its log writer and log
 * server, and records a status in its backup folder on errors and warnings.
 */
class ServerLogListener2 extends AbstractLogListener
{
  private final SqlServerBackupTask owner;

  ServerLogListener2(SqlServerBackupTask controller)
  {
    this.owner = controller;
  }

  public final void doLogInfo(LogEvent e) {
    SqlServerBackupTask.getHelper(this.owner).info(e.toString());
  }

  public final void doLogWarn(LogEvent e) {
    SqlServerBackupTask.getHelper(this.owner).warn(e.toString());
    // Warnings are also sent to the log server, but the status file is written only by
    // sendWarnReport.
    SqlServerBackupTask.getEvent(this.owner).fireLogServerWarnEvent(e.toString());
  }

  public final void doLogError(LogEvent logEvent) {
    Object payload = logEvent.getPayload();
    String errorString;
    // When the payload is an Exception its message is used; otherwise the event's own text is
    // used.
    if (payload instanceof Exception)
      errorString = ((Exception)payload).getMessage();
    else {
      errorString = logEvent.toString();
    }
    SqlServerBackupTask.getHelper(this.owner).error(errorString);
    SqlServerBackupTask.getEvent(this.owner).fireLogServerErrorEvent(errorString);

    // The "error" status is written after the error has been logged locally and sent to the
    // server.
    this.owner.writeStatusFile(SqlServerBackupTask.getBackupDir(this.owner), "error");
  }

  public final void sendInfoReport(LogEvent logEvent)
  {
    Profile profile = SqlServerBackupTask.getContext(this.owner).getProfile();
    String profileName = profile.getName();
    String profileDesc = profile.getDescription();
    // The event's text is passed as the finished time, in the fifth constructor argument.
    String finishedTime = logEvent.toString();

    InfoLogSender infoLogSender = new InfoLogSender(profileName, profileDesc, SqlServerBackupTask.getSelection(this.owner).getBackupSetId(), SqlServerBackupTask.getTimestamp(this.owner), finishedTime, SqlServerBackupTask.getContext(this.owner));

    infoLogSender.sendLog(SqlServerBackupTask.getEvent(this.owner));
  }

  public final void sendWarnReport(LogEvent logEvent)
  {
    Profile profile = SqlServerBackupTask.getContext(this.owner).getProfile();
    String profileName = profile.getName();
    String profileDesc = profile.getDescription();
    String finishedTime = logEvent.toString();

    ObcWarnMessage warnMessage = new ObcWarnMessage(profileName, profileDesc, SqlServerBackupTask.getSelection(this.owner).getBackupSetId(), SqlServerBackupTask.getTimestamp(this.owner), finishedTime, SqlServerBackupTask.getContext(this.owner));

    warnMessage.sendWarning(SqlServerBackupTask.getEvent(this.owner));
    // The status file is written after the warning has been sent.
    this.owner.writeStatusFile(SqlServerBackupTask.getBackupDir(this.owner), "warning");
  }

  public final void sendErrorReport(LogEvent logEvent)
  {
    Profile profile = SqlServerBackupTask.getContext(this.owner).getProfile();
    String profileName = profile.getName();
    String profileDesc = profile.getDescription();
    // The event text goes into the same fifth argument slot used by the info and warning reports.
    String backupSetName = logEvent.toString();

    ErrorLog errorLog = new ErrorLog(profileName, profileDesc, SqlServerBackupTask.getSelection(this.owner).getBackupSetId(), SqlServerBackupTask.getTimestamp(this.owner), backupSetName, SqlServerBackupTask.getContext(this.owner));

    errorLog.checkLogReply(SqlServerBackupTask.getEvent(this.owner));
  }

  public final void onSystemError(LogEvent logEvent) {
    SqlServerBackupTask.setCancelled(this.owner, true);
  }

  public final void onUserStop(LogEvent logEvent) {
    SqlServerBackupTask.setCancelled(this.owner, true);
  }

  public final void onQuotaExceeded(LogEvent logEvent) {
    SqlServerBackupTask.setCancelled(this.owner, true);
  }

  public final void onScheduledStop(LogEvent logEvent) {
    SqlServerBackupTask.setCancelled(this.owner, true);
  }

  public final void logCompletion(LogEvent logEvent) {
    SqlServerBackupTask.getHelper(this.owner).info(logEvent.toString());
  }
}
