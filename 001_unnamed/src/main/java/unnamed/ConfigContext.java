package unnamed;

/**
 * Event hub of the restore tab: the backup set tree on the left and the detail view on the right
 * register with it.
 */
public class ConfigContext extends ListenerSource
{
	/**
	 * A backup set was chosen in the tree; its TreeListeners are told.
	 */
	public final void select(Object item)
	{
		FileEvent event = new FileEvent(this, item);
		// The listeners are copied to an array first, so one may register or leave during the
		// loop; each must be a TreeListener.
		Object[] listeners = getListeners().toArray();
		for (int i = 0; i < listeners.length; i++)
		{
			((TreeListener) listeners[i]).onNodeSelected(event);
		}
	}
}
