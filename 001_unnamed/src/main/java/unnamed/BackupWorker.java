package unnamed;

import javax.swing.SwingUtilities;

/**
 * Keeps the main window's status bar current: once a second it shows the frame's latest status
 * text (which backups write from their own threads through MainFrame.logMessage) and the quota
 * and last backup of the profile. The refresh itself runs on the event thread.
 */
class BackupWorker extends Thread
{
	private final MainFrame frame;
	/**
	 * Volatile so that the loop sees a shutdown made from another thread.
	 */
	private volatile boolean running = true;

	BackupWorker(MainFrame frame)
	{
		super("Status bar");
		this.frame = frame;
		// A daemon thread, so it does not keep the JVM running.
		setDaemon(true);
	}

	public final void run()
	{
		// Handed to invokeLater below, this object runs once more on the event thread.
		if (SwingUtilities.isEventDispatchThread())
		{
			frame.infoPanelView.setMessage(frame.getStatusText());
			frame.refreshInfoPanel();
			return;
		}
		while (running)
		{
			// Every second this object is queued for the event thread, where the branch above does
			// the refresh.
			SwingUtilities.invokeLater(this);
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				// The interrupt from shutdown ends the loop without waiting out the second.
				return;
			}
		}
	}

	public final void shutdown()
	{
		running = false;
		interrupt();
	}
}
