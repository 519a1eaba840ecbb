package unnamed;

/**
 * Shows the restore source of the backup set chosen in the restore tab's tree.
 */
class ContextChangeHandler extends TreeListener
{
	private final TreeAndDetailPanel owner;

	ContextChangeHandler(TreeAndDetailPanel owner)
	{
		this.owner = owner;
	}

	public final void onNodeSelected(FileEvent e)
	{
		// Selecting any other kind of node leaves the right-hand side as it is.
		if (e.getItem() instanceof BackupSet)
		{
			owner.setRightItem((BackupSet) e.getItem());
		}
	}
}
