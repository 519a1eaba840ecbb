package unnamed;

import java.util.EventListener;

/**
 * A listener that a restore tells when it is interrupted (ProgressCallback.reportInterrupted).
 */
public interface ProgressListener extends EventListener
{
	/**
	 * Called once for each list this listener is in. e carries the argument given to
	 * reportInterrupted.
	 */
	public void onComplete(LogEvent e);
}
