/*
 * Gives empty bodies for these MergeProgress callbacks, so subclasses override only the ones they
 * need.
 */
package unnamed;

public abstract class ProgressAdapter implements MergeProgress
{

	public void doError(TaskEvent e)
	{
	}

	public void onDeltaDownloadStart(TaskEvent e)
	{
	}

	public void onDeltaDownloadEnd(TaskEvent e)
	{
	}

	public void onDeltaGeneratePercent(TaskEvent e)
	{
	}

	public void onDeltaEvent(TaskEvent e)
	{
	}

}
