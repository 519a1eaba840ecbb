package unnamed;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The log of one backup set's backups on the backup tab, which the backups started from the main
 * window write to.
 */
public class ButtonActionHandler extends LogPanel
{
	/**
	 * The icon of a run's date in the log tab's tree.
	 */
	static final Icon domainIcon = new ImageIcon(ButtonActionHandler.class.getResource("/image/node_Domain.gif"));

	/**
	 * All three names add one row to the same log, passing level, message and time through
	 * unchanged.
	 */
	public final void addLog(Integer level, String message, String time)
	{
		addLogRow(level, message, time);
	}

	// The same, under the names the backups' log listeners call it by.
	public final void addMessage(Integer level, String message, String time) { addLogRow(level, message, time); }

	/**
	 * Keep all three the same; the log listeners call them by different names.
	 */
	public final void appendLog(Integer level, String message, String time) { addLogRow(level, message, time); }
}
