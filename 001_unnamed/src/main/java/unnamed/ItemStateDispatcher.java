/*
 * Passes item-state changes from two controls to the owner's matching handler, comparing the event
 * source by identity with the owner's primaryControl and secondaryControl; events from any other
 * source are ignored.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemStateDispatcher implements ItemListener {

	private final ItemStateOwner owner;

	ItemStateDispatcher(ItemStateOwner owner0) {
		owner = owner0;
	}

	public final void itemStateChanged(ItemEvent event0) {
		// dispatch to the owner's handler for the event source
		final Object obj = event0.getSource();

		if (obj == owner.primaryControl) {
			owner.onPrimaryStateChanged(event0);
		} else if (obj == owner.secondaryControl) {
			owner.onSecondaryStateChanged(event0);
		}
	}

}
