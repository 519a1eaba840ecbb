package unnamed;

/**
 * Refreshes the decrypt display every half second until the listener has a stop time, then
 * refreshes once more and shows the stop message.
 */
class DecryptRunnable implements Runnable
{
	private final DecryptProgressListener owner;

	DecryptRunnable(DecryptProgressListener listener, Object unused)
	{
		owner = listener;
	}

	public final void run()
	{
		// Polls every 500 ms until a stop time is set; a failed refresh is printed and the loop
		// goes on.
		while (DecryptProgressListener.getStopTime(owner) == 0L)
		{
			try
			{
				Thread.sleep(500L);
				owner.updateDisplay();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// One last refresh so the final counts show before the stop message.
		owner.updateDisplay();
		DecryptProgressListener.getParentView(owner).setStatusMessage(owner.stopMessage);
	}
}
