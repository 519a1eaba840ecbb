package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Popup menu action of a {@link FileSystemTree} that passes the popup's
 * selected node back to the tree.
 */
class RefreshAction extends AbstractAction {
	private final FileSystemTree owner;

	RefreshAction(FileSystemTree owner, String name) {
		super(name);
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		// The node chosen in the popup is passed back to the tree when the action runs, not when
		// the action is created.
		owner.applyDeselect(owner.popupMenu.getSelectedNode());
	}
}
