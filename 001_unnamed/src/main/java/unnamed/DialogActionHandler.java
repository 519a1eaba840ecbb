package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the clicks on a dialog's buttons to the dialog.
 */
class DialogActionHandler implements ActionListener
{
	private final BaseDialog dialog;

	DialogActionHandler(BaseDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e)
	{
		dialog.onAction(e);
	}
}
