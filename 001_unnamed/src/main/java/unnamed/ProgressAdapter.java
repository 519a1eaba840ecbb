package unnamed;

/**
 * Empty defaults so subclasses override only the callbacks they need.
 */
public abstract class ProgressAdapter implements MergeProgress
{

	public void doError(LogEvent e)
	{
	}

	public void onUpdate(LogEvent e)
	{
	}

	public void onWarn(LogEvent e)
	{
	}

	public void onNotice(LogEvent e)
	{
	}

	public void onDone(LogEvent e)
	{
	}

}
