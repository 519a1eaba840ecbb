package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Writes the zip choice to the owner's options when the Yes button toggles, once the saved state is loaded.
 */
class ZipYesListener implements ItemListener
{
	private final BackupOptionsPanel owner;

	ZipYesListener(BackupOptionsPanel owner)
	{
		this.owner = owner;
	}

	public final void itemStateChanged(ItemEvent e)
	{
		if (!owner.suppressEvents)
			return;

		owner.options.setScheduled(e.getStateChange() == ItemEvent.SELECTED);
	}
}
