package unnamed;

/**
 * Listener that updates the retention panel when the item selection changes.
 */
class ItemSelectionListener extends DialogCallback
{
	private final RetentionPanel owner;
	ItemSelectionListener(RetentionPanel owner)
	{
		this.owner = owner;
	}
	// An item is selected.
	public final void handleSelected(FileEvent e)
	{
		// Selection adds the entry, but deselection only refreshes the list; events whose item is
		// not a RetentionEntry are ignored.
		Object eVal = e.getItem();
		if(eVal instanceof RetentionEntry)
		{
			this.owner.addEntry((RetentionEntry)eVal);
		}
	}
	// An item is deselected.
	public final void handleDeselected(FileEvent e)
	{
		Object evalue = e.getItem();
		if(evalue instanceof RetentionEntry)
		{
			this.owner.refreshList();
		}
	}
}
