package unnamed;

/**
 * Cancels a decrypt when the user interrupts it.
 */
class DecryptTaskListener extends DecryptEventAdapterBase
{
	private final RestoreDecryptTask task;

	DecryptTaskListener(RestoreDecryptTask task)
	{
		this.task = task;
	}

	public final void doUserInterrupted(LogEvent e)
	{
		// setCancelled is called on the class, so the task held by this listener is not used.
		RestoreDecryptTask.setCancelled(true);
	}
}
