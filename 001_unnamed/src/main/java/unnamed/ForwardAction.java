/*
 * Swing action, labelled by its caller, that selects in the owning restore tree panel the node its
 * selection popup currently reports.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ForwardAction extends AbstractAction
{
	private final RestoreTreePanel owner;

	ForwardAction(final RestoreTreePanel owner_, final String label)
	{
		super(label);
		owner = owner_;
	}

	public final void actionPerformed(final ActionEvent constant)
	{
		owner.selectItem(owner.selectPopup.getSelectedNode());
	}
}
