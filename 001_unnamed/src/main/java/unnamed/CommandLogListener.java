package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

/**
 * Logs the output lines of a pre- or post-backup command to the backup run, each after the
 * command's type as runCommand logs the command itself ("[type] line").
 */
class CommandLogListener implements LogEvent$LogEventHandler
{
	private final BackupTask2 task;
	private final String commandType;

	CommandLogListener(BackupTask2 task, String commandType)
	{
		this.task = task;
		this.commandType = commandType;
	}

	private final void log(LogEvent e)
	{
		BackupSetEvent event = BackupTask2.getBackupSetEvent(task);

		if (event != null)
		{
			event.fireLogInfoEvent("[" + commandType + "] " + e.toString());
		}
	}

	// a line of the command's output
	public final void onAdded(LogEvent e)
	{
		log(e);
	}

	// a line of the command's error output
	public final void onRemoved(LogEvent e)
	{
		log(e);
	}

	// the command's exit code: not logged
	public final void onUpdated(LogEvent e)
	{
	}
}
