package unnamed;

/**
 * The listener a restore hands to the Windows security-descriptor calls; it only holds the
 * restore.
 */
class RestoreCancelCallback implements AppEventListener
{
	private final RestoreManager owner;

	RestoreCancelCallback(RestoreManager owner)
	{
		// The restore this listener was made for, fixed for its lifetime.
		this.owner = owner;
	}
}
