/*
 * Declares the callbacks that a backup run's log listener receives, each taking one LogEvent:
 * logging at three levels, report sending, the ways a run can end early, lifecycle and progress
 * notices for the run, its files, directories and chunks, and completion.
 */
package unnamed;

import java.util.EventListener;

public interface BackupSetListener2 extends EventListener
{

	public void doLogInfo(LogEvent e);

	public void doLogWarn(LogEvent e);

	public void doLogError(LogEvent e);

	public void sendInfoReport(LogEvent e);

	public void sendWarnReport(LogEvent e);

	public void sendErrorReport(LogEvent e);

	/**
	 * The four stop callbacks from here on give the reason a run ends early: system error, user
	 * request, quota or schedule.
	 */
	public void onSystemError(LogEvent e);

	public void onUserStop(LogEvent e);

	public void onQuotaExceeded(LogEvent e);

	public void onScheduledStop(LogEvent e);
	
	public void onRetry(LogEvent e);

	public void onResume(LogEvent e); 

	public void onSkip(LogEvent e);

	public void logCompletion(LogEvent e);

	public void onStart(LogEvent e);

	public void onFinish(LogEvent e);

	public void onPause(LogEvent e);

	public void onProgress(LogEvent e);

	public void onFileSkipped(LogEvent e);

	public void onFileDone(LogEvent e);

	public void onFileStart(LogEvent e);

	public void onFileError(LogEvent e);

	public void logError(LogEvent e);

	public void onStatusUpdate(LogEvent e);

	public void onStatusMessage(LogEvent e);

	public void onDirStart(LogEvent e);

	public void onDirDone(LogEvent e);

	public void onChunkStart(LogEvent e);

	public void onChunkDone(LogEvent e);

	public void onChunkError(LogEvent e);

	public void onChunkRetry(LogEvent e);

	public void onWarning(LogEvent e);


}
