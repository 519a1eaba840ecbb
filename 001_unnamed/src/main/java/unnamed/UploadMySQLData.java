package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;

/**
 * Command-line entry that runs a MySQL backup task for one set; exits 0 on success and -1 on any
 * Throwable.
 */
public class UploadMySQLData extends ObmCallInterface
{
	/**
	 * Main function to test upload of MySQL data.
	 */
	public static final void main(String[] args)
	{
		try
		{
			// Four arguments are mandatory; passing only three prints usage and exits with -1
			// before any file checks run.
			if (args.length < 4)
			{
				System.err.println("Usage: java UploadMySQLData [OBM_HOME] [BACKUP-SET-ID] [BACKUP_JOB] [BACKUP-TYPE] [SETTING_HOME]");
				System.exit(-1);
				return;
			}

			String obmHome  	= args[0];
			File obmHomeFile	= new File(obmHome);
			
			if (!obmHomeFile.exists() || !obmHomeFile.isDirectory())
			{
				throw new Exception("[UploadMySQLData.main] OBM_HOME '" + obmHomeFile.getAbsolutePath() + "' does not exist.");
			}
			
			String backupSetId					= args[1];
			String backupJob					= args[2];
			String backupType					= args[3];
			// SETTING_HOME defaults to a path derived from OBM_HOME, and either path must be an
			// existing directory.
			String settingHome					= args.length > 4 ? args[4] : ObmCallInterface.getDefaultSettingHome(obmHome);
			File settingHomeFile					= new File(settingHome);
			if (!settingHomeFile.exists() || !settingHomeFile.isDirectory())
			{
				throw new Exception("[UploadMySQLData.main] SETTING_HOME '" + settingHomeFile.getAbsolutePath() + "' does not exist.");
			}
			AppContext jobContext					= new AppContext(obmHome, settingHome);
				
			// The option is always empty from this entry point.
			uploadMySQLBackupSet(jobContext, backupSetId, backupJob, backupType, "");

			System.exit(0);
		}
		catch(Throwable t)
		{
			t.printStackTrace(System.err);
			System.exit(-1);
		}
	}
	
	/**
	 * Method which call to start uploading MySQL data.
	 * @param jobContext Job Context which contains all the settings of the job
	 * @param backupSetId ID of the backup set
	 * @param backupJob backup job label
	 * @param backupType backup type
	 * @throws Throwable occurs if there is any problem
	 */
	private static final void uploadMySQLBackupSet(AppContext jobContext, String backupSetId, String backupJob, String backupType, String option) throws Throwable
	{
		try
		{
			ObmCallInterface.prepareJobContext(jobContext);
				
			// Check whether the String name is a Backup set Id. If it is not. Get the Back up Set Id from name.
			
			BackupSet br = jobContext.getBackupSetManager().findBackupSetById(backupSetId);
			
			// An ID match is preferred; the name lookup runs only when no set has this ID.
			if (br != null)
			{
				ObmCallInterface.prepareBackupSet(br);
				
				BackupSetEvent be = new BackupSetEvent();
				
				// The task receives the record's ID, so a set found by name still runs under its
				// ID.
				BackupSetTask uploadThread = new BackupSetTask(jobContext, br.getBackupSetId(), backupJob, backupType, be, option);
				uploadThread.run();
				return;
			}
			
			br = jobContext.getBackupSetManager().findBackupSetByName(backupSetId);
			
			if (br != null)
			{
				ObmCallInterface.prepareBackupSet(br);
				
				BackupSetEvent be = new BackupSetEvent();
				
				BackupSetTask uploadThread = new BackupSetTask(jobContext, br.getBackupSetId(), backupJob, backupType, be, option);
				// run() is called directly rather than started on a thread, so failures surface
				// here and reach main.
				uploadThread.run();
				return;
			}
			
			// Thrown only when neither lookup finds a set; main prints it and exits with -1.
			throw new Exception("[UploadMySQLData.uploadBackupSet] Cannot find Backup Set '" + backupSetId + "'");
		}
		catch (Throwable t)
		{
			throw t;
		}
	}
}
