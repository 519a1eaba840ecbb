package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the clicks on the OK and Cancel buttons to their dialog.
 */
class ButtonActionHandler2 implements ActionListener
{
	private final OkCancelDialog dialog;

	ButtonActionHandler2(OkCancelDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e)
	{
		// Both buttons share this listener; the dialog tells them apart by the event.
		dialog.onButtonClick(e);
	}
}
