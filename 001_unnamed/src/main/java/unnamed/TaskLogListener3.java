/*
 * Relays log and stop events from a LotusBackupTask. It reaches the task's monitor, event source,
 * runner and timers only through static accessors on LotusBackupTask that take the owner. The
 * doLog and send handlers do nothing once the task is no longer running, while logError,
 * onWarning, logCompletion and the four stop handlers skip that check. Local messages go to the
 * status monitor, and warnings, errors and reports are also sent to the server. These handlers can
 * raise the runner's status to warning or error, and a warning never overwrites an error.
 */
package unnamed;

// forwards log events of a backup task to its status monitor and the server
class TaskLogListener3
    extends AbstractLogListener {
    private final LotusBackupTask owner;

    TaskLogListener3(final LotusBackupTask owner) {
        this.owner = owner;
    }

    public final void doLogInfo(final LogEvent evt) {
        if (!LotusBackupTask.isRunning(owner))
            return;

        LotusBackupTask.getStatusMonitor(owner).appendInfo(evt.toString());
    }

    public final void doLogWarn(final LogEvent evt) {
        if (!LotusBackupTask.isRunning(owner))
            return;

        LotusBackupTask.getStatusMonitor(owner).appendWarning(evt.toString());
        LotusBackupTask.getEvent(owner).fireLogServerWarnEvent(evt.toString());
    }

    public final void doLogError(final LogEvent evt) {
        if (!LotusBackupTask.isRunning(owner))
            return;

        Object detail = evt.getDetail();
        // An Exception detail supplies its own message; any other detail falls back to the event's
        // text, and that text is what both the monitor and the server receive.
        String mesg = detail instanceof Exception ? ((Exception) detail).getMessage() : evt.toString();
        LotusBackupTask.getStatusMonitor(owner).appendError(mesg);
        LotusBackupTask.getEvent(owner).fireLogServerErrorEvent(mesg);

        // Marks the run as finished with errors; sendWarnReport checks for this value so that a
        // later warning cannot lower it.
        LotusBackupTask.getBackupRunner(owner).status = "BS_STOP_SUCCESS_WITH_ERROR";
    }

    /**
     * Writes to the monitor even after the task has stopped, since this handler has no running
     * check.
     */
    public final void logError(final LogEvent evt) {
        Object detail = evt.getDetail();
        String mesg = detail instanceof Exception ? ((Exception) detail).getMessage() : evt.toString();
        LotusBackupTask.getStatusMonitor(owner).appendError(mesg);
    }

    public final void sendInfoReport(final LogEvent evt) {
        if (!LotusBackupTask.isRunning(owner))
            return;

        // Each report carries the profile name and description, the backup set id and the task's
        // start date, and is sent through the task's event object.
        Profile profile = LotusBackupTask.getContext(owner).getProfile();
        String profileName = profile.getName();
        String profileFullName = profile.getDescription();
        String message = evt.toString();

        (new LogInfoFile2(profileName, profileFullName, LotusBackupTask.getBackupSet(owner).getBackupSetId(),
                              LotusBackupTask.getStartDate(owner), message, LotusBackupTask.getContext(owner))).
            send(LotusBackupTask.getEvent(owner));
    }

    public final void sendWarnReport(final LogEvent evt) {
        if (!LotusBackupTask.isRunning(owner))
            return;

        Profile profile = LotusBackupTask.getContext(owner).getProfile();
        String profileName = profile.getName();
        String profileFullName = profile.getDescription();
        String message = evt.toString();

        (new LogWarnRequest(profileName, profileFullName, LotusBackupTask.getBackupSet(owner).getBackupSetId(),
                         LotusBackupTask.getStartDate(owner), message, LotusBackupTask.getContext(owner))).
            send(LotusBackupTask.getEvent(owner));

        // Example: status "BS_STOP_SUCCESS_WITH_ERROR" stays as it is, and any other value becomes
        // "BS_STOP_SUCCESS_WITH_WARNING".
        if (!LotusBackupTask.getBackupRunner(owner).status.equals("BS_STOP_SUCCESS_WITH_ERROR"))
            LotusBackupTask.getBackupRunner(owner).status = "BS_STOP_SUCCESS_WITH_WARNING";
    }

    public final void sendErrorReport(final LogEvent evt) {
        if (!LotusBackupTask.isRunning(owner))
            return;

        Profile profile = LotusBackupTask.getContext(owner).getProfile();
        String profileName = profile.getName();
        String profileFullName = profile.getDescription();
        String message = evt.toString();

        (new ErrorLogFile(profileName, profileFullName, LotusBackupTask.getBackupSet(owner).getBackupSetId(),
                          LotusBackupTask.getStartDate(owner), message, LotusBackupTask.getContext(owner))).
            send(LotusBackupTask.getEvent(owner));
    }

    public final void onSystemError(final LogEvent evt) {
        // All four stop handlers follow the same order: stop the sleeper and the wait timer,
        // record a reason on the runner if there is one, then mark the task interrupted. Only the
        // system-error reason is a formatted message that includes the event text.
        LotusBackupTask.getSleeper(owner).stop();
        LotusBackupTask.getWaitTimer(owner).stop();
        if (LotusBackupTask.getBackupRunner(owner) != null)
            LotusBackupTask.getBackupRunner(owner).setStopReason(
                LotusBackupTask.getResources(owner).formatMessage("BS_STOP_BY_SYSTEM_ERROR", evt.toString()));
        LotusBackupTask.setInterrupted(owner, true);
    }

    public final void onUserStop(final LogEvent evt) {
        LotusBackupTask.getSleeper(owner).stop();
        LotusBackupTask.getWaitTimer(owner).stop();
        if (LotusBackupTask.getBackupRunner(owner) != null)
            LotusBackupTask.getBackupRunner(owner).setStopReason("BS_STOP_BY_USER");
        LotusBackupTask.setInterrupted(owner, true);
    }

    public final void onQuotaExceeded(final LogEvent evt) {
        LotusBackupTask.getSleeper(owner).stop();
        LotusBackupTask.getWaitTimer(owner).stop();
        if (LotusBackupTask.getBackupRunner(owner) != null)
            LotusBackupTask.getBackupRunner(owner).setStopReason("BS_STOP_BY_QUOTA_EXCEEDED");
        LotusBackupTask.setInterrupted(owner, true);
    }

    public final void onSchedulerStop(final LogEvent evt) {
        LotusBackupTask.getSleeper(owner).stop();
        LotusBackupTask.getWaitTimer(owner).stop();
        if (LotusBackupTask.getBackupRunner(owner) != null)
            LotusBackupTask.getBackupRunner(owner).setStopReason("BS_STOP_BY_SCHEDULER");
        LotusBackupTask.setInterrupted(owner, true);
    }

    public final void logCompletion(final LogEvent evt) {
        String msg = evt.toString();
        // Routes by comparing the event text with resource messages. The error-completion text
        // fires a complete-error event, plain success fires an info event, and any other text
        // fires a complete-warning event.
        if (LotusBackupTask.getResources(owner).getMessage("BS_STOP_SUCCESS_WITH_ERROR").equals(msg))
            LotusBackupTask.getEvent(owner).fireLogCompleteErrorEvent(msg);
        else if (LotusBackupTask.getResources(owner).getMessage("BS_STOP_SUCCESS").equals(msg))
            LotusBackupTask.getEvent(owner).fireLogInfoEvent(msg);
        else
            LotusBackupTask.getEvent(owner).fireLogCompleteWarnEvent(msg);
    }

    public final void onWarning(final LogEvent evt) {
        Object detail = evt.getDetail();
        String mesg = detail instanceof Exception ? ((Exception) detail).getMessage() : evt.toString();
        LotusBackupTask.getStatusMonitor(owner).appendWarning(mesg);
    }
}
