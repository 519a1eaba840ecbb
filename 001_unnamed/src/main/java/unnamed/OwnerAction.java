/*
 * Swing action with the given label that selects, in the owning restore panel, whichever node its
 * selection popup currently reports.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OwnerAction extends AbstractAction {
	private final RestoreTreePanel owner;

	OwnerAction(RestoreTreePanel parent, String display) {
		super(display);
		this.owner = parent;
	}

	public final void actionPerformed(ActionEvent e) {
		owner.selectItem(owner.selectPopup.getSelectedNode());
	}
}
