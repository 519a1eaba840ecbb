package unnamed;

import java.util.Iterator;

/**
 * Joins a tree panel to the view that shows the selected node: the tree hands it the node, and
 * it tells its TreeListeners.
 */
public class TreeHost extends ListenerSource
{
	/**
	 * A node was selected; null means the tree is being rebuilt and no node is selected.
	 */
	public final void showLog(Object node)
	{
		FileEvent event = new FileEvent(this, node);
		Object[] listeners = getListeners().toArray();
		for (int i = 0; i < listeners.length; i++)
		{
			// Every listener gets the same event. A null node calls onTreeChanged and any other
			// node calls onNodeSelected.
			if (node == null)
				((TreeListener) listeners[i]).onTreeChanged(event);
			else
				((TreeListener) listeners[i]).onNodeSelected(event);
		}
	}
}
