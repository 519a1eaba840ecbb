/*
 * Connects backup events to an MSExchangeMailBackupTask: log lines go to its session record, and
 * info, warning and error reports are uploaded under the session id. Stop events pause the sleeper
 * and the pauser, set a stop status on the dispatcher when one exists, and mark the task
 * cancelled. Log and report handlers return early once the task is not running, while logError and
 * onWarning record regardless. Errors always set the with-error key, and report warnings raise the
 * status to with-warning only if no error was recorded.
 */
package unnamed;

class TaskLogListener extends AbstractLogListener {
    private final MSExchangeMailBackupTask task;

    TaskLogListener(MSExchangeMailBackupTask task) {
        this.task = task;
    }

    @Override
    public final void doLogInfo(LogEvent logevent) {
        if (!MSExchangeMailBackupTask.isRunning(task)) return;
        MSExchangeMailBackupTask.getSessionRecord(task).addInfo(logevent.toString());
    }

    @Override
    public final void doLogWarn(LogEvent logevent) {
        if (!MSExchangeMailBackupTask.isRunning(task)) return;
        // Unlike onWarnTask, a logged warning is recorded and forwarded as a server warning event
        // but does not change the dispatcher status.
        MSExchangeMailBackupTask.getSessionRecord(task).addWarning(logevent.toString());
        MSExchangeMailBackupTask.getEvent(task).fireLogServerWarnEvent(logevent.toString());
    }

    @Override
    public final void doLogError(LogEvent logevent) {
        if (!MSExchangeMailBackupTask.isRunning(task)) return;
        Object obj = logevent.getData();
        String message = obj instanceof Exception ? ((Exception) obj).getMessage() : logevent.toString();
        MSExchangeMailBackupTask.getSessionRecord(task).addError(message);
        MSExchangeMailBackupTask.getEvent(task).fireLogServerErrorEvent(message);
        // Unguarded, so an error overrides any earlier warning status and later warnings cannot
        // lower it.
        MSExchangeMailBackupTask.getDispatcher(task).status = "BS_STOP_SUCCESS_WITH_ERROR";
    }

    @Override
    public final void onStartTask(LogEvent logevent) {
        if (!MSExchangeMailBackupTask.isRunning(task)) return;
        Profile profile = MSExchangeMailBackupTask.getContext(task).getProfile();
        String userName = profile.getName();
        String ownerName = profile.getDescription();
        String message = logevent.toString();
        LogInfoRequest infoUploadCmd = new LogInfoRequest(userName, ownerName, MSExchangeMailBackupTask.getBackupSet(task).getBackupSetId(), MSExchangeMailBackupTask.getSessionId(task), message, MSExchangeMailBackupTask.getContext(task));
        infoUploadCmd.uploadInfo(MSExchangeMailBackupTask.getEvent(task));
    }

    @Override
    public final void onWarnTask(LogEvent logevent) {
        if (!MSExchangeMailBackupTask.isRunning(task)) return;


        Profile profile = MSExchangeMailBackupTask.getContext(task).getProfile();
        String userName = profile.getName();
        String description = profile.getDescription();
        String message = logevent.toString();
        WarnLog logger = new WarnLog(userName, description, MSExchangeMailBackupTask.getBackupSet(task).getBackupSetId(), MSExchangeMailBackupTask.getSessionId(task), message, MSExchangeMailBackupTask.getContext(task));
        logger.uploadWarning(MSExchangeMailBackupTask.getEvent(task));

        if (!MSExchangeMailBackupTask.getDispatcher(task).status.equals("BS_STOP_SUCCESS_WITH_ERROR"))
            MSExchangeMailBackupTask.getDispatcher(task).status = "BS_STOP_SUCCESS_WITH_WARNING";

    }

    @Override
    public final void onPendingTask(LogEvent logevent) {
        if (!MSExchangeMailBackupTask.isRunning(task)) return;


        Profile profile = MSExchangeMailBackupTask.getContext(task).getProfile();
        String userName = profile.getName();
        String nickName = profile.getDescription();
        String message = logevent.toString();
        ErrorUploadCmd logger = new ErrorUploadCmd(userName, nickName, MSExchangeMailBackupTask.getBackupSet(task).getBackupSetId(), MSExchangeMailBackupTask.getSessionId(task), message, MSExchangeMailBackupTask.getContext(task));
        logger.uploadError(MSExchangeMailBackupTask.getEvent(task));
    }

    @Override
    public final void onSystemError(LogEvent logevent) {
        MSExchangeMailBackupTask.getSleeper(task).pause();
        MSExchangeMailBackupTask.getPauser(task).pause();
        if (MSExchangeMailBackupTask.getDispatcher(task) != null)
            MSExchangeMailBackupTask.getDispatcher(task).setStatus(MSExchangeMailBackupTask.getMessages(task).formatMessage("BS_STOP_BY_SYSTEM_ERROR", logevent.toString()));
        // Cancellation is flagged last in every stop handler here, after both pauses and the
        // status.
        MSExchangeMailBackupTask.setCancelled(task, true);
    }

    @Override
    public final void onUserStop(LogEvent logevent) {
        MSExchangeMailBackupTask.getSleeper(task).pause();
        MSExchangeMailBackupTask.getPauser(task).pause();
        if (MSExchangeMailBackupTask.getDispatcher(task) != null)
            MSExchangeMailBackupTask.getDispatcher(task).setStatus("BS_STOP_BY_USER");
        MSExchangeMailBackupTask.setCancelled(task, true);
    }

    @Override
    public final void onQuotaExceeded(LogEvent logevent) {
        MSExchangeMailBackupTask.getSleeper(task).pause();
        MSExchangeMailBackupTask.getPauser(task).pause();

        if (MSExchangeMailBackupTask.getDispatcher(task) != null) {
            MSExchangeMailBackupTask.getDispatcher(task).setStatus("BS_STOP_BY_QUOTA_EXCEEDED");
        }

        MSExchangeMailBackupTask.setCancelled(task, true);
    }

    @Override
    public final void onSchedulerStop(LogEvent logevent) {
        MSExchangeMailBackupTask.getSleeper(task).pause();
        MSExchangeMailBackupTask.getPauser(task).pause();

        if (MSExchangeMailBackupTask.getDispatcher(task) != null) {
            MSExchangeMailBackupTask.getDispatcher(task).setStatus("BS_STOP_BY_SCHEDULER");
        }

        MSExchangeMailBackupTask.setCancelled(task, true);
    }

    @Override
    public final void onTaskComplete(LogEvent logevent) {
        String m = logevent.toString();
        if (MSExchangeMailBackupTask.getMessages(task).getMessage("BS_STOP_SUCCESS_WITH_ERROR").equals(m)) {
            MSExchangeMailBackupTask.getEvent(task).fireLogCompleteErrorEvent(m);
        } else if (MSExchangeMailBackupTask.getMessages(task).getMessage("BS_STOP_SUCCESS").equals(m))
            MSExchangeMailBackupTask.getEvent(task).fireLogInfoEvent(m);
        else
            MSExchangeMailBackupTask.getEvent(task).fireLogCompleteWarnEvent(m);

    }

    @Override
    public final void logError(LogEvent logevent) {
        Object obj = logevent.getData();
        String message = (obj instanceof Exception) ? ((Exception) obj).getMessage() : logevent.toString();
        MSExchangeMailBackupTask.getSessionRecord(task).addError(message);
    }

    @Override
    public final void onWarning(LogEvent logevent) {
        Object obj = logevent.getData();
        String message = (obj instanceof Exception) ? ((Exception) obj).getMessage() : logevent.toString();
        MSExchangeMailBackupTask.getSessionRecord(task).addWarning(message);
    }
}
