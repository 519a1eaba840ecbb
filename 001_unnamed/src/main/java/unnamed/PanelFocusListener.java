package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Hands the focus that the backup set tree panel gains on to its tree.
 */
class PanelFocusListener extends FocusAdapter
{
	private final BackupSetTreePanel2 owner;

	PanelFocusListener(BackupSetTreePanel2 owner)
	{
		this.owner = owner;
	}

	public final void focusGained(FocusEvent e)
	{
		// Focus moves on to the tree, so keys typed after focusing the panel reach the tree.
		owner.tree.requestFocus();
	}
}
