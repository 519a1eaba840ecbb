package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the events of the symbolic link and shadow copy radio buttons to the owner.
 */
class TestItemListener implements ItemListener
{
	private final SymlinkShadowCopyPanel owner;

	TestItemListener(SymlinkShadowCopyPanel owner)
	{
		this.owner = owner;
	}

	public final void itemStateChanged(ItemEvent e)
	{
		// Both SELECTED and DESELECTED events are passed on unfiltered.
		owner.onItemChanged(e);
	}
}
