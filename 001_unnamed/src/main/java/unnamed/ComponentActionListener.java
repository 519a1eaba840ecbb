package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The refresh button of the restore source panel.
 */
class ComponentActionListener implements ActionListener
{
	private final SourceRefreshPanel owner;

	ComponentActionListener(SourceRefreshPanel owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		// The click is passed on unchanged to the panel.
		owner.onRefresh(e);
	}
}
