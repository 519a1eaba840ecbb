package unnamed;

/**
 * Shows a set's summary again when the set has changed (its properties were saved).
 */
class LotusStringsRefreshListener extends BackupSetEventAdapter
{
	private final LotusStrings owner;

	LotusStringsRefreshListener(LotusStrings owner)
	{
		this.owner = owner;
	}

	public final void onRefresh(FileEvent event)
	{
		// Any refresh event reloads the summary. The event itself is not read.
		owner.reloadSettings();
	}
}
