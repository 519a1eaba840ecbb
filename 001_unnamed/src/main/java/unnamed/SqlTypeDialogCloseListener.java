package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * WindowAdapter listener to handle window closing events.
 */
class SqlTypeDialogCloseListener extends WindowAdapter
{
	private final JSelectSQLTypeDialog dialog;

	/**
	 * Instantiates a WindowAdapter listener for the given dialog.
	 *
	 * @param dialog the dialog to which the listener is attached.
	 */
	SqlTypeDialogCloseListener(final JSelectSQLTypeDialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * Override parent method.
	 * Lets the dialog handle its closing when the event comes from it.
	 * @param event the WindowEvent.
	 */
	public final void windowClosing(final WindowEvent event)
	{
		// Acts only on events from its own dialog, so the listener can be attached to other
		// windows without effect.
		if (event.getSource() == dialog)
		{
			dialog.handleClose();
		}
	}
}
