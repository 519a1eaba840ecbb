package unnamed;

/**
 * Stops applying a delta when its DeltaContext reports the end (a restore interrupted).
 */
class ActivationListener extends ProgressAdapter
{
	private final DeltaApplier owner;

	ActivationListener(DeltaApplier owner)
	{
		this.owner = owner;
	}

	public final void onDeltaEvent(TaskEvent e)
	{
		DeltaApplier.setCancelled(owner, true);
	}
}
