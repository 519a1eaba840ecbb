package unnamed;

import java.util.EventListener;

/**
 * Listener of a TreeHost: told when a node of its tree is selected, and when the tree is
 * rebuilt. Both do nothing unless a subclass reacts.
 */
public abstract class TreeListener implements EventListener
{
	/**
	 * The bodies are empty so that a subclass can override just one of the two callbacks.
	 */
	public void onNodeSelected(FileEvent e)
	{
	}

	public void onTreeChanged(FileEvent e)
	{
	}
}
