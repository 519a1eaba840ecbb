package unnamed;

/**
 * Where a progress listener writes the lines it logs.
 */
public interface LogSink
{
	/**
	 * One call per line. The line carries no level.
	 */
	public void info(String message);
}
