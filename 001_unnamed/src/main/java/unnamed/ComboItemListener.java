/*
 * Forwards every item-state change from the component it listens on to its ItemOwner's
 * handleItemStateChanged.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ComboItemListener implements ItemListener {
	private ItemOwner owner;

	ComboItemListener(ItemOwner owner) {
		this.owner = owner;
	}

	public final void itemStateChanged(ItemEvent event) {
		this.owner.handleItemStateChanged(event);
	}
}
