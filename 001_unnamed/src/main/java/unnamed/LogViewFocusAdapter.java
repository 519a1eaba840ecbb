package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Hands the focus that the log tab gains on to its tree of logs.
 */
class LogViewFocusAdapter extends FocusAdapter
{
	private final LogViewPanel owner;

	LogViewFocusAdapter(LogViewPanel owner)
	{
		this.owner = owner;
	}

	public final void focusGained(FocusEvent e)
	{
		// The focus is passed on, so the keyboard works in the tree straight away.
		owner.treePanel.requestFocus();
	}
}
