package unnamed;

/**
 * No-op base of the listeners of a restore's ProgressCallback (and, being a backup-set listener,
 * of a BackupSetEvent). Subclasses override the handlers they need.
 */
public abstract class EventAdapter extends AbstractLogListener implements ProgressListener
{
	public void doStartRestore(LogEvent e) {}

	public void doStopRestore(LogEvent e) {}

	public void doShowStatus(LogEvent e) {}

	/**
	 * This is a second status handler beside doShowStatus, and overriding one does not cover the
	 * other.
	 */
	public void showStatusEvent(LogEvent e) {}

	public void doSetCurrentFilename(LogEvent e) {}

	public void doSetSaveTo(LogEvent e) {}

	public void doSetCurrentFileSize(LogEvent e) {}

	public void doFileDownloaded(LogEvent e) {}

	public void setTotalBytes(LogEvent e) {}

	public void setBytesRestored(LogEvent e) {}

	public void setCurrentFileBytes(LogEvent e) {}

	public void doSetConsoleTotalSize(LogEvent e) {}

	public void doSetConsoleTotalFileNo(LogEvent e) {}

	/**
	 * Like every handler here, it is empty until a subclass overrides it.
	 */
	public void onComplete(LogEvent e) {}
}
