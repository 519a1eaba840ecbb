package unnamed;

/**
 * The log of one backup set's backups on the backup tab, which the backups started from the main
 * window write to.
 */
public class ButtonActionHandler extends LogPanel
{
	public final void addLog(Integer level, String message, String time)
	{
		addLogRow(level, message, time);
	}
}
