package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;

/**
 * Class in charge of uploading system state data to the online backup.
 */
public class UploadSystemStateData extends ObmCallInterface
{
	/**
	 * Main function to test upload of System State data.
	 */
	public static final void main(String[] args)
	{
		try
		{
			// Four arguments are mandatory: OBM_HOME, set, job and BACKUP-TYPE; a fifth argument
			// overrides the setting home.
			if (args.length < 4)
			{
				System.err.println("Usage: java UploadSystemStateData [OBM_HOME] [BACKUP-SET-ID] [BACKUP_JOB] [BACKUP-TYPE] [SETTING_HOME]");
				System.exit(-1);
				return;
			}
			
			String obmHome  	= args[0];
			File obmHomeFile	= new File(obmHome);
			
			if (!obmHomeFile.exists() || !obmHomeFile.isDirectory())
			{
				throw new Exception("[UploadSystemStateData.main] OBM_HOME '" + obmHomeFile.getAbsolutePath() + "' does not exist.");
			}
			
			String backupSetId									= args[1];
			String backupJob									= args[2];
			String backupType									= args[3];
			// The default setting home is derived from OBM_HOME and must exist as a directory like
			// a supplied one.
			String settingHome									= args.length > 4 ? args[4] : ObmCallInterface.getDefaultSettingHome(obmHome);
			File settingHomeFile								= new File(settingHome);
			if (!settingHomeFile.exists() || !settingHomeFile.isDirectory())
			{
				throw new Exception("[UploadSystemStateData.main] SETTING_HOME '" + settingHomeFile.getAbsolutePath() + "' does not exist.");
			}
			
			AppContext jobContext									= new AppContext(obmHome, settingHome);
				
			// Option is always passed as an empty string from this entry point.
			uploadSystemStateBackupSet(jobContext, backupSetId, backupJob, backupType, ""); // start

			System.exit(0);
		}
		catch(Throwable t)
		{
			t.printStackTrace(System.err);
			System.exit(-1);
		}
	}
	
	/**
	 * Method which call to start uploading system state data.
	 */
	private static final void uploadSystemStateBackupSet(AppContext jobContext, String backupSetId,
			String backupJob, String backupType, String option) throws Throwable
	{
		try
		{
			ObmCallInterface.prepareJobContext(jobContext);
				
			// Check whether the String name is a Backup set Id. If it is not. Get the Back up Set Id from name.
			
			BackupSet br = jobContext.getBackupSetManager().findBackupSetById(backupSetId);
			
			// The ID lookup takes priority; the name lookup is a fallback only when no set has
			// this ID.
			if (br != null)
			{
				// Preparation happens before the task is constructed in both branches.
				ObmCallInterface.prepareBackupSet(br);
				
				BackupSetEvent be = new BackupSetEvent();
				
				BackupSetRunner uploadThread = new BackupSetRunner(jobContext, br.getBackupSetId(), backupJob, backupType, be, option);
				// Executes inline instead of on a new thread, so the job is complete, or has
				// thrown, before control returns to main.
				uploadThread.run();
				return;
			}
			
			br = jobContext.getBackupSetManager().findBackupSetByName(backupSetId);
			
			if (br != null)
			{
				ObmCallInterface.prepareBackupSet(br);
				
				BackupSetEvent be = new BackupSetEvent();
				
				BackupSetRunner uploadThread = new BackupSetRunner(jobContext, br.getBackupSetId(), backupJob, backupType, be, option);
				uploadThread.run();
				return;
			}
			
			// Raised when the argument matches no set by ID or name; main prints it and exits with
			// -1.
			throw new Exception("[UploadSystemStateData.uploadBackupSet] Cannot find Backup Set '" + backupSetId + "'");
		}
		catch (Throwable t)
		{
			// Rethrown unchanged so main is the single place that reports failures and exits.
			throw t;
		}
	}
}
