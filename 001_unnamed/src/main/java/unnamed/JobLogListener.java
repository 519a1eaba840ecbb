/*
 * Relays log and control events from an Exchange backup to its job through ExchangeBackupJob's
 * static accessors. Info, warning and error events go to the job's monitor; warnings and errors
 * also fire server events and raise the worker's status. The report methods build and send request
 * objects from the profile, backup set id and timestamp. The stop callbacks release the job's wait
 * and shared locks, record a stop reason and mark the job cancelled.
 */
package unnamed;

class JobLogListener extends AbstractLogListener {

	private final ExchangeBackupJob job;

	JobLogListener(ExchangeBackupJob job) {
		this.job = job;
	}

	/**
	 * Like the other log and report handlers, this drops the event unless the job is running.
	 */
	public final void doLogInfo(LogEvent logEvent) {
		if (!ExchangeBackupJob.isRunning(job))
			return;

		ExchangeBackupJob.getMonitor(job).logInfo(logEvent.toString());
	}

	public final void doLogWarn(LogEvent logEvent) {
		if (!ExchangeBackupJob.isRunning(job))
			return;

		ExchangeBackupJob.getMonitor(job).logWarning(logEvent.toString());
		// The status only escalates: a warning sets BS_STOP_SUCCESS_WITH_WARNING unless an error
		// has already set BS_STOP_SUCCESS_WITH_ERROR, so a later warning cannot downgrade it.
		if (!ExchangeBackupJob.getBackupWorker(job).status.equals("BS_STOP_SUCCESS_WITH_ERROR"))
			ExchangeBackupJob.getBackupWorker(job).status = "BS_STOP_SUCCESS_WITH_WARNING";

		ExchangeBackupJob.getEvent(job).fireLogServerWarnEvent(logEvent.toString());
	}

	public final void doLogError(LogEvent logEvent) {
		if (!ExchangeBackupJob.isRunning(job))
			return;

		Object obj = logEvent.getDetail();
		// When the detail is an Exception, its message is used instead of the event text, both for
		// the monitor and for the fired event.
		String msg = obj instanceof Exception ? ((Exception)obj).getMessage() : logEvent.toString();
		ExchangeBackupJob.getMonitor(job).logError(msg);

		ExchangeBackupJob.getEvent(job).fireLogServerErrorEvent(msg);
		// An error always wins and overwrites any warning status set earlier.
		ExchangeBackupJob.getBackupWorker(job).status = "BS_STOP_SUCCESS_WITH_ERROR";
	}

	/**
	 * All three report methods use the same fields: the profile name and description, the backup
	 * set id, the job timestamp, the event text and the job context. They differ only in the
	 * request class sent and its send method.
	 */
	public final void sendInfoReport(LogEvent logEvent) {
		if (!ExchangeBackupJob.isRunning(job))
			return;

		Profile profile = ExchangeBackupJob.getContext(job).getProfile();
		String name = profile.getName();
		String displayName = profile.getDescription();
		String cause = logEvent.toString();
		(new LogInfoRequest(name, displayName, ExchangeBackupJob.getBackupSet(job).getBackupSetId(), ExchangeBackupJob.getTimestamp(job), cause, ExchangeBackupJob.getContext(job))).upload(ExchangeBackupJob.getEvent(job));
	}

	public final void sendWarnReport(LogEvent logEvent) {
		if (!ExchangeBackupJob.isRunning(job))
			return;

		Profile profile = ExchangeBackupJob.getContext(job).getProfile();
		String name = profile.getName();
		String displayName = profile.getDescription();
		String cause = logEvent.toString();
		(new WarnLog(name, displayName, ExchangeBackupJob.getBackupSet(job).getBackupSetId(), ExchangeBackupJob.getTimestamp(job), cause, ExchangeBackupJob.getContext(job))).send(ExchangeBackupJob.getEvent(job));
	}

	public final void sendErrorReport(LogEvent logEvent) {
		if (!ExchangeBackupJob.isRunning(job))
			return;

		Profile profile = ExchangeBackupJob.getContext(job).getProfile();
		String name = profile.getName();
		String displayName = profile.getDescription();
		String cause = logEvent.toString();
		(new ErrorUploadCmd(name, displayName, ExchangeBackupJob.getBackupSet(job).getBackupSetId(), ExchangeBackupJob.getTimestamp(job), cause, ExchangeBackupJob.getContext(job))).submit(ExchangeBackupJob.getEvent(job));
	}

	/**
	 * Both locks are released first. The stop reason is set only when a backup worker exists, and
	 * the job is cancelled in every case. This handler formats the reason with the event text; the
	 * other stop handlers pass a fixed key.
	 */
	public final void onSystemError(LogEvent logEvent) {
		ExchangeBackupJob.getWaitLock(job).release();
		ExchangeBackupJob.getSharedLock(job).release();

		if (ExchangeBackupJob.getBackupWorker(job) != null)
			ExchangeBackupJob.getBackupWorker(job).setStopReason(ExchangeBackupJob.getResources(job).formatMessage("BS_STOP_BY_SYSTEM_ERROR", logEvent.toString()));

		ExchangeBackupJob.setCancelled(job, true);
	}

	/**
	 * Same sequence as onSystemError, with a fixed stop-reason key and no running check.
	 */
	public final void onUserStop(LogEvent logEvent) {
		ExchangeBackupJob.getWaitLock(job).release();
		ExchangeBackupJob.getSharedLock(job).release();

		if (ExchangeBackupJob.getBackupWorker(job) != null)
			ExchangeBackupJob.getBackupWorker(job).setStopReason("BS_STOP_BY_USER");

		ExchangeBackupJob.setCancelled(job, true);
	}

	public final void onQuotaExceeded(LogEvent logEvent) {
		ExchangeBackupJob.getWaitLock(job).release();
		ExchangeBackupJob.getSharedLock(job).release();

		if (ExchangeBackupJob.getBackupWorker(job) != null)
			ExchangeBackupJob.getBackupWorker(job).setStopReason("BS_STOP_BY_QUOTA_EXCEEDED");

		ExchangeBackupJob.setCancelled(job, true);
	}

	public final void onSchedulerStop(LogEvent logEvent) {
		ExchangeBackupJob.getWaitLock(job).release();
		ExchangeBackupJob.getSharedLock(job).release();

		if (ExchangeBackupJob.getBackupWorker(job) != null)
			ExchangeBackupJob.getBackupWorker(job).setStopReason("BS_STOP_BY_SCHEDULER");

		ExchangeBackupJob.setCancelled(job, true);
	}

	/**
	 * Compares the event text with the resource messages exactly and runs without a running check.
	 * Text equal to the BS_STOP_SUCCESS_WITH_ERROR message fires an error-completion event. Text
	 * equal to the BS_STOP_SUCCESS message fires an info event. Any other text fires a
	 * warning-completion event.
	 */
	public final void logCompletion(LogEvent logEvent) {
		String message = logEvent.toString();

		if (ExchangeBackupJob.getResources(job).getMessage("BS_STOP_SUCCESS_WITH_ERROR").equals(message))
			ExchangeBackupJob.getEvent(job).fireLogCompleteErrorEvent(message);

		else if (ExchangeBackupJob.getResources(job).getMessage("BS_STOP_SUCCESS").equals(message))
			ExchangeBackupJob.getEvent(job).fireLogInfoEvent(message);

		else
			ExchangeBackupJob.getEvent(job).fireLogCompleteWarnEvent(message);
	}

	/**
	 * Unlike doLogError, this has no running check, fires no event and leaves the worker status
	 * unchanged; onWarning below behaves the same way for warnings.
	 */
	public final void logError(LogEvent logEvent) {
		Object obj = logEvent.getDetail();
		String msg = obj instanceof Exception ? ((Exception)obj).getMessage() : logEvent.toString();
		ExchangeBackupJob.getMonitor(job).logError(msg);
	}

	public final void onWarning(LogEvent logEvent) {
		Object obj = logEvent.getDetail();
		String msg = obj instanceof Exception ? ((Exception)obj).getMessage() : logEvent.toString();
		ExchangeBackupJob.getMonitor(job).logWarning(msg);
	}

}
