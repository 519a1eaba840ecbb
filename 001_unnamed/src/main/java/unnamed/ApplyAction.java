/*
 * Swing action that, when fired, passes the file popup's currently selected items to the panel's
 * deselectAllItems method.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ApplyAction extends AbstractAction
{

	private final RestoreTreePanel panel;

	ApplyAction(RestoreTreePanel p, String actionName)
	{
		super(actionName);
		panel = p;
	}

	public final void actionPerformed(ActionEvent event)
	{
		panel.deselectAllItems(panel.filePopup.getSelectedItems());
	}

}
