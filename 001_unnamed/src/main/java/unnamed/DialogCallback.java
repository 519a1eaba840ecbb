package unnamed;

import java.util.EventListener;

/**
 * What a dialog that picks items calls back when an item is selected or deselected. Both do
 * nothing unless a subclass reacts.
 */
public abstract class DialogCallback implements EventListener
{
	/**
	 * Both are empty so a subclass overrides only the event it needs.
	 */
	public void handleSelected(FileEvent e)
	{
	}

	public void handleDeselected(FileEvent e)
	{
	}
}
