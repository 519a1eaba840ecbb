/*
 * Feeds log events from a MySQL seed job into the job's log panel and stop state. Info and
 * warnings go to the panel as text. Errors show the exception message when the detail is an
 * Exception and set a status key but not the stopped flag. System errors and user stops set both
 * the flag and a status key.
 */
package unnamed;

class LogEventAdapter extends AbstractLogListener
{
	private final MySqlSeedJob owner;

	LogEventAdapter(MySqlSeedJob owner)
	{
		this.owner = owner;
	}

	public final void doLogInfo(LogEvent e)
	{
		MySqlSeedJob.getLogPanel(owner).addInfo(e.toString());
	}

	public final void doLogWarn(LogEvent e)
	{
		MySqlSeedJob.getLogPanel(owner).addWarning(e.toString());
	}

	public final void doLogError(LogEvent e)
	{
		// an error always ends the run as success with error
		Object o = e.getDetail();
		String msg = (o instanceof Exception) ? (((Exception) o).getMessage()) : e
		                .toString();
		// add message to log panel
		MySqlSeedJob.getLogPanel(owner).addError(msg);
		MySqlSeedJob.setStopStatus(owner, "BS_STOP_SUCCESS_WITH_ERROR");
	}

	public final void logCompletion(LogEvent e)
	{
		String msg = e.toString();

		// Completion text is compared with the localized status messages and re-fired as an error
		// or a warning on a match, otherwise as info.
		if (MySqlSeedJob.getMessages(owner).getMessage("BS_STOP_SUCCESS_WITH_ERROR").equals(msg))
		{
			MySqlSeedJob.getLogEventSource(owner).fireLogErrorEvent(msg);
		}
		else if (MySqlSeedJob.getMessages(owner).getMessage("BS_STOP_SUCCESS_WITH_WARNING").equals(msg))
		{
			MySqlSeedJob.getLogEventSource(owner).fireLogWarnEvent(msg);
		}
		else
			MySqlSeedJob.getLogEventSource(owner).fireLogInfoEvent(msg);
	} // method onStopSuccess

	public final void onSystemError(LogEvent e)
	{
		MySqlSeedJob.setStopped(owner, true);
		MySqlSeedJob.setStopStatus(owner, "BS_STOP_BY_SYSTEM_ERROR");
	} // method onStopBySystemError

	public final void onUserStop(LogEvent e)
	{
		MySqlSeedJob.setStopped(owner, true);
		MySqlSeedJob.setStopStatus(owner, "BS_STOP_BY_USER");
	}
} // class LogEventAdapter
