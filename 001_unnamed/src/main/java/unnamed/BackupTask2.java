/*
 * Base for runnable backup jobs. It reports progress through an optional BackupSetEvent, which
 * goes to the local and server logs. The helpers run the pre- and post-backup command lists
 * through ProcessRunner, rewrite the logout and offline backup-set lists beside the config file,
 * and run a Windows system-state backup through ntbackup. They also create the temp, IPC, copy and
 * checksum directories and drop or wait for marker files in a job folder. Subclasses supply run()
 * and call these helpers in whatever order their job needs.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public abstract class BackupTask2 implements Runnable
{
	/**
	 * 60 × 60 × 1000 = 3,600,000 ms, the hour unit used to build offline backup intervals.
	 */
	private final long ONE_HOUR_MILLIS = 60 * 60 * 1000;

	private ObcRes res = AppContext.getResources();

	/**
	 * Stays null when the no-argument constructor is used. Every helper except backupSystemState
	 * checks it before firing, so callers of backupSystemState must supply an event.
	 */
	private BackupSetEvent event = null;

	public abstract void run();

	public BackupTask2()
	{
		this(null);
	}

	public BackupTask2(BackupSetEvent aEvent)
	{
		event = aEvent;
	}

	/**
	 * Acts only when AppConfig reports Windows; on other platforms the call does nothing.
	 */
	public final void enableBackupPrivilegeIfNeeded(BackupSet set)
	{
		if (AppConfig.isWindows)
		{
			new WindowsUtil().enableBackupPrivilege();
		}
	}

	/**
	 * Package-level access to a task's event. It returns null for a task built without one.
	 */
	static final BackupSetEvent getBackupSetEvent(BackupTask2 tasks)
	{
		return tasks.event;
	}

	/**
	 * Builds the current local time as year-MM-dd-HH-mm-ss, the same pattern
	 * BackupSetNameComparator parses back into a date.
	 */
	public static final String getTimestamp()
	{
		StringBuffer tsb = new StringBuffer();
		Calendar calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so the value 2 becomes 3 and prints as "03".
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		// Each field below 10 gets a leading "0" so every name has fixed width. The year is
		// written unpadded.
		tsb.append(Integer.toString(year))
		.append("-")
		.append(month < 10 ? "0" : "")
		.append(Integer.toString(month))
		.append("-")
		.append(day < 10 ? "0" : "")
		.append(Integer.toString(day))
		.append("-")
		.append(hour < 10 ? "0" : "")
		.append(Integer.toString(hour))
		.append("-")
		.append(minute < 10 ? "0" : "")
		.append(Integer.toString(minute))
		.append("-")
		.append(second < 10 ? "0" : "")
		.append(Integer.toString(second));

		String loggedDate = tsb.toString();
		return loggedDate;
	}

	/**
	 * Logs a start message, runs the list, then logs a stop message. Failures inside a single
	 * command are caught in runCommands, so the stop message still follows them.
	 */
	protected final void runPreCommands(ArrayList preCmdList)
	{
		String msg = res.getMessage("BS_PRECMD_START");
		if(null != event)
			event.fireLogInfoEvent(msg);
		if(null != event)
			event.fireLogServerInfoEvent(msg);
		runCommands(preCmdList);
		msg = res.getMessage("BS_PRECMD_STOP");
		if(null != event)
			event.fireLogInfoEvent(msg);
		if(null != event)
			event.fireLogServerInfoEvent(msg);
	}

	/**
	 * Same sequence as runPreCommands, with the post-command start and stop messages.
	 */
	protected final void runPostCommands(ArrayList postCmdList)
	{
		String msg = res.getMessage("BS_POSTCMD_START");
		if(null != event)
			event.fireLogInfoEvent(msg);
		if(null != event)
			event.fireLogServerInfoEvent(msg);
		runCommands(postCmdList);
		msg = res.getMessage("BS_POSTCMD_STOP");
		if(null != event)
			event.fireLogInfoEvent(msg);
		if(null != event)
			event.fireLogServerInfoEvent(msg);
	}

	/**
	 * A null list runs nothing. Commands run in list order, and an exception from one is reported
	 * as an error event formatted "[type][script] message", after which the loop moves to the next
	 * command.
	 */
	private final void runCommands(ArrayList commandList)
	{
		String format = "[{0}][{1}] {2}";
		String msg = null;
		for (int i = 0; commandList != null && i < commandList.size(); i++)
		{
			Command command = (Command) commandList.get(i);
			String commandType = command.getType();
			String commandScript = command.getCommand();
			String workingDir = command.getWorkingDir();

			try
			{
				runCommand(commandType, commandScript, workingDir);
			}
			catch (Exception e)
			{
				msg = MessageFormat.format(format, commandType, commandScript, e.getMessage());
				if(null != event)
					event.fireLogErrorEvent(new Exception(msg));
			}
		}
	}

	/**
	 * Logs "[type] script" and then runs the script through ProcessRunner. A broadcaster carrying
	 * a CommandLogListener bound to this task and the command type receives the process events.
	 */
	private final void runCommand(String commandType, String commandScript, String workingDir)
		throws IOException, InterruptedException
	{
		String format = "[{0}] {1}";
		String msg = MessageFormat.format(format, commandType, commandScript);
		if(null != event)
			event.fireLogInfoEvent(msg);
		if(null != event)
			event.fireLogServerInfoEvent(msg);

		CommandLogListener logEventListener = new CommandLogListener(this, commandType);
		EventBroadcaster broadcaster = new EventBroadcaster();
		broadcaster.addListener(logEventListener);

		try
		{
			File workingDirFile = new File(workingDir);
			// A working directory that does not exist is replaced by null rather than passed on as
			// a missing path.
			if (!workingDirFile.exists())
			{
				workingDirFile = null;
			}

			ProcessRunner.runCommand(commandScript, null, workingDirFile, broadcaster);
		}
		finally
		{
			// Removed in finally so the listener is detached even when the process throws.
			broadcaster.removeListener(logEventListener);
		}
	}

	/**
	 * Maintains LogoutBset.ini in the config file's folder. When the profile enables logout
	 * backup, it writes one "id,server,name" line per set that runs on logout and is on the local
	 * host. Otherwise it deletes the file. Any exception becomes an error event.
	 */
	protected final void writeLogoutBsetFile(AppContext appContext)
	{
		File bsetConfigFile = appContext.getConfigFile().getFile();
		String configPath = bsetConfigFile.getParentFile().getAbsolutePath();
		File logoutBsetFile = new File(configPath,"LogoutBset.ini");

		try
		{
			if(!logoutBsetFile.exists())
			{
				logoutBsetFile.createNewFile();
			}

			Profile2 profile = appContext.getProfile();

			if(profile.isLogoutBackupEnabled())
			{
				ArrayList bsetList = profile.getBackupSets();
				// FileWriter truncates the file, so lines from earlier runs are replaced and not
				// appended to.
				BufferedWriter br = new BufferedWriter(new FileWriter(logoutBsetFile));

				try
				{
					for(int i=0; i < bsetList.size(); i++)
					{
						BackupSet bset = (BackupSet) bsetList.get(i);
						if(bset.isRunOnLogout() && bset.isLocalHost())
						{
							String backupSetId = bset.getBackupSetId();
							String fullName = bset.getName();
							String serverName = bset.getServerName();

							br.write(backupSetId);
							br.write(",");
							br.write(serverName);
							br.write(",");
							br.write(fullName);
							br.newLine();
						}
					}
				}
				finally
				{
					br.close();
				}
			}
			else
			{
				FileUtil.deleteFile(logoutBsetFile);
			}
		}
		catch(Exception e)
		{
			if(null != event)
				event.fireLogErrorEvent(e.getMessage());
		}
	}

	/**
	 * Maintains OfflineBset.ini in the config file's folder when offline backup is enabled, and
	 * deletes it otherwise. Each line is id, server, interval in ms, last backup time in ms, the
	 * formatted last time, the alert flag, the local-host flag and the name. Only sets that are
	 * skip-empty and on the local host are written.
	 */
	protected final void writeOfflineBsetFile(AppContext appContext)
	{
		File bsetConfigFile = appContext.getConfigFile().getFile();
		String configPath = bsetConfigFile.getParentFile().getAbsolutePath();
		File offlineBsetFile = new File(configPath,"OfflineBset.ini");

		try
		{
			if(!offlineBsetFile.exists())
			{
				offlineBsetFile.createNewFile();
			}

			Profile2 profile = appContext.getProfile();
			if(profile.isOfflineBackupEnabled())
			{
				ArrayList bsetList = profile.getBackupSets();
				BufferedWriter br = new BufferedWriter(new FileWriter(offlineBsetFile));

				try
				{
					for(int i = 0; i < bsetList.size(); i++)
					{
						BackupSet bset = (BackupSet) bsetList.get(i);
						if (bset.isSkipEmpty() && bset.isLocalHost())
						{
							String backupSetId = bset.getBackupSetId();
							String fullName = bset.getName();
							String serverName = bset.getServerName();
							long lastSuccessfulBsetTime = bset.getLastBackupTime();
							// The error count is used as days and the warning count as hours. For
							// example, 2 and 3 give 2×24+3 = 51 hours, or 183,600,000 ms.
							long backupInterval = ONE_HOUR_MILLIS * (bset.getErrorCount() * 24 + bset.getWarningCount());

							br.write(backupSetId);
							br.write(",");
							br.write(serverName);
							br.write(",");
							br.write(Long.toString(backupInterval));
							br.write(",");
							br.write(Long.toString(lastSuccessfulBsetTime));
							br.write(",");
							// A last backup time of 0 is written as " - " instead of a formatted
							// date.
							if (lastSuccessfulBsetTime == 0)
							{
								br.write(" - ");
							}
							else
							{
								Locale pl = LanguageBundle.toLocale(appContext.getConfigFile().getLanguage());
								// Japanese locales get the full weekday name (EEEE); all others
								// get the abbreviated one (EEE).
								if (! Locale.JAPAN.equals(pl) && ! Locale.JAPANESE.equals(pl))
									br.write(DateUtil.format(new Date(lastSuccessfulBsetTime), "EEE yyyy-MM-dd HH:mm", pl));
								else
									br.write(DateUtil.format(new Date(lastSuccessfulBsetTime), "EEEE yyyy-MM-dd HH:mm", pl));
							}
							br.write(",");
							br.write(appContext.getConfigFile().isOfflineAlertEnabled(backupSetId) ? "Y" : "N");
							br.write(",");
							// Always "Y" here, because only local-host sets pass the filter above.
							br.write(bset.isLocalHost() ? "Y" : "N");
							br.write(",");
							br.write(fullName);
							br.newLine();
						}
					}
				}
				finally
				{
					br.close();
				}
			}
			else
			{
				FileUtil.deleteFile(offlineBsetFile);
			}
		}
		catch(Exception e)
		{
			if(null != event)
				event.fireLogErrorEvent(e.getMessage());
		}
	}

	/**
	 * Runs only when the set's application type is "System State" or it includes everything. On
	 * Windows 2000, XP or 2003 it calls "ntbackup backup systemstate /F destination" and logs each
	 * output line. On other platforms it only warns.
	 */
	protected final void backupSystemState(
		BackupSet aSet,
		String aSetName,
		String aDestination,
		AppContext aContext)
	{
		if ("System State".equals(aSet.getApplicationType()) || aSet.isIncludeAll())
		{
			String msg = res.formatMessage("BS_SYS_STATE_BACKUP_START", aSetName);
			event.fireLogInfoEvent(msg);
			event.fireLogServerInfoEvent(msg);

			if (Constants.OS_PLATFORM.equals("Windows 2000") ||
				Constants.OS_PLATFORM.equals("Windows XP") ||
				Constants.OS_PLATFORM.equals("Windows 2003"))
			{
				File systemState = new File(aDestination);

				// The old output is deleted first so that the size check below measures only what
				// this run writes.
				if (systemState.exists())
				{
					systemState.delete();
				}

				File parentDir = systemState.getParentFile();
				if (!parentDir.exists())
				{
					parentDir.mkdirs();
				}

				String[] cmd = new String[]
				{
					"ntbackup",
					"backup",
					"systemstate",
					"/F",
					aDestination
				};
				try
				{
					// ntbackup runs with the app temp directory as its working directory.
					ProcessCapture cap =
					ProcessRunner.runProcessCapture(cmd, null, aContext.getTempDir());
					Collection output = cap.getOutput();
					for (Iterator i = output.iterator(); i.hasNext(); )
					{
						msg = res.formatMessage("BS_SYS_STATE_BACKUP_OUTPUT", (String) i.next());
						event.fireLogInfoEvent(msg);
						event.fireLogServerInfoEvent(msg);
					}
					// Output under 1 MiB (1,048,576 bytes) is reported as a warning. A file that
					// was never written has length 0 and so also gets this warning.
					if (systemState.length() < (1024  * 1024))
					{
						String errMsg = res.formatMessage("BS_SYS_STATE_BACKUP_INTERNAL_ERROR_OUTPUT", aSetName);
						event.fireLogWarnEvent(errMsg);
					}
				}
				catch (IOException ie)
				{
					msg = res.formatMessage("BS_SYS_STATE_BACKUP_OUTPUT", ie.getMessage());
					event.fireLogErrorEvent(msg);
				}
				catch (InterruptedException ex)
				{
					msg = res.formatMessage("BS_SYS_STATE_BACKUP_OUTPUT", ex.getMessage());
					event.fireLogErrorEvent(msg);
				}
				finally
				{
					// The end message is logged whether ntbackup succeeded, failed to start or was
					// interrupted.
					msg = res.getMessage("BS_SYS_STATE_BACKUP_END");
					event.fireLogInfoEvent(msg);
					event.fireLogServerInfoEvent(msg);
				}
			}
			else
			{
				msg = res.getMessage("BS_NO_SYS_STATE_PLATFORM");
				event.fireLogWarnEvent(msg);
				event.fireLogServerWarnEvent(msg);
			}
		}
		else
		{
			Logger.log("No select SystemState", "");
		}
	}

	/**
	 * Creates any missing parent folders and then writes the profile to the profile file. A file
	 * with no parent path skips folder creation.
	 */
	protected final void saveConfigFile(AppContext appContext)
		throws IOException
	{
		File configFile = appContext.getProfileFile();
		File parentDir = configFile.getParentFile();

		if (parentDir != null && !parentDir.exists())
		{
			parentDir.mkdirs();
		}

		appContext.getProfile().saveTo(configFile);
	}

	protected final void saveSettings(AppContext appContext) throws IOException { saveConfigFile(appContext); }

	/**
	 * Builds tempDir/ipc/BackupSet/<backup set id>/fileName without creating anything on disk.
	 */
	protected final File getTempFile(
		AppContext appContext,
		BackupSet bset,
		String fileName
		)
	{
		File file = null;
		File tempDir = appContext.getTempDir();
		File ipcDir = new File(tempDir, "ipc");
		File bsetDir = new File(ipcDir, "BackupSet");
		File bsetTempDir = new File(bsetDir, bset.getBackupSetId());
		file = new File(bsetTempDir, fileName);
		return file;
	}

	/**
	 * Leaves an empty file of the given name ("error", "warning") in the job's folder, which the
	 * upload job reads back to set the run's status.
	 */
	protected final void writeStatusFile(File dir, String name)
	{
		dir.mkdirs();
		try
		{
			// createNewFile leaves an existing marker untouched and reports no error for it.
			new File(dir, name).createNewFile();
		}
		catch (IOException e)
		{
			if(null != event)
				event.fireLogErrorEvent(e.getMessage());
		}
	}

	/**
	 * logStatus, updateStatus and updateJobStatus all delegate to writeStatusFile unchanged.
	 */
	protected final void logStatus(File dir, String name) { writeStatusFile(dir, name); }

	protected final void updateStatus(File dir, String name) { writeStatusFile(dir, name); }

	protected final void updateJobStatus(File dir, String name) { writeStatusFile(dir, name); }

	/**
	 * Polls for the file, passing 10 s to PausableTimer.sleep between checks, until it exists or
	 * more than 60 s have passed since the start. It returns nothing either way, so callers must
	 * check for the file themselves. Being synchronized, concurrent waits on the same task run one
	 * after another.
	 */
	protected final synchronized void waitForFile(File dir, String file)
	{
		// make sure the directory exists
		if(!dir.exists())
		{
			dir.mkdirs();
		}

		File completedFile = new File(dir, file);
		long timeWaiting = 60 * 1000;
		long timeMonitoring = 10 * 1000;
		long now = System.currentTimeMillis();
		long startTime = now;

		while(!completedFile.exists() &&
			(System.currentTimeMillis() - startTime) <= timeWaiting)
		{
			new PausableTimer().sleep(timeMonitoring);
		}
	}

	/**
	 * Does nothing in server mode or read-only mode. Otherwise it creates the temp and copy
	 * folders, and for each backup set its IPC folder, its checksum folder when the set is
	 * recursive, its set folder, its copy folder named by id, and both local-copy folders when
	 * local copy is enabled. Folders that already exist are left alone.
	 */
	protected final void createDirectories(AppContext appContext)
	{
		if (AppConfig.isServerMode() || AppConfig.readOnly)
		{
			return;
		}

		// Create tempDir if necessary
		File tempDir = appContext.getTempDir();
		File copyParentDir = appContext.getCopyDir();

		if(!tempDir.exists())
		{
			tempDir.mkdirs();
		}

		if(!copyParentDir.exists())
		{
			copyParentDir.mkdirs();
		}

		Profile2 profile = appContext.getProfile();
		ArrayList backupSetList = profile.getBackupSets();

		for(int i = 0; i < backupSetList.size(); i++)
		{
			BackupSet bset = (BackupSet)backupSetList.get(i);
			File ipcDir = bset.getIpcDir();

			if(!ipcDir.exists())
			{
				ipcDir.mkdirs();
			}

			if (bset.isRecursive())
			{
				File checksumParentDirs =
				bset.getChecksumTempFile("").getParentFile();
				if (!checksumParentDirs.exists())
				{
					checksumParentDirs.mkdirs();
				}
			}

			File bsetDir = bset.getBackupSetDir();
			if(!bsetDir.exists())
			{
				bsetDir.mkdirs();
			}

			File bsetCopyDir = new File(copyParentDir, bset.getBackupSetId());
			if(!bsetCopyDir.exists())
			{
				bsetCopyDir.mkdirs();
			}

			BackupSetStatus settings = bset.getTransferSettings();
			if (settings.isLocalCopyEnabled())
			{
				File configCopyDir = bset.getConfigLocalCopyDir();
				if (!configCopyDir.exists())
				{
					configCopyDir.mkdirs();
				}

				File copyDir = bset.getTmpLocalCopyDir();
				if (!copyDir.exists())
				{
					copyDir.mkdirs();
				}
			}
		}
	}
}
