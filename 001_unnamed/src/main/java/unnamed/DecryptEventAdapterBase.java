package unnamed;

import java.util.EventListener;

/**
 * No-op base of the listeners of a decrypt's EventDispatcher; subclasses override the handlers
 * they need.
 */
public abstract class DecryptEventAdapterBase implements EventListener
{
	/**
	 * Every handler does nothing here, so a subclass that overrides none still takes every event
	 * without effect.
	 */
	public void doStartDecrypt(LogEvent e) {}

	public void doStopDecrypt(LogEvent e) {}

	public void doShowStatus(LogEvent e) {}

	public void doSetCurrentFilename(LogEvent e) {}

	public void doSetSaveTo(LogEvent e) {}

	public void doSetCurrentFileSize(LogEvent e) {}

	public void doFileDecrypted(LogEvent e) {}

	public void setBytesDone(LogEvent e) {}

	public void setBytesWritten(LogEvent e) {}

	public void doUserInterrupted(LogEvent e) {}
}
