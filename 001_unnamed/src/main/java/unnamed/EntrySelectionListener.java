package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Hands the selection changes of the retention entry list to the owner.
 */
class EntrySelectionListener implements ListSelectionListener
{
	private final RetentionPanel owner;

	EntrySelectionListener(RetentionPanel owner)
	{
		this.owner = owner;
	}

	public final void valueChanged(ListSelectionEvent e)
	{
		// Every event is forwarded, including those fired while the selection is still adjusting.
		owner.onSelectionChanged(e);
	}
}
