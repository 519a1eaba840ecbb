package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The time zone and contact combo boxes of the user profile panel.
 */
class UserEditItemHandler implements ItemListener
{
	private final UserEditPanel owner;

	UserEditItemHandler(UserEditPanel owner)
	{
		this.owner = owner;
	}

	public final void itemStateChanged(ItemEvent e)
	{
		// The source is compared by identity with the owner's combo boxes. Deselection events are
		// passed on as well as selections.
		if (e.getSource() == owner.timeZoneComboBox)
		{
			owner.onTimeZoneChanged(e);
		}
		else if (e.getSource() == owner.contactComboBox)
		{
			owner.onContactSelectionChanged(e);
		}
	}
}
