package unnamed;

import java.awt.event.ItemEvent;

import javax.swing.AbstractButton;

/**
 * A panel with two choices, each with its own handler; ItemStateDispatcher tells them apart by
 * the source of the event.
 */
abstract class ItemStateOwner
{
	/**
	 * The dispatcher compares an event's source with these fields, so both must be set before any
	 * event arrives.
	 */
	AbstractButton primaryControl;

	AbstractButton secondaryControl;

	abstract void onPrimaryStateChanged(ItemEvent e);

	abstract void onSecondaryStateChanged(ItemEvent e);
}
