/*
 * Relays log events from a backup run to the owning BackupSetRunner: its logger, its event
 * dispatcher and its status handler, all reached through static accessors on BackupSetRunner. The
 * doLog and send-report methods do nothing once the runner has stopped running, while the stop
 * callbacks, logCompletion, logError and onWarning act regardless. Error and warning callbacks
 * lower the shared status string, and an error status is never replaced by a warning one. Each
 * stop callback pauses the sleeper and pauser before recording the reason and marking the run as
 * interrupted.
 */
package unnamed;

class BackupLogListener extends AbstractLogListener
{

	private final BackupSetRunner owner;

	BackupLogListener(BackupSetRunner owner)
	{
		this.owner = owner;
	}

	public final void doLogInfo(LogEvent event)
	{
		if (!BackupSetRunner.isRunning(owner))
		{
			return;
		}

		BackupSetRunner.getLogger(owner).writeInfo(event.toString());
	}

	public final void doLogWarn(LogEvent event)
	{
		if (!BackupSetRunner.isRunning(owner))
		{
			return;
		}

		BackupSetRunner.getLogger(owner).writeWarn(event.toString());
		BackupSetRunner.getEvent(owner).fireLogServerWarnEvent(event.toString());
	}

	public final void doLogError(LogEvent event)
	{
		if (!BackupSetRunner.isRunning(owner))
		{
			return;
		}

		// A payload that is an Exception supplies its own message; any other payload falls back to
		// the event's string form.
		Object obj = event.getPayload();

		String errorMsg = null;

		if (obj instanceof Exception)
		{
			errorMsg = ((Exception) obj).getMessage();
		}
		else
		{
			errorMsg = event.toString();
		}

		BackupSetRunner.getLogger(owner).writeError(errorMsg);
		BackupSetRunner.getEvent(owner).fireLogServerErrorEvent(errorMsg);
		// Writes the run's final status straight into the field, which sendWarnReport checks
		// before lowering the status to a warning.
		BackupSetRunner.getStatusHandler(owner).status = "BS_STOP_SUCCESS_WITH_ERROR";
	}

	public final void sendInfoReport(LogEvent event)
	{
		if (!BackupSetRunner.isRunning(owner))
		{
			return;
		}

		Profile userProfile = BackupSetRunner.getContext(owner).getProfile();

		String loginName = userProfile.getName();
		String encryptedPassword = userProfile.getDescription();
		String message = event.toString();

		// Builds an info report from the profile's name and description, the set id and the run
		// timestamp, then sends it through the runner's event dispatcher.
		InfoLogSender report = new InfoLogSender(loginName, encryptedPassword, BackupSetRunner.getBackupSet(owner).getBackupSetId(),
		                                     BackupSetRunner.getTimestamp(owner), message, BackupSetRunner.getContext(owner));

		report.sendLog(BackupSetRunner.getEvent(owner));
	}

	public final void sendWarnReport(LogEvent event)
	{
		if (!BackupSetRunner.isRunning(owner))
		{
			return;
		}

		Profile userProfile = BackupSetRunner.getContext(owner).getProfile();

		String loginName = userProfile.getName();
		String encryptedPassword = userProfile.getDescription();
		String message = event.toString();

		ObcWarnMessage report = new ObcWarnMessage(loginName, encryptedPassword, BackupSetRunner.getBackupSet(owner).getBackupSetId(),
		                                     BackupSetRunner.getTimestamp(owner), message, BackupSetRunner.getContext(owner));

		report.sendWarning(BackupSetRunner.getEvent(owner));

		// Keeps an existing error status, so a run with both errors and warnings ends as
		// BS_STOP_SUCCESS_WITH_ERROR.
		if (!BackupSetRunner.getStatusHandler(owner).status.equals("BS_STOP_SUCCESS_WITH_ERROR"))
		{
			BackupSetRunner.getStatusHandler(owner).status = "BS_STOP_SUCCESS_WITH_WARNING";
		}
	}

	public final void sendErrorReport(LogEvent event)
	{
		if (!BackupSetRunner.isRunning(owner))
		{
			return;
		}

		Profile userProfile = BackupSetRunner.getContext(owner).getProfile();

		String loginName = userProfile.getName();
		String encryptedPassword = userProfile.getDescription();
		String message = event.toString();

		ErrorLog report = new ErrorLog(loginName, encryptedPassword, BackupSetRunner.getBackupSet(owner).getBackupSetId(),
		                                       BackupSetRunner.getTimestamp(owner), message, BackupSetRunner.getContext(owner));

		// checkLogReply is the send step for error reports; unlike doLogError, the status is left
		// unchanged here.
		report.checkLogReply(BackupSetRunner.getEvent(owner));
	}

	public final void onSystemError(LogEvent event)
	{
		// Stops the sleeper and pauser first, then records why the run ended; the status handler
		// may be null, so it is checked before use.
		BackupSetRunner.getSleeper(owner).pause();

		BackupSetRunner.getPauser(owner).pause();

		if (BackupSetRunner.getStatusHandler(owner) != null)
		{
			// The status here is the BS_STOP_BY_SYSTEM_ERROR message formatted with the event
			// text, while the other stop callbacks store a bare key.
			BackupSetRunner.getStatusHandler(owner).setStatus(BackupSetRunner.getRes(owner).formatMessage("BS_STOP_BY_SYSTEM_ERROR",
			                                                                                          event.toString()));
		}

		// The interrupted flag is set for every stop reason, not only for user stops.
		BackupSetRunner.setUserInterrupted(owner, true);
	}

	public final void onUserStop(LogEvent event)
	{
		BackupSetRunner.getSleeper(owner).pause();

		BackupSetRunner.getPauser(owner).pause();

		if (BackupSetRunner.getStatusHandler(owner) != null)
		{
			BackupSetRunner.getStatusHandler(owner).setStatus("BS_STOP_BY_USER");
		}

		BackupSetRunner.setUserInterrupted(owner, true);
	}

	@Override
	public final void onQuotaExceeded(LogEvent event)
	{
		BackupSetRunner.getSleeper(owner).pause();

		BackupSetRunner.getPauser(owner).pause();

		if (BackupSetRunner.getStatusHandler(owner) != null)
		{
			BackupSetRunner.getStatusHandler(owner).setStatus("BS_STOP_BY_QUOTA_EXCEEDED");
		}

		BackupSetRunner.setUserInterrupted(owner, true);
	}

	public final void onScheduledStop(LogEvent event)
	{
		BackupSetRunner.getSleeper(owner).pause();

		BackupSetRunner.getPauser(owner).pause();

		if (BackupSetRunner.getStatusHandler(owner) != null)
		{
			BackupSetRunner.getStatusHandler(owner).setStatus("BS_STOP_BY_SCHEDULER");
		}

		BackupSetRunner.setUserInterrupted(owner, true);
	}

	public final void logCompletion(LogEvent event)
	{
		String message = event.toString();

		// Picks the event by comparing the completion text with resolved resource messages: the
		// error message fires a complete-error event, the plain success message an info event, and
		// any other text, such as a warning result, a complete-warn event.
		if (BackupSetRunner.getRes(owner).getMessage("BS_STOP_SUCCESS_WITH_ERROR").equals(message))
		{
			BackupSetRunner.getEvent(owner).fireLogCompleteErrorEvent(message);
		}
		else if (BackupSetRunner.getRes(owner).getMessage("BS_STOP_SUCCESS").equals(message))
		{
			BackupSetRunner.getEvent(owner).fireLogInfoEvent(message);
		}
		else
		{
			BackupSetRunner.getEvent(owner).fireLogCompleteWarnEvent(message);
		}
	}

	/**
	 * Writes to the logger only; unlike doLogError it fires no server event, changes no status and
	 * does not check whether the runner is still running.
	 */
	public final void logError(LogEvent event)
	{
		// Log the error.
		Object obj = event.getPayload();

		String errorMsg = null;

		if (obj instanceof Exception)
		{
			errorMsg = ((Exception) obj).getMessage();
		}
		else
		{
			errorMsg = event.toString();
		}

		BackupSetRunner.getLogger(owner).writeError(errorMsg);
	}

	public final void onWarning(LogEvent event)
	{
		// This is the warning log
		Object obj = event.getPayload();

		String errorMsg = null;

		if (obj instanceof Exception)
		{
			errorMsg = ((Exception) obj).getMessage();
		}
		else
		{
			errorMsg = event.toString();
		}

		BackupSetRunner.getLogger(owner).writeWarn(errorMsg);
	}

}
