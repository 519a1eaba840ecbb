package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The button that picks the local copy's folder in the decrypt wizard.
 */
class SourceBrowseListener implements ActionListener
{
	private final DecryptWizard owner;

	SourceBrowseListener(DecryptWizard owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		// All the work is done by the wizard's browse; the event is not used.
		owner.browse();
	}
}
