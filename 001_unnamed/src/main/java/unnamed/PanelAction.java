/*
 * Named Swing action that, when fired, applies the panel's selection to whichever node the panel's
 * select menu reports as selected.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PanelAction extends AbstractAction {
	private final TreeBrowserPanel panel;

	PanelAction(TreeBrowserPanel panel, String item) {
		super(item);
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent evt) {
		panel.applySelect(panel.selectMenu.getSelectedNode());
	}
}
