/*
 * Feeds a LocalBackupJob's log events into its status monitor and records why the job stopped.
 * Errors and the user and system stops each overwrite the stop status key, so the last writer
 * wins. onTaskComplete then picks the event level for the final message.
 */
package unnamed;

class DialogLogListener extends AbstractLogListener {
    private final LocalBackupJob owner;

    DialogLogListener(LocalBackupJob localbackupjob) {
        owner = localbackupjob;
    }

    @Override
    public final void doLogInfo(LogEvent logevent) {
        LocalBackupJob.getStatusMonitor(owner).addInfo(logevent.toString());
    }

    @Override
    public final void doLogWarn(LogEvent logevent) {
        LocalBackupJob.getStatusMonitor(owner).addWarning(logevent.toString());
    }

    @Override
    public final void doLogError(LogEvent logevent) {
        Object obj = logevent.getData();
        String message = obj instanceof Exception ? ((Exception) obj).getMessage() : logevent.toString();
        LocalBackupJob.getStatusMonitor(owner).addError(message);
        LocalBackupJob.setStopStatus(owner, "BS_STOP_SUCCESS_WITH_ERROR");
    }

    @Override
    public final void onTaskComplete(LogEvent logevent) {
        String m = logevent.toString();
        // Matches the finish text against the localized messages: text equal to the with-error
        // message fires as an error, the with-warning message fires as a warning, and any other
        // text, including stop reasons, fires as info.
        if (LocalBackupJob.getRes(owner).getMessage("BS_STOP_SUCCESS_WITH_ERROR").equals(m)) {
            LocalBackupJob.getEvent(owner).fireLogErrorEvent(m);
        } else if (LocalBackupJob.getRes(owner).getMessage("BS_STOP_SUCCESS_WITH_WARNING").equals(m)) {
            LocalBackupJob.getEvent(owner).fireLogWarnEvent(m);
        } else {
            LocalBackupJob.getEvent(owner).fireLogInfoEvent(m);
        }
    }

    @Override
    public final void onSystemError(LogEvent logevent) {
        LocalBackupJob.setStopped(owner, true);
        LocalBackupJob.setStopStatus(owner, "BS_STOP_BY_SYSTEM_ERROR");
    }

    @Override
    public final void onUserStop(LogEvent logevent) {
        LocalBackupJob.setStopped(owner, true);
        LocalBackupJob.setStopStatus(owner, "BS_STOP_BY_USER");
    }

}
