package unnamed;

import com.ixdaria.obc.core.ObcRes;

import java.io.File;

/**
 * Runs one online restore from the command line (Restore): the files of a backup set under a path
 * on the server, as they were at a date or at Current, into a folder or to their original place.
 * It asks nothing: a file that exists already is overwritten or skipped as overwriteMode says, and
 * a key that cannot decrypt the files ends the restore.
 */
public class OnlineRestoreCommand2
{
	private static final ObcRes res = AppContext.getRes();

	private AppContext context;
	private String login;
	private String password;
	private String serverUrl;
	private String encryptionKey;
	private BackupSetRef backupSet;
	private String sourcePath;
	private String targetPath;
	private ProgressCallback callback;
	private int overwriteMode;
	private String restoreDate;
	private String timestamp;
	private boolean setPermission;

	public OnlineRestoreCommand2(AppContext context, String login, String password, String serverUrl,
			String encryptionKey, BackupSetRef backupSet, String sourcePath, String targetPath,
			ProgressCallback callback, int overwriteMode, String restoreDate, String timestamp, boolean setPermission)
	{
		this.context = context;
		this.login = login;
		this.password = password;
		this.serverUrl = serverUrl;
		this.encryptionKey = encryptionKey;
		this.backupSet = backupSet;
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
		this.callback = callback;
		this.overwriteMode = overwriteMode;
		this.restoreDate = restoreDate;
		this.timestamp = timestamp;
		this.setPermission = setPermission;
	}

	/**
	 * Any failure is reported through the callback, not thrown.
	 */
	public final void runRestoreSafely()
	{
		try
		{
			runRestore();
		}
		catch (CancelledException e)
		{
			callback.logMessage(e.getMessage());
			// A cancel also ends the log. Other failures leave it with the message only.
			callback.logEnd(e.getMessage());
		}
		catch (Exception e)
		{
			callback.logMessage(e.getMessage());
		}
	}

	public final void runRestore() throws Exception
	{
		callback.logStart(res.getMessage("ONLINE_RESTORE_CMD_START_MSG"));
		String job = findJob();
		if (job == null)
		{
			callback.logMessage(res.getMessage("NO_FILE_FOUND_CMD"));
			return;
		}
		PathSet selection = new PathSet(context, backupSet);
		selection.setBasePath(job);
		// An empty source path adds no included path.
		if (!"".equals(sourcePath))
		{
			selection.getIncludedPaths().add(sourcePath);
		}
		callback.logMessage(res.getMessage("ONLINE_RESTORE_CMD_DOWNLOADING_FILELIST_MSG"));
		// The tree is closed in the finally below, even when it is empty.
		DownloadSetTreeNode tree = new BackupRestoreCmd(context, selection).startRestore(timestamp, callback);
		try
		{
			if (tree.isEmpty())
			{
				callback.logMessage(res.getMessage("NO_FILE_FOUND_CMD"));
				return;
			}
			// In another folder the source path keeps its last part: /a/b restored to /t gives /t/b.
			String selectedPath = "".equals(targetPath) ? null : FileUtil.getParentPath(sourcePath);
			// With an empty target the base path passed is empty.
			RestoreManager manager = new RestoreManager(context, login, password, serverUrl, encryptionKey,
					selectedPath == null ? "" : selectedPath, new File(targetPath), callback, null, timestamp,
					setPermission)
			{
				// no one to ask for another key
				public String promptEncryptKey()
				{
					return "cancel";
				}
			};
			// -all (2) overwrites every file found, -none (0) and No (4) skip them: Yes to All (1) and
			// No to All (4) of OverwriteConfirmDialog, never asked
			manager.userChoice = overwriteMode == 2 ? 1 : 4;
			try
			{
				manager.restoreEntries(tree);
				callback.logEnd(res.getMessage("RESTORE_MGR_END_MSG"));
			}
			finally
			{
				// The restore job runs after restoreEntries even when that throws; logEnd is sent
				// only on success.
				manager.runRestoreJob();
			}
		}
		finally
		{
			tree.closeTree();
		}
	}

	/**
	 * The job to restore from: Current, or the last job made at or before the date given (its
	 * digits, yyyyMMddHHmmss or the start of it, against a job's); null when there is none.
	 */
	private final String findJob() throws Exception
	{
		if (restoreDate == null || "".equals(restoreDate) || "Current".equalsIgnoreCase(restoreDate))
		{
			return "Current";
		}
		// Only digits count, so the separators in the given date do not matter.
		String date = restoreDate.replaceAll("[^0-9]", "");
		RestoreJobList jobs = BackupRestoreCmd.listBackupJobs(context, backupSet.getId());
		String found = null;
		for (int i = 0; i < jobs.size(); i++)
		{
			String job = jobs.getJob(i).getJobId();
			String digits = job.replaceAll("[^0-9]", "");
			// A job named yyyy-MM-dd-HH-mm-ss gives 14 digits. Against an 8-digit date only its
			// first 8 are compared, so every job of that day qualifies.
			if (digits.length() > date.length())
			{
				digits = digits.substring(0, date.length());
			}
			// Current never matches here. Among matching jobs the greatest name wins, and names
			// sort as text in time order.
			if (!"Current".equals(job) && digits.compareTo(date) <= 0 && (found == null || job.compareTo(found) > 0))
			{
				found = job;
			}
		}
		return found;
	}
}
