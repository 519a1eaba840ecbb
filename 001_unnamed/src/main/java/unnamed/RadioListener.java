package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the events of the two retention mode radio buttons to the owner.
 */
class RadioListener implements ItemListener
{
	private final RetentionPanel owner;

	RadioListener(RetentionPanel owner)
	{
		// The owner sees both the SELECTED and DESELECTED changes and must tell them apart.
		this.owner = owner;
	}

	public final void itemStateChanged(ItemEvent e)
	{
		owner.onRetentionRadioChanged(e);
	}
}
