/*
 * Routes the log and stop events of one UploadMsExchangeTask to its heartbeat, its backup set
 * event, server report requests and its dispatcher. Every task member is reached through static
 * accessors on UploadMsExchangeTask that take the task as argument. The six log and report
 * callbacks do nothing once the task is no longer running. The stop callbacks, logCompletion,
 * logError and onWarning act regardless. Within this class the dispatcher's status only escalates:
 * an error sets BS_STOP_SUCCESS_WITH_ERROR, and a later warning leaves it in place.
 */
package unnamed;

class JobLogListener2 extends AbstractLogListener {
    private final UploadMsExchangeTask job;

    JobLogListener2(UploadMsExchangeTask job) {
        this.job = job;
    }

    public final void doLogInfo(LogEvent e) {
        if (!UploadMsExchangeTask.isRunning(job)) return;

        UploadMsExchangeTask.getHeartbeat(job).sendLogInfo(e.toString());
    }

    public final void doLogWarn(LogEvent e) {
        if (!UploadMsExchangeTask.isRunning(job)) return;

        UploadMsExchangeTask.getHeartbeat(job).sendLogWarn(e.toString());
        // A warning goes to the heartbeat and is also fired as a server warning on the event.
        UploadMsExchangeTask.getBackupSetEvent(job).fireLogServerWarnEvent(e.toString());
    }

    public final void doLogError(LogEvent e) {
        if (!UploadMsExchangeTask.isRunning(job)) return;

        Object detail = e.getDetail();
        // An Exception detail supplies its own message. Any other detail, such as a String, falls
        // back to e.toString().
        String errorMessage = (detail instanceof Exception ? ((Exception) detail).getMessage() : e.toString());

        UploadMsExchangeTask.getHeartbeat(job).sendLogError(errorMessage);
        UploadMsExchangeTask.getBackupSetEvent(job).fireLogServerErrorEvent(errorMessage);
        // Set without checking the current value, so an error always overrides a recorded warning.
        UploadMsExchangeTask.getDispatcher(job).status = "BS_STOP_SUCCESS_WITH_ERROR";
    }

    public final void sendInfoReport(LogEvent e) {
        if (!UploadMsExchangeTask.isRunning(job)) return;

        // report error to server
        Profile p = UploadMsExchangeTask.getContext(job).getSession();
        // Profile name and description identify the sender in each report. sendWarnReport and
        // sendErrorReport gather them the same way.
        String profileName = p.getName();
        String profilePath = p.getDescription();

        String errorMessage = e.toString();
        // A new request is built per call and sent through the task's backup set event.
        new LogInfoRequest(
                profileName,
                profilePath,
                UploadMsExchangeTask.getBackupSet(job).getBackupSetId(),
                UploadMsExchangeTask.getAccountName(job),
                errorMessage,
                UploadMsExchangeTask.getContext(job)).send(UploadMsExchangeTask.getBackupSetEvent(job));
    }

    public final void sendWarnReport(LogEvent e) {
        if (!UploadMsExchangeTask.isRunning(job)) return;

        // report warning to server
        Profile p = UploadMsExchangeTask.getContext(job).getSession();
        String profileName = p.getName();
        String profilePath = p.getDescription();

        String warningMessage = e.toString();
        new WarnLog(
                profileName,
                profilePath,
                UploadMsExchangeTask.getBackupSet(job).getBackupSetId(),
                UploadMsExchangeTask.getAccountName(job),
                warningMessage,
                UploadMsExchangeTask.getContext(job)).send(UploadMsExchangeTask.getBackupSetEvent(job));
        // Example: a status already at BS_STOP_SUCCESS_WITH_ERROR stays there, and any other value
        // becomes BS_STOP_SUCCESS_WITH_WARNING.
        if (!UploadMsExchangeTask.getDispatcher(job).status.equals("BS_STOP_SUCCESS_WITH_ERROR")) {
            UploadMsExchangeTask.getDispatcher(job).status = "BS_STOP_SUCCESS_WITH_WARNING";
        }
    }

    public final void sendErrorReport(LogEvent e) {
        if (!UploadMsExchangeTask.isRunning(job)) return;

        // report to server
        Profile p = UploadMsExchangeTask.getContext(job).getSession();
        String profileName = p.getName();
        String profilePath = p.getDescription();

        String errorMsg = e.toString();
        new ErrorUploadCmd(
                profileName,
                profilePath,
                UploadMsExchangeTask.getBackupSet(job).getBackupSetId(),
                UploadMsExchangeTask.getAccountName(job),
                errorMsg,
                UploadMsExchangeTask.getContext(job)).send(UploadMsExchangeTask.getBackupSetEvent(job));
    }

    /**
     * The four stop callbacks share one order: pause the sleeper and waiter, record the reason on
     * the dispatcher if there is one, then mark the task stopped.
     */
    public final void onSystemError(LogEvent e) {
        // pause any function using sleep
        UploadMsExchangeTask.getSleeper(job).pause();
        UploadMsExchangeTask.getWaiter(job).pause();

        // The dispatcher may be null, so the reason is recorded only when one exists. Here the
        // reason is formatted text carrying the event's message, while the other stop callbacks
        // store a bare key.
        if (UploadMsExchangeTask.getDispatcher(job) != null)
            UploadMsExchangeTask.getDispatcher(job).setStopReason(UploadMsExchangeTask.getMessages(job).format("BS_STOP_BY_SYSTEM_ERROR", e.toString()));

        // stop all thread
        UploadMsExchangeTask.setStopped(job, true);
    }

    public final void onUserStop(LogEvent e) {
        // pause any function using sleep
        UploadMsExchangeTask.getSleeper(job).pause();
        UploadMsExchangeTask.getWaiter(job).pause();

        if (UploadMsExchangeTask.getDispatcher(job) != null)
            UploadMsExchangeTask.getDispatcher(job).setStopReason("BS_STOP_BY_USER");

        // stop all thread
        UploadMsExchangeTask.setStopped(job, true);
    }

    public final void onQuotaExceeded(LogEvent e) {
        // pause any function using sleep
        UploadMsExchangeTask.getSleeper(job).pause();
        UploadMsExchangeTask.getWaiter(job).pause();

        if (UploadMsExchangeTask.getDispatcher(job) != null)
            UploadMsExchangeTask.getDispatcher(job).setStopReason("BS_STOP_BY_QUOTA_EXCEEDED");

        // stop all thread
        UploadMsExchangeTask.setStopped(job, true);
    }

    public final void onScheduledStop(LogEvent e) {
        // pause any function using sleep
        UploadMsExchangeTask.getSleeper(job).pause();
        UploadMsExchangeTask.getWaiter(job).pause();

        if (UploadMsExchangeTask.getDispatcher(job) != null)
            UploadMsExchangeTask.getDispatcher(job).setStopReason("BS_STOP_BY_SCHEDULER");

        // stop all thread
        UploadMsExchangeTask.setStopped(job, true);
    }

    public final void logCompletion(LogEvent e) {
        String message = e.toString();

        // The message is compared with the localized texts. Equal to BS_STOP_SUCCESS_WITH_ERROR
        // fires a complete-error event, equal to BS_STOP_SUCCESS fires an info event, and anything
        // else, such as a warning text, fires a complete-warn event.
        if (UploadMsExchangeTask.getMessages(job).getString("BS_STOP_SUCCESS_WITH_ERROR").equals(message)) {
            UploadMsExchangeTask.getBackupSetEvent(job).fireLogCompleteErrorEvent(message);
        } else if (UploadMsExchangeTask.getMessages(job).getString("BS_STOP_SUCCESS").equals(message)) {
            UploadMsExchangeTask.getBackupSetEvent(job).fireLogInfoEvent(message);
        } else {
            UploadMsExchangeTask.getBackupSetEvent(job).fireLogCompleteWarnEvent(message);
        }
    }

    /**
     * Unlike doLogError, this reaches only the heartbeat and leaves the status and the event
     * untouched.
     */
    public final void logError(LogEvent e) {
        Object detail = e.getDetail();
        String errorMsg = detail instanceof Exception ?
                ((Exception) detail).getMessage() : e.toString();
        UploadMsExchangeTask.getHeartbeat(job).sendLogError(errorMsg);
    }

    public final void onWarning(LogEvent e) {
        Object detail = e.getDetail();
        String errorMsg = detail instanceof Exception ?
                ((Exception) detail).getMessage() : e.toString();
        // Warning counterpart of logError. An Exception detail supplies the message.
        UploadMsExchangeTask.getHeartbeat(job).sendLogWarn(errorMsg);
    }
}
