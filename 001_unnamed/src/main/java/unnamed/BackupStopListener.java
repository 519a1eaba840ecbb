/*
 * Handles log events for a ShadowCopyBackupTask run and works only through the owner's static
 * accessors. Info, warning and error text goes to the owner's log tracker. Errors, system errors
 * and user stops each store a stop-status key, and the last setter called decides the stored key.
 * The completion text is matched against localized messages to choose which event level is fired.
 */
package unnamed;

/**
 * Log listener of a seed load run (ShadowCopyBackupTask); it records the stop reason as a message key.
 */
class BackupStopListener extends AbstractLogListener
{
  private final ShadowCopyBackupTask owner;

  BackupStopListener(ShadowCopyBackupTask panel)
  {
    this.owner = panel;
  }

  public final void doLogInfo(LogEvent e) {
    ShadowCopyBackupTask.getLogTracker(this.owner).info(e.toString());
  }

  public final void doLogWarn(LogEvent e) {
    ShadowCopyBackupTask.getLogTracker(this.owner).warn(e.toString());
  }

  public final void doLogError(LogEvent logEvent) {
    Object payload = logEvent.getPayload();
    String errorString;
    if (payload instanceof Exception)
      errorString = ((Exception)payload).getMessage();
    else {
      errorString = logEvent.toString();
    }
    ShadowCopyBackupTask.getLogTracker(this.owner).error(errorString);
    // The key is stored unlocalized; a later onSystemError or onUserStop call replaces it.
    ShadowCopyBackupTask.setStopStatus(this.owner, "BS_STOP_SUCCESS_WITH_ERROR");
  }

  public final void logCompletion(LogEvent logEvent)
  {
    String message = logEvent.toString();

    // Only text equal to the localized string for one of the two keys raises an error or warning
    // event; any other text, including a user or system stop message, is fired as info.
    if (ShadowCopyBackupTask.getMessages(this.owner).YP("BS_STOP_SUCCESS_WITH_ERROR").equals(message))
      ShadowCopyBackupTask.getEvent(this.owner).fireLogErrorEvent(message);
    else if (ShadowCopyBackupTask.getMessages(this.owner).YP("BS_STOP_SUCCESS_WITH_WARNING").equals(message))
      ShadowCopyBackupTask.getEvent(this.owner).fireLogWarnEvent(message);
    else {
      ShadowCopyBackupTask.getEvent(this.owner).fireLogInfoEvent(message);
    }
  }

  public final void onSystemError(LogEvent logEvent) {
    ShadowCopyBackupTask.setCancelled(this.owner, true);
    ShadowCopyBackupTask.setStopStatus(this.owner, "BS_STOP_BY_SYSTEM_ERROR");
  }

  public final void onUserStop(LogEvent logEvent) {
    ShadowCopyBackupTask.setCancelled(this.owner, true);
    ShadowCopyBackupTask.setStopStatus(this.owner, "BS_STOP_BY_USER");
  }
}
