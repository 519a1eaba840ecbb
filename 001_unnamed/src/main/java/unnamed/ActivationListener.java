package unnamed;

/**
 * Cancels a DeltaApplier when the restore it belongs to is stopped.
 */
class ActivationListener extends ProgressAdapter
{
	private final DeltaApplier owner;

	ActivationListener(DeltaApplier owner)
	{
		this.owner = owner;
	}

	/**
	 * Any delta event cancels, whatever it carries; nothing here clears the flag again.
	 */
	public final void onDeltaEvent(TaskEvent event)
	{
		DeltaApplier.setCancelled(owner, true);
	}
}
