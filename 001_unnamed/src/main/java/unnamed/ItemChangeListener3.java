package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the events of the file permission radio buttons to the owner.
 */
class ItemChangeListener3 implements ItemListener
{
	private final ItemOwnerPanel owner;

	ItemChangeListener3(ItemOwnerPanel owner)
	{
		this.owner = owner;
	}

	public final void itemStateChanged(ItemEvent e)
	{
		owner.permissionChanged(e);
	}
}
