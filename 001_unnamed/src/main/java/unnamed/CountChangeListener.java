package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the events of the retention count combo to the owner.
 */
class CountChangeListener implements ItemListener
{
	private final RetentionPanel owner;

	CountChangeListener(RetentionPanel owner)
	{
		this.owner = owner;
	}

	/**
	 * Every item event reaches the owner, deselection as well as selection.
	 */
	public final void itemStateChanged(ItemEvent e)
	{
		owner.onCountChanged(e);
	}
}
