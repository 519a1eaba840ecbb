/*
 * Listener contract for delta download start and end, delta generation percentage, generic delta
 * events and errors.
 */
package unnamed;

import java.util.EventListener;

public interface MergeProgress extends EventListener
{
	public void doError(final TaskEvent e);
	public void onDeltaDownloadStart(TaskEvent e);
	public void onDeltaDownloadEnd(TaskEvent e);
	public void onDeltaGeneratePercent(TaskEvent e);
	public void onDeltaEvent(final TaskEvent event);
}
