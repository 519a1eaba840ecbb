/*
 * Forwards log events to a LogPanel2. Info, warning and error text goes to its log, finish and
 * pause messages go to its labels, and progress goes to its progress bar; debug events are
 * ignored.
 */
package unnamed;

class LogEventForwarder extends AbstractLogListener {

	private final LogPanel2 owner;

	LogEventForwarder( LogPanel2 owner ) {
		this.owner = owner;
	}

	public final void doLogDebug( LogEvent event ) {
		// no implementation
	}

	public final void doLogInfo( LogEvent event ) {
		owner.appendLog( event.toString() );
	}

	public final void doLogWarn( LogEvent event ) {
		owner.appendLog( event.toString() );
	}

	public final void doLogError( LogEvent event ) {
		Object param = event.getParam();

		// For an exception parameter only its message is shown, not the event text.
		String message = ( param instanceof Exception ? ( ( Exception ) param ).getMessage() : event.toString() );

		owner.appendLog( message );
	}

	public final void onFinish( LogEvent event ) {
		// An empty finish message leaves the status label unchanged.
		if ( "".equals( event.toString() ) )
			return;

		owner.statusLabel.setText( event.toString() );
	}

	public final void onPause( LogEvent e ) {
		owner.messageLabel.setText( e.toString() );
	}

	/**
	 * Handles progress given as a Float between 0.0 and 1.0.
	 */
	public final void onProgress( LogEvent event ) {
		if ( !( event.getParam() instanceof Float ) ) {
			return;
		}

		// For example, 0.457 gives 45.7, which the cast truncates to 45.
		float f = ( ( Float ) event.getParam() ).floatValue() * 100;
		owner.progressBar.setValue( ( int ) f );
	}
}
