/*
 * Dispatches the events of a backup run to its listeners. Every public fire method passes its own
 * kind constant and its argument to the private fire. fire wraps the argument in one LogEvent and
 * calls, on each registered BackupSetListener2, the callback that the switch assigns to that kind.
 * Listeners are kept by ListenerSource and read through getListeners, and objects of other types
 * in that list are passed over. Dispatch is synchronous on the caller's thread, so a fire method
 * returns only after every callback has returned.
 */
package com.ixdaria.obc.core.bset.event;

import unnamed.BackupSetListener2;
import unnamed.ListenerSource;
import unnamed.LogEvent;

/**
 * The event hub of a backup run. Each fire method builds one LogEvent (data = its argument) and
 * hands it to the matching callback of every registered BackupSetListener2:
 * <pre>
 * fireLogInfoEvent/WarnEvent/ErrorEvent            doLogInfo/doLogWarn/doLogError   (run log)
 * fireLogServerInfoEvent/WarnEvent/ErrorEvent      sendInfoReport/sendWarnReport/sendErrorReport (server log)
 * fireInterruptedBySystemEvent                     onSystemError
 * fireInterruptedByUserEvent                       onUserStop
 * fireInterruptedByQuotaEvent                      onQuotaExceeded
 * fireInterruptedBySchedulerEvent                  onScheduledStop
 * fireRetryLogInfoEvent                            onRetry
 * fireQuotaExceededEvent                           onResume
 * fireInterruptedByRunning                         onSkip
 * fireCompletedEvent                               logCompletion
 * fireStartBackupEvent                             onStart
 * fireNoMoreRequestEvent                           onFinish
 * fireShowLocalCurrentStatus                       onPause
 * fireShowLocalPercentStatusEvent                  onProgress
 * fireStartSnapShotEvent                           onFileSkipped
 * fireFSErrorEvent                                 onFileError
 * fireLogCompleteErrorEvent                        logError
 * fireShowMainWindowStatus                         onStatusUpdate
 * fireShowLocalTotalStatusEvent                    onStatusMessage
 * fireSetTotalNoProcessEvent                       onDirStart
 * fireSetTotalSizeEvent                            onDirDone
 * fireSetTotalUploadSizeEvent                      onChunkStart
 * fireSetCurrentFileNoEvent                        onChunkDone
 * fireSetCurrentFilenameEvent                      onChunkError
 * fireLogCompleteWarnEvent                         onWarning
 * </pre>
 */
public class BackupSetEvent extends ListenerSource
{
	/**
	 * Kind codes passed to fire, one per public fire method; they only need to be distinct and to
	 * match the switch's cases, and their names follow the fire methods rather than the callbacks
	 * they select.
	 */
	private static final int LOG_INFO = 0;
	private static final int LOG_WARN = 1;
	private static final int LOG_ERROR = 2;
	private static final int SERVER_INFO = 3;
	private static final int SERVER_WARN = 4;
	private static final int SERVER_ERROR = 5;
	private static final int BY_SYSTEM = 6;
	private static final int BY_USER = 7;
	private static final int BY_QUOTA = 8;
	private static final int BY_SCHEDULER = 9;
	private static final int RETRY = 10;
	private static final int QUOTA_EXCEEDED = 11;
	private static final int BY_RUNNING = 12;
	private static final int COMPLETED = 13;
	private static final int START_BACKUP = 14;
	private static final int NO_MORE_REQUEST = 15;
	private static final int LOCAL_CURRENT = 16;
	private static final int LOCAL_PERCENT = 17;
	private static final int START_SNAPSHOT = 18;
	private static final int FS_ERROR = 19;
	private static final int COMPLETE_ERROR = 20;
	private static final int MAIN_STATUS = 21;
	private static final int LOCAL_TOTAL = 22;
	private static final int TOTAL_NO = 23;
	private static final int TOTAL_SIZE = 24;
	private static final int TOTAL_UPLOAD_SIZE = 25;
	private static final int CURRENT_FILE_NO = 26;
	private static final int CURRENT_FILENAME = 27;
	/**
	 * COMPLETE_WARN has no case of its own and reaches onWarning through the switch's default. It
	 * is the only kind that does, since fire is private and every caller passes one of these
	 * constants.
	 */
	private static final int COMPLETE_WARN = 28;

	public BackupSetEvent()
	{
		super();
	}

	/**
	 * Each fire method is final and only forwards; for example fireLogInfoEvent(msg) calls fire(0,
	 * msg), which ends in doLogInfo on each listener.
	 */
	public final void fireLogInfoEvent(Object o) { fire(LOG_INFO, o); }

	public final void fireLogWarnEvent(Object o) { fire(LOG_WARN, o); }

	public final void fireLogErrorEvent(Object o) { fire(LOG_ERROR, o); }

	public final void fireLogServerInfoEvent(Object o) { fire(SERVER_INFO, o); }

	public final void fireLogServerWarnEvent(Object o) { fire(SERVER_WARN, o); }

	public final void fireLogServerErrorEvent(Object o) { fire(SERVER_ERROR, o); }

	public final void fireInterruptedBySystemEvent(Object o) { fire(BY_SYSTEM, o); }

	public final void fireInterruptedByUserEvent(Object o) { fire(BY_USER, o); }

	public final void fireInterruptedByQuotaEvent(Object o) { fire(BY_QUOTA, o); }

	public final void fireInterruptedBySchedulerEvent(Object o) { fire(BY_SCHEDULER, o); }

	public final void fireRetryLogInfoEvent(Object o) { fire(RETRY, o); }

	/**
	 * QUOTA_EXCEEDED selects onResume; onQuotaExceeded is reached by fireInterruptedByQuotaEvent
	 * instead.
	 */
	public final void fireQuotaExceededEvent(Object o) { fire(QUOTA_EXCEEDED, o); }

	public final void fireInterruptedByRunning(Object o) { fire(BY_RUNNING, o); }

	public final void fireCompletedEvent(Object o) { fire(COMPLETED, o); }

	public final void fireStartBackupEvent(Object o) { fire(START_BACKUP, o); }

	public final void fireNoMoreRequestEvent(Object o) { fire(NO_MORE_REQUEST, o); }

	public final void fireShowLocalCurrentStatus(Object o) { fire(LOCAL_CURRENT, o); }

	public final void fireShowLocalPercentStatusEvent(Object o) { fire(LOCAL_PERCENT, o); }

	public final void fireStartSnapShotEvent(Object o) { fire(START_SNAPSHOT, o); }

	public final void fireFSErrorEvent(Object o) { fire(FS_ERROR, o); }

	public final void fireLogCompleteErrorEvent(Object o) { fire(COMPLETE_ERROR, o); }

	public final void fireShowMainWindowStatus(Object o) { fire(MAIN_STATUS, o); }

	public final void fireShowLocalTotalStatusEvent(Object o) { fire(LOCAL_TOTAL, o); }

	public final void fireSetTotalNoProcessEvent(Object o) { fire(TOTAL_NO, o); }

	public final void fireSetTotalSizeEvent(Object o) { fire(TOTAL_SIZE, o); }

	public final void fireSetTotalUploadSizeEvent(Object o) { fire(TOTAL_UPLOAD_SIZE, o); }

	public final void fireSetCurrentFileNoEvent(Object o) { fire(CURRENT_FILE_NO, o); }

	public final void fireSetCurrentFilenameEvent(Object o) { fire(CURRENT_FILENAME, o); }

	public final void fireLogCompleteWarnEvent(Object o) { fire(COMPLETE_WARN, o); }

	/**
	 * Hands one event to a snapshot of the listeners, so that a listener may add or remove
	 * listeners (or fire further events) from its callback.
	 */
	private final void fire(int kind, Object data)
	{
		// One LogEvent per fire call, shared by every listener, with this object as its source.
		LogEvent e = new LogEvent(this, data);
		// Listeners are called in the array's order, and an exception from one callback leaves the
		// rest of the array uncalled.
		Object[] list = getListeners().toArray();

		for (int i = 0; i < list.length; i++)
		{
			// Registered objects that are not BackupSetListener2 receive nothing and cause no
			// error.
			if (!(list[i] instanceof BackupSetListener2))
			{
				continue;
			}

			BackupSetListener2 l = (BackupSetListener2) list[i];

			// Picks one callback per listener; for example fireSetTotalSizeEvent gives kind 24,
			// TOTAL_SIZE, which calls onDirDone.
			switch (kind)
			{
				case LOG_INFO: l.doLogInfo(e); break;
				case LOG_WARN: l.doLogWarn(e); break;
				case LOG_ERROR: l.doLogError(e); break;
				case SERVER_INFO: l.sendInfoReport(e); break;
				case SERVER_WARN: l.sendWarnReport(e); break;
				case SERVER_ERROR: l.sendErrorReport(e); break;
				case BY_SYSTEM: l.onSystemError(e); break;
				case BY_USER: l.onUserStop(e); break;
				case BY_QUOTA: l.onQuotaExceeded(e); break;
				case BY_SCHEDULER: l.onScheduledStop(e); break;
				case RETRY: l.onRetry(e); break;
				case QUOTA_EXCEEDED: l.onResume(e); break;
				case BY_RUNNING: l.onSkip(e); break;
				case COMPLETED: l.logCompletion(e); break;
				case START_BACKUP: l.onStart(e); break;
				case NO_MORE_REQUEST: l.onFinish(e); break;
				case LOCAL_CURRENT: l.onPause(e); break;
				case LOCAL_PERCENT: l.onProgress(e); break;
				case START_SNAPSHOT: l.onFileSkipped(e); break;
				case FS_ERROR: l.onFileError(e); break;
				case COMPLETE_ERROR: l.logError(e); break;
				case MAIN_STATUS: l.onStatusUpdate(e); break;
				case LOCAL_TOTAL: l.onStatusMessage(e); break;
				case TOTAL_NO: l.onDirStart(e); break;
				case TOTAL_SIZE: l.onDirDone(e); break;
				case TOTAL_UPLOAD_SIZE: l.onChunkStart(e); break;
				case CURRENT_FILE_NO: l.onChunkDone(e); break;
				case CURRENT_FILENAME: l.onChunkError(e); break;
				default: l.onWarning(e); break;
			}
		}
	}
}
