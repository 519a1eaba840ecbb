package unnamed;

/**
 * Stops the download of the server's file list when the backup run stops.
 */
class RemoteFileTreeEventListener extends AbstractLogListener
{
	private final RemoteFileTree owner;

	RemoteFileTreeEventListener(RemoteFileTree owner)
	{
		this.owner = owner;
	}

	public final void onSystemError(LogEvent e)
	{
		RemoteFileTree.setCancelled(owner, true);
	}

	public final void onUserStop(LogEvent e)
	{
		RemoteFileTree.setCancelled(owner, true);
	}

	public final void onQuotaExceeded(LogEvent e)
	{
		RemoteFileTree.setCancelled(owner, true);
	}

	public final void onScheduledStop(LogEvent e)
	{
		RemoteFileTree.setCancelled(owner, true);
	}
}
