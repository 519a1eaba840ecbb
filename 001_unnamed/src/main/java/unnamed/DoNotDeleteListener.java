package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the events of the do-not-delete check box to the owner.
 */
class DoNotDeleteListener implements ItemListener
{
	private final ArchivedLogDeletionPanel owner;

	DoNotDeleteListener(ArchivedLogDeletionPanel owner)
	{
		this.owner = owner;
	}

	public final void itemStateChanged(ItemEvent e)
	{
		// Every state change, checked or unchecked, is forwarded; the owner tells them apart.
		owner.onDoNotDeleteItem(e);
	}
}
