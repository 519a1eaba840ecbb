package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Refresh button of the log tree: reads the sets' logs again.
 */
class LogRefreshAction implements ActionListener
{
	private final LogTreePanel owner;

	LogRefreshAction(LogTreePanel owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		// The button only asks the panel to refresh. It keeps no state of its own.
		owner.refresh();
	}
}
