package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Tells the backup confirm dialog that its Local Backup choice was selected or left.
 */
class AdvancedRadioListener implements ItemListener
{
	private final BackupConfirmDialog owner;

	AdvancedRadioListener(BackupConfirmDialog owner)
	{
		this.owner = owner;
	}

	public final void itemStateChanged(ItemEvent e)
	{
		owner.handleItemChange(e);
	}
}
