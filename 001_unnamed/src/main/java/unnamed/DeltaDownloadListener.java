/*
 * Progress listener that turns the delta download and delta generation events of a
 * RequestGenerator into localized log messages on that generator's backupEvents source. Errors are
 * logged using the event's string form.
 */
package unnamed;

class DeltaDownloadListener extends ProgressAdapter
{
	private final RequestGenerator generator;

	DeltaDownloadListener(final RequestGenerator generator)
	{
		this.generator = generator;
	}

	public final void doError(final TaskEvent constant2)
	{
		generator.backupEvents.fireLogErrorEvent(constant2.toString());
	}

	public final void onDeltaDownloadStart(final TaskEvent constant)
	{
		final String fileName = RequestGenerator.messages.formatMessage("DB_DOWNLOAD_DELTA_INFO_START", constant.toString());
		// Only the start message also goes to the server log. The end message and the percentage
		// messages stay local.
		generator.backupEvents.fireLogInfoEvent(fileName);
		generator.backupEvents.fireLogServerInfoEvent(fileName);
	}

	public final void onDeltaDownloadEnd(final TaskEvent constant)
	{
		final String upload = RequestGenerator.messages.formatMessage("DB_DOWNLOAD_DELTA_INFO_END", constant.toString());
		generator.backupEvents.fireLogInfoEvent(upload);
	}

	public final void onDeltaGeneratePercent(final TaskEvent constant)
	{
		final String uploadGen = constant.toString();
		final Object[] param = new Object[] {uploadGen};
		// The event's string form is the single argument substituted into the percentage message.
		final String uploadProgress = RequestGenerator.messages.formatMessageArgs("DB_GENERATE_DELTA_PERCENT", param);
		generator.backupEvents.fireLogInfoEvent(uploadProgress);
	}
}
