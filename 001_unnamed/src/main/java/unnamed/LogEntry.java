package unnamed;

/**
 * One line of a backup run's log as the log viewer shows it: its level tag ("[info]", "[warn]"
 * or "[erro]"), its message and its time.
 */
public class LogEntry
{
	public String level;
	public String message;
	public String time;

	/**
	 * All three are kept as given. None is checked for null or form.
	 */
	public LogEntry(String level, String message, String time)
	{
		this.level = level;
		this.message = message;
		this.time = time;
	}
}
