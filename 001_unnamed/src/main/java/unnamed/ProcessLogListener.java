/*
 * Connects backup events to a LotusNotesBackupTask: log lines go to its monitor, and info, warning
 * and error reports are uploaded to the server. Stop events pause the task's two sleepers, record
 * a stop status on the upload command and mark the task interrupted. The log and report handlers
 * do nothing once the task is not running, while logError and onWarning record to the monitor
 * regardless. The status only escalates: warnings move it to the with-warning key unless it
 * already holds the with-error key, which errors set unconditionally.
 */
package unnamed;

class ProcessLogListener extends AbstractLogListener {
    private final LotusNotesBackupTask task;

    ProcessLogListener(LotusNotesBackupTask task) {
        this.task = task;
    }

    @Override
    public final void doLogInfo(LogEvent logevent) {
        if (!LotusNotesBackupTask.isRunning(task)) return;
        LotusNotesBackupTask.getMonitor(task).addInfo(logevent.toString());
    }

    @Override
    public final void doLogWarn(LogEvent logevent) {
       if (!LotusNotesBackupTask.isRunning(task)) return;
        LotusNotesBackupTask.getMonitor(task).addWarning(logevent.toString());
        // Escalation guard: after an error then a warning the status stays
        // BS_STOP_SUCCESS_WITH_ERROR, and after a warning then an error it ends as the error key.
        if (!LotusNotesBackupTask.getUploadCommand(task).status.equals("BS_STOP_SUCCESS_WITH_ERROR")) {
            LotusNotesBackupTask.getUploadCommand(task).status = "BS_STOP_SUCCESS_WITH_WARNING";
        }
        LotusNotesBackupTask.getEvent(task).fireLogServerWarnEvent(logevent.toString());
    }

    @Override
    public final void doLogError(LogEvent logevent) {
        if (!LotusNotesBackupTask.isRunning(task)) return;
        Object obj = logevent.getData();
        String message = obj instanceof Exception ? ((Exception) obj).getMessage() : logevent.toString();
        LotusNotesBackupTask.getMonitor(task).addError(message);
        LotusNotesBackupTask.getEvent(task).fireLogServerErrorEvent(message);
        LotusNotesBackupTask.getUploadCommand(task).status = "BS_STOP_SUCCESS_WITH_ERROR";
    }

    @Override
    public final void onStartTask(LogEvent logevent) {
        if (!LotusNotesBackupTask.isRunning(task)) return;
        Profile profile = LotusNotesBackupTask.getContext(task).getProfile();
        String userName = profile.getName();
        String ownerName = profile.getDescription();
        String message = logevent.toString();
        LogInfoFile logFile = new LogInfoFile(userName, ownerName, LotusNotesBackupTask.getBackupSet(task).getBackupSetId(), LotusNotesBackupTask.getTimestamp(task), message, LotusNotesBackupTask.getContext(task));
        logFile.uploadInfo(LotusNotesBackupTask.getEvent(task));
    }

    @Override
    public final void onWarnTask(LogEvent logevent) {
        if (!LotusNotesBackupTask.isRunning(task)) return;


        Profile profile = LotusNotesBackupTask.getContext(task).getProfile();
        String userName = profile.getName();
        String description = profile.getDescription();
        String message = logevent.toString();
        WarnLogRequest logger = new WarnLogRequest(userName, description, LotusNotesBackupTask.getBackupSet(task).getBackupSetId(), LotusNotesBackupTask.getTimestamp(task), message, LotusNotesBackupTask.getContext(task));
        logger.uploadWarning(LotusNotesBackupTask.getEvent(task));

        if (!LotusNotesBackupTask.getUploadCommand(task).status.equals("BS_STOP_SUCCESS_WITH_ERROR"))
            LotusNotesBackupTask.getUploadCommand(task).status = "BS_STOP_SUCCESS_WITH_WARNING";

    }

    @Override
    public final void onPendingTask(LogEvent logevent) {
        if (!LotusNotesBackupTask.isRunning(task)) return;


        Profile profile = LotusNotesBackupTask.getContext(task).getProfile();
        String userName = profile.getName();
        String nickName = profile.getDescription();
        String message = logevent.toString();
        ErrorLog2 logger = new ErrorLog2(userName, nickName, LotusNotesBackupTask.getBackupSet(task).getBackupSetId(), LotusNotesBackupTask.getTimestamp(task), message, LotusNotesBackupTask.getContext(task));
        logger.uploadError(LotusNotesBackupTask.getEvent(task));
    }

    @Override
    public final void onSystemError(LogEvent logevent) {
        // Both sleepers are paused before the status is recorded and the task is flagged
        // interrupted; unlike the other stops, the status here is the formatted system-error
        // message with the event text inserted rather than a bare key.
        LotusNotesBackupTask.getSleeper(task).pause();
        LotusNotesBackupTask.getSecondarySleeper(task).pause();

        // The upload command may be absent, so the status is set only when it exists.
        if (LotusNotesBackupTask.getUploadCommand(task) != null) {
            LotusNotesBackupTask.getUploadCommand(task).setStatus(LotusNotesBackupTask.getResources(task).formatMessage("BS_STOP_BY_SYSTEM_ERROR", logevent.toString()));
        }

        LotusNotesBackupTask.setInterrupted(task, true);
    }

    @Override
    public final void onUserStop(LogEvent logevent) {
        LotusNotesBackupTask.getSleeper(task).pause();
        LotusNotesBackupTask.getSecondarySleeper(task).pause();

        if (LotusNotesBackupTask.getUploadCommand(task) != null) {
            LotusNotesBackupTask.getUploadCommand(task).setStatus("BS_STOP_BY_USER");
        }

        LotusNotesBackupTask.setInterrupted(task, true);
    }

    @Override
    public final void onQuotaExceeded(LogEvent logevent) {
        LotusNotesBackupTask.getSleeper(task).pause();
        LotusNotesBackupTask.getSecondarySleeper(task).pause();

        if (LotusNotesBackupTask.getUploadCommand(task) != null) {
            LotusNotesBackupTask.getUploadCommand(task).setStatus("BS_STOP_BY_QUOTA_EXCEEDED");
        }
        LotusNotesBackupTask.setInterrupted(task, true);
    }

    @Override
    public final void onSchedulerStop(LogEvent logevent) {
        LotusNotesBackupTask.getSleeper(task).pause();
        LotusNotesBackupTask.getSecondarySleeper(task).pause();

        if (LotusNotesBackupTask.getUploadCommand(task) != null) {
            LotusNotesBackupTask.getUploadCommand(task).setStatus("BS_STOP_BY_SCHEDULER");
        }
        LotusNotesBackupTask.setInterrupted(task, true);
    }

    @Override
    public final void onTaskComplete(LogEvent logevent) {
        String m = logevent.toString();
        if (LotusNotesBackupTask.getResources(task).getMessage("BS_STOP_SUCCESS_WITH_ERROR").equals(m)) {
            LotusNotesBackupTask.getEvent(task).fireLogCompleteErrorEvent(m);
        } else if (LotusNotesBackupTask.getResources(task).getMessage("BS_STOP_SUCCESS").equals(m))
            LotusNotesBackupTask.getEvent(task).fireLogInfoEvent(m);
        else
            LotusNotesBackupTask.getEvent(task).fireLogCompleteWarnEvent(m);

    }

    @Override
    public final void logError(LogEvent logevent) {
        Object obj = logevent.getData();
        String message = (obj instanceof Exception) ? ((Exception) obj).getMessage() : logevent.toString();
        LotusNotesBackupTask.getMonitor(task).addError(message);
    }

    @Override
    public final void onWarning(LogEvent logevent) {
        Object obj = logevent.getData();
        String message = (obj instanceof Exception) ? ((Exception) obj).getMessage() : logevent.toString();
        LotusNotesBackupTask.getMonitor(task).addWarning(message);
    }
}
