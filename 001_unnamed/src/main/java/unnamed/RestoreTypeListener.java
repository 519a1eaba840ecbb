package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Tells the restore tree which listing its radio buttons chose: the files of a job or all files.
 */
class RestoreTypeListener implements ItemListener
{
	private final RestoreTreePanel owner;

	RestoreTypeListener(RestoreTreePanel owner)
	{
		this.owner = owner;
	}

	public final void itemStateChanged(ItemEvent e)
	{
		// Both the deselect event and the select event of a switch are passed on.
		owner.onTypeChanged(e);
	}
}
