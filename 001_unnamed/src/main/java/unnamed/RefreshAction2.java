package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * ContextAction applied to the node selected in the popup menu.
 */
class RefreshAction2 extends AbstractAction
{
	private final FileSystemTree owner;

	/**
	 * Instantiates the action.
	 *
	 * @param s  the name of the action.
	 */
	RefreshAction2(final FileSystemTree owner, final String s)
	{
		super(s);
		this.owner = owner;
	}

	/**
	 * Applies the action to the selected node.
	 *
	 * @param event the ActionEvent.
	 */
	public final void actionPerformed(final ActionEvent event)
	{
		// Despite the class name, this clears the selection of the node under the popup menu.
		owner.applyDeselectAll(owner.popupMenu.getSelectedNode());
	}
}
