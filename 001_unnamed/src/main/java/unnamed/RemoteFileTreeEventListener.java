package unnamed;

/**
 * Stops a file list that is being read when the backup is stopped.
 */
class RemoteFileTreeEventListener extends TaskListenerAdapter
{
	private final RemoteFileTree owner;

	RemoteFileTreeEventListener(final RemoteFileTree owner_) { owner = owner_; }

	/**
	 * Any of these four stops sets the flag. Nothing here ever clears it, and other events keep
	 * the adapter's handling.
	 */
	public final void onSystemError(final LogEvent event)
	{
		RemoteFileTree.setCancelled(owner, true);
	}
	public final void onUserStop(final LogEvent event)
	{
		RemoteFileTree.setCancelled(owner, true);
	}
	public final void onScheduledStop(final LogEvent event)
	{
		RemoteFileTree.setCancelled(owner, true);
	}
	public final void onQuotaExceeded(final LogEvent event)
	{
		RemoteFileTree.setCancelled(owner, true);
	}
}
