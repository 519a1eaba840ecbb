package unnamed;

/**
 * Cancels a decrypt task when the user interrupts the decrypt.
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
		RestoreDecryptTask.setCancelled(true);
	}
}
