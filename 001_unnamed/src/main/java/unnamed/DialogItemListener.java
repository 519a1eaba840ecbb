package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The decrypt location radio buttons of the decrypt dialog.
 */
class DialogItemListener implements ItemListener
{
	private final RestoreProgressDialog owner;

	DialogItemListener(RestoreProgressDialog owner)
	{
		this.owner = owner;
	}

	public final void itemStateChanged(ItemEvent e)
	{
		owner.onRadioItemChanged(e);
	}
}
