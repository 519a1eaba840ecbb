package unnamed;

import com.ixdaria.obc.core.ObcRes;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The decrypt of Decrypt: every backup set of a local copy (the folder that holds "files"), as
 * of a point in time, into the target folder under the files' full paths. The date is "Current"
 * (or empty) for the newest version of each file, else a time (yyyy-MM-dd-HH-mm, or its digits;
 * the end of the minute, hour or day given) at which the versions backed up by then are taken.
 * A file already in the target is overwritten with -all and kept otherwise. With no one to ask
 * for another key, a file that does not decrypt with the key stops the decrypt.
 */
public class DecryptTask
{
	private static final ObcRes res = AppContext.getResources();

	private File source;
	private File target;
	private String key;
	private int overwriteMode;
	private RestoreOptions engine;
	private String date;
	private String home;
	private boolean setPermission;

	public DecryptTask(File source, File target, String key, int overwriteMode, RestoreOptions engine, String date,
		String home, boolean setPermission)
	{
		this.source = source;
		this.target = target;
		this.key = key;
		this.overwriteMode = overwriteMode;
		this.engine = engine;
		this.date = date;
		this.home = home;
		this.setPermission = setPermission;
	}

	public final void runDecrypt()
		throws IOException, InterruptedException, ParserConfigurationException, SAXException, ConfigException
	{
		AppContext context = new AppContext(home);
		ObmCallInterface.refreshContext(context);
		File filesDir = DecryptSetFiles.getFilesDir(source.getPath());
		// Without a files folder nothing starts: only this message shows, with no start or end
		// message.
		if (!filesDir.isDirectory())
		{
			engine.showMessage(res.getMessage("WRONG_SOURCE_LOCATION"));
			return;
		}

		engine.showStartMessage(res.getMessage("DECRYPT_MGR_START_MSG"));
		engine.showMessage(res.getMessage("DECRYPT_CMD_DOWNLOADING_FILELIST_MSG"));
		String timestamp = toTimestamp(date);
		BackupSetList sets = BackupRestoreUtil.listBackupSets(context, filesDir.getPath());
		try
		{
			// An exception in any set skips all the sets after it; its message is shown and the
			// end message still follows.
			for (int i = 0; i < sets.size(); i++)
			{
				// the whole set: an empty path, any job, in the backup folder of the time, a folder
				RestoreJob job = new RestoreJob(context, sets.getTask(i));
				job.setBasePath(timestamp);
				job.getIncludedNames().add(new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + "CurrentT");
				job.setRestorePermissions(setPermission);
				DownloadSetTreeNode tree = BackupRestoreUtil.buildRestoreTree(job, engine);
				try
				{
					// An empty set shows a message and the loop moves to the next set; the finally
					// block still closes its tree.
					if (tree.isEmpty())
					{
						engine.showMessage(res.getMessage("NO_FILE_FOUND_CMD"));
						continue;
					}
					LocalDecryptCommand command = new LocalDecryptCommand("", target, key, engine, setPermission)
					{
						public String promptEncryptKey()
						{
							// There is no one to ask for another key, so a file that does not
							// decrypt with this key is answered with cancel.
							return "cancel";
						}
					};
					// -all (2) overwrites the files found, -none (0) and No (4) keep them: Yes to All
					// (1) and No to All (4) of OverwriteConfirmDialog, never asked
					command.overwriteMode = overwriteMode == 2 ? 1 : 4;
					command.restoreTree(tree);
				}
				finally
				{
					tree.closeTree();
				}
			}
		}
		catch (Exception e)
		{
			engine.showMessage(e.getMessage());
		}
		engine.showEndMessage(res.getMessage("DECRYPT_MGR_END_MSG"));
	}

	/**
	 * The time stamp of a backup job (yyyy-MM-dd-HH-mm-ss) for the date given, or "Current".
	 */
	private static final String toTimestamp(String date)
	{
		// Null, empty or Current in any case all mean the newest version of each file.
		if (date == null || "".equals(date) || "Current".equalsIgnoreCase(date))
			return "Current";
		String digits = date.replaceAll("[^0-9]", "");
		// With fewer than 8 or more than 14 digits the date is passed on as given.
		if (digits.length() < 8 || digits.length() > 14)
			return date;
		// Pads to 14 digits with the end of the period: 8 digits take "235959", 10 take "5959", 12
		// take "59" and 14 take nothing.
		digits = digits + "235959".substring(digits.length() - 8);
		return digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6, 8) + "-"
			+ digits.substring(8, 10) + "-" + digits.substring(10, 12) + "-" + digits.substring(12, 14);
	}
}
