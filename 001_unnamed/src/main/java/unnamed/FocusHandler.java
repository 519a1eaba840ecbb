package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Focus given to the restore tab's backup set panel goes on to its tree.
 */
class FocusHandler extends FocusAdapter
{
	private final BackupSetTreePanel owner;

	FocusHandler(BackupSetTreePanel owner)
	{
		this.owner = owner;
	}

	public final void focusGained(FocusEvent e)
	{
		// Focus is passed on at once, so keys go to the tree and not to the panel.
		owner.tree.requestFocus();
	}
}
