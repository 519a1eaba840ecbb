/*
 * Forwards every item state change it receives to the owner panel's removeTempChanged method.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemStateForwarder4 implements ItemListener {
	private ItemOwnerPanel owner;

	ItemStateForwarder4(ItemOwnerPanel owner) {
		this.owner = owner;
	}

	public final void itemStateChanged(ItemEvent e) {
		owner.removeTempChanged(e);
	}
}
