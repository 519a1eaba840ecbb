package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Hands the focus that the log tree panel gains on to its tree.
 */
class FocusHandler2 extends FocusAdapter
{
	private final LogTreePanel owner;

	FocusHandler2(LogTreePanel owner)
	{
		this.owner = owner;
	}

	public final void focusGained(FocusEvent e)
	{
		// Focus is passed on at once, so keys reach the tree.
		owner.tree.requestFocus();
	}
}
