package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Writes the retain-permissions choice to the owner's options when the Yes button toggles.
 */
class RetainPermissionsListener implements ItemListener
{
	private final BackupOptionsPanel owner;

	RetainPermissionsListener(BackupOptionsPanel owner)
	{
		this.owner = owner;
	}

	public final void itemStateChanged(ItemEvent e)
	{
		// Writes only while suppressEvents is true, that is, outside the constructor's loading window.
		if (!owner.suppressEvents)
			return;

		if (e.getStateChange() == ItemEvent.SELECTED)
			owner.options.setRetainPermissions(true);
		else
			owner.options.setRetainPermissions(false);
	}
}
