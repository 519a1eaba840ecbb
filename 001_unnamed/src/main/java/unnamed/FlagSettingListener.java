package unnamed;

/**
 * A listener that sets the owner's cancelled flag when the task is done.
 */
class FlagSettingListener extends ProgressAdapter
{
	private final DeltaFileMerger owner;

	/**
	 * Creates a listener for the given merger.
	 */
	FlagSettingListener(final DeltaFileMerger owner)
	{
		this.owner = owner;
	}

	/**
	 * Marks the owner as cancelled.
	 *
	 * @param event the TaskEvent.
	 */
	public final void onDeltaEvent(TaskEvent event)
	{
		// Sets cancelled on completion, so the merger treats a finished task the same as a
		// cancelled one.
		owner.setCancelled(true);
	}
}
