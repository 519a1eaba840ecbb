package unnamed;

/**
 * Routes backup log events to the controller's log writer and log server, and records a status in
 * the status file on errors and warnings.
 */
class ServerLogListener2 extends AbstractLogListener
{
  private final BackupController owner;

  ServerLogListener2(BackupController controller)
  {
    this.owner = controller;
  }

  public final void doLogInfo(LogEvent e) {
    BackupController.getLogWriter(this.owner).info(e.toString());
  }

  public final void doLogWarn(LogEvent e) {
    BackupController.getLogWriter(this.owner).warn(e.toString());
    BackupController.getLogServer(this.owner).fireLogServerWarnEvent(e.toString());
  }

  /**
   * When the payload is an exception, only its message is logged, not the event text.
   */
  public final void doLogError(LogEvent logEvent) {
    Object payload = logEvent.getPayload();
    String errorString;
    if (payload instanceof Exception)
      errorString = ((Exception)payload).getMessage();
    else {
      errorString = logEvent.toString();
    }
    BackupController.getLogWriter(this.owner).error(errorString);
    BackupController.getLogServer(this.owner).fireLogServerErrorEvent(errorString);

    // Each error writes the "error" status; the error is logged before the status is written.
    this.owner.reportStatus(BackupController.getStatusFile(this.owner), "error");
  }

  public final void sendInfoReport(LogEvent logEvent)
  {
    Profile profile = BackupController.getJob(this.owner).getProfile();
    String profileName = profile.getName();
    String profileDesc = profile.getDescription();
    // The event text is passed on as the finished time.
    String finishedTime = logEvent.toString();

    InfoLogSender infoLogSender = new InfoLogSender(profileName, profileDesc, BackupController.getBackupSet(this.owner).getBackupSetId(), BackupController.getServerName(this.owner), finishedTime, BackupController.getJob(this.owner));

    infoLogSender.sendLog(BackupController.getLogServer(this.owner));
  }

  public final void sendWarnReport(LogEvent logEvent)
  {
    Profile profile = BackupController.getJob(this.owner).getProfile();
    String profileName = profile.getName();
    String profileDesc = profile.getDescription();
    String finishedTime = logEvent.toString();

    ObcWarnMessage warnMessage = new ObcWarnMessage(profileName, profileDesc, BackupController.getBackupSet(this.owner).getBackupSetId(), BackupController.getServerName(this.owner), finishedTime, BackupController.getJob(this.owner));

    warnMessage.sendWarning(BackupController.getLogServer(this.owner));
    this.owner.reportStatus(BackupController.getStatusFile(this.owner), "warning");
  }

  public final void sendErrorReport(LogEvent logEvent)
  {
    Profile profile = BackupController.getJob(this.owner).getProfile();
    String profileName = profile.getName();
    String profileDesc = profile.getDescription();
    // The event text is passed on in the backup set name position.
    String backupSetName = logEvent.toString();

    ErrorLog errorLog = new ErrorLog(profileName, profileDesc, BackupController.getBackupSet(this.owner).getBackupSetId(), BackupController.getServerName(this.owner), backupSetName, BackupController.getJob(this.owner));

    errorLog.checkLogReply(BackupController.getLogServer(this.owner));
  }

  /**
   * A system error, a user stop, a finish and a pause all set the stopped flag in the same way.
   */
  public final void onSystemError(LogEvent logEvent) {
    BackupController.setStopped(this.owner, true);
  }

  public final void onUserStop(LogEvent logEvent) {
    BackupController.setStopped(this.owner, true);
  }

  public final void onQuotaExceeded(LogEvent logEvent) {
    BackupController.setStopped(this.owner, true);
  }

  public final void onScheduledStop(LogEvent logEvent) {
    BackupController.setStopped(this.owner, true);
  }

  public final void logCompletion(LogEvent logEvent) {
    BackupController.getLogWriter(this.owner).info(logEvent.toString());
  }
}
