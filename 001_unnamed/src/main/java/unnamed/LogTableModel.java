package unnamed;

/**
 * The model of the log table of a restore (LogTablePane) or of a backup (LogPanel).
 */
class LogTableModel extends LogTableModelBase
{
	/**
	 * Kept as Object so either owner type fits the one field.
	 */
	private final Object owner;

	LogTableModel(LogTablePane owner)
	{
		this.owner = owner;
	}

	LogTableModel(LogPanel owner)
	{
		this.owner = owner;
	}
}
