package unnamed;

/**
 * Log listener for the backup panel; it records the stop reason as a message key.
 */
class BackupStopListener extends AbstractLogListener
{
  private final BackupPanel owner;

  BackupStopListener(BackupPanel panel)
  {
    this.owner = panel;
  }

  public final void doLogInfo(LogEvent e) {
    BackupPanel.getLogWriter(this.owner).info(e.toString());
  }

  public final void doLogWarn(LogEvent e) {
    BackupPanel.getLogWriter(this.owner).warn(e.toString());
  }

  public final void doLogError(LogEvent logEvent) {
    Object payload = logEvent.getPayload();
    String errorString;
    if (payload instanceof Exception)
      errorString = ((Exception)payload).getMessage();
    else {
      errorString = logEvent.toString();
    }
    BackupPanel.getLogWriter(this.owner).error(errorString);
    // Stores the key; onCompleted compares the event text against the localized text for that key.
    BackupPanel.setStopMessage(this.owner, "BS_STOP_SUCCESS_WITH_ERROR");
  }

  public final void logCompletion(LogEvent logEvent)
  {
    String message = logEvent.toString();

    // The completion message is routed as error, warning or info by matching it against the
    // localized stop texts.
    if (BackupPanel.getBundle(this.owner).YP("BS_STOP_SUCCESS_WITH_ERROR").equals(message))
      BackupPanel.getLogServer(this.owner).fireLogErrorEvent(message);
    else if (BackupPanel.getBundle(this.owner).YP("BS_STOP_SUCCESS_WITH_WARNING").equals(message))
      BackupPanel.getLogServer(this.owner).fireLogWarnEvent(message);
    else {
      BackupPanel.getLogServer(this.owner).fireLogInfoEvent(message);
    }
  }

  public final void onSystemError(LogEvent logEvent) {
    BackupPanel.setStopped(this.owner, true);
    BackupPanel.setStopMessage(this.owner, "BS_STOP_BY_SYSTEM_ERROR");
  }

  public final void onUserStop(LogEvent logEvent) {
    BackupPanel.setStopped(this.owner, true);
    BackupPanel.setStopMessage(this.owner, "BS_STOP_BY_USER");
  }
}
