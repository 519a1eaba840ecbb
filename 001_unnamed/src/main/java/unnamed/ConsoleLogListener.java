/*
 * Prints log and task events from a backup set runner to standard output, looking up localized
 * shadow copy messages through the runner's message source. Error events print the exception's
 * message when the payload is an exception. System error, user stop, quota and scheduled stop
 * events each pause the runner's delay and poll timers and mark it cancelled.
 */
package unnamed;

import java.io.File;

/**
 * Provide a simple console connected listener for the backupRunner2
 *
 */
class ConsoleLogListener
    extends AbstractLogListener
{
	private final BackupSetRunner2 owner;

	ConsoleLogListener ( BackupSetRunner2 owner )
	{
		this.owner =owner;
	}

	public final void doLogInfo ( LogEvent e )
	{
		System.out.println(e.toString());
	}

	public final void doLogWarn ( LogEvent e )
	{
		System.out.println(e.toString());
	}

	public final void doLogError ( LogEvent e )
	{
		Object o = e.getPayload();
		// The payload's message is used only when the payload is an Exception; otherwise the
		// event's own text is printed.
		String msg = ( o != null && o instanceof Exception ) ? ( ( Exception ) o ).getMessage() : e.toString();
	  System.out.println(msg);
	}

	public final void logError ( LogEvent e )
	{
		Object o = e.getPayload();
		String msg = ( o != null && o instanceof Exception ) ? ( ( Exception ) o ).getMessage() : e.toString();
		System.out.println(msg);
	}

	public final void onSystemError ( LogEvent e )
	{
			// Both timers are paused and then the runner is flagged cancelled; the three stop
			// handlers below repeat these same steps.
			BackupSetRunner2.getDelayTimer( owner ).pause();
			BackupSetRunner2.getPollTimer( owner ).pause();
			BackupSetRunner2.setCancelled ( owner, true );
	}

	public final void onUserStop ( LogEvent e )
	{
		BackupSetRunner2.getDelayTimer( owner ).pause();
		BackupSetRunner2.getPollTimer( owner ).pause();
		BackupSetRunner2.setCancelled ( owner, true );
	}

	public final void onQuotaExceeded ( LogEvent e )
	{
		BackupSetRunner2.getDelayTimer( owner ).pause();
		BackupSetRunner2.getPollTimer( owner ).pause();
		BackupSetRunner2.setCancelled ( owner, true );
	}

	public final void onScheduledStop ( LogEvent e )
	{
		BackupSetRunner2.getDelayTimer( owner ).pause();
		BackupSetRunner2.getPollTimer( owner ).pause();
		BackupSetRunner2.setCancelled ( owner, true );
	}

	public final void logCompletion ( LogEvent e )
	{
		String msg = e.toString();
		System.out.println(msg);
	}

	public final void onFileSkipped ( LogEvent e )
	{
		// Prints a fixed snapshot-start message; the event's contents are not used.
		System.out.println(BackupSetRunner2.getMessages( owner ).getMessage ( "SC_SNAPSHOT_START" ));
	}

	public final void onFileDone ( TaskEvent e )
	{
		System.out.println(BackupSetRunner2.getMessages( owner ).getMessage ( "SC_SNAPSHOT_CREATED" ));
	}

	public final void onFileStart  ( TaskEvent e )
	{
		String msg = "";
			String volId = e.toString();
			// The event text is taken as a volume id and mapped to its volume, with a separator
			// appended to form the restore point shown in the message.
			String restPoint = BackupSetRunner2.getShadowCopy( owner ).getIDToVolume(volId) + File.separator;
			msg = BackupSetRunner2.getMessages( owner ).formatMessage("SC_SNAPSHOT_DELETE",restPoint );
			System.out.println(msg);
	}

	public final void onFileError ( LogEvent e )
	{
		System.out.println(BackupSetRunner2.getMessages( owner ).formatMessage ( "SC_VOL_INVALID", e.toString() ));
	}

	/**
	 * Report a message to indicate that a shadow copied volume is currently unavailable.
	 * @param e the event carrying the volume
	 */
	public final void onVolumeNotReady ( TaskEvent e )
	{
		System.out.println(BackupSetRunner2.getMessages( owner ).formatMessage ( "SC_VOL_INVALID", e.toString() ));
	}

	/*
	 *  reports the retry delay, given in milliseconds, in seconds
	 *  (60000 ms when the event carries no value)
	 */
	public final void onRetryMessage ( TaskEvent e )
	{
		String msg = "";
		String se = e.toString();

		// A text that is not a whole number makes parseInt throw NumberFormatException, which this
		// method does not catch.
		if ( "".equals( se ) || se.equals( null ) )
			se = "60000";
	  // Integer division drops the remainder: 60000 gives 60 and 2500 gives 2 seconds.
	  int sec = Integer.parseInt( se ) / 1000;
		msg = BackupSetRunner2.getMessages( owner ).formatMessage ( "SC_RETRY_MSG", Integer.toString( sec ) );
	  System.out.println(msg);
	}

}
