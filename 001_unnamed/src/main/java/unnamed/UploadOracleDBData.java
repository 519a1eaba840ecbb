/*
 * Validates command-line paths, builds an AppContext and runs a BackupSetRunner3 for one backup
 * set with a caller-given backup type. uploadOracleDBBackupSet calls prepareJobContext before
 * using the backup set manager. It then finds the set by ID or else by name, calls
 * prepareBackupSet and runs the runner on the calling thread. Errors propagate to main, which
 * exits with -1; success exits with 0.
 */
package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;

/**
 * Class in charge of uploading oracle database data to the online backup.
 */
public class UploadOracleDBData extends ObmCallInterface
{
	/**
	 * Main function to test upload of Oracle DB data.
	 */
	public static final void main(String[] args)
	{
		try
		{
			if (args.length < 4)
			{
				System.err.println("Usage: java UploadOracleDBData [OBM_HOME] [BACKUP-SET-ID] [BACKUP_JOB] [BACKUP-TYPE] [SETTING_HOME]");
				System.exit(-1);
				return;
			}
			
			String obmHome								= args[0];
			File obmHomeFile						= new File(obmHome);
			
			// The home must exist and be a directory, so a plain file at that path also fails.
			if (!obmHomeFile.exists() || !obmHomeFile.isDirectory())
			{
				throw new Exception("[UploadOracleDBData.main] OBM_HOME '" + obmHomeFile.getAbsolutePath() + "' does not exist.");
			}
			
			String backupSetId							= args[1];
			String backupJob							= args[2];
			String backupType							= args[3];
			// Only a fifth argument replaces the setting home; otherwise it is derived from
			// OBM_HOME. Either way it is checked below as an existing directory.
			String settingHome							= args.length > 4 ? args[4] : ObmCallInterface.getDefaultSettingHome(obmHome);
			File settingHomeFile						= new File(settingHome);
			if (!settingHomeFile.exists() || !settingHomeFile.isDirectory())
			{
				throw new Exception("[UploadOracleDBData.main] SETTING_HOME '" + settingHomeFile.getAbsolutePath() + "' does not exist.");
			}
			
			AppContext jobContext							= new AppContext(obmHome, settingHome);
				
			uploadOracleDBBackupSet(jobContext, backupSetId, backupJob, backupType, ""); // start

			System.exit(0);
		}
		catch(Throwable t)
		{
			t.printStackTrace(System.err);
			System.exit(-1);
		}
	}
	
	private static final void uploadOracleDBBackupSet(AppContext jobContext, String backupSetId,
			String backupJob, String backupType, String option) throws Throwable
	{
		try
		{
			ObmCallInterface.prepareJobContext(jobContext);
				
			// Check whether the String name is a Backup set Id. If it is not, Get the Back up Set Id from name.
			BackupSet br = jobContext.getBackupSetManager().findBackupSetById(backupSetId);
			
			if (br != null)
			{
				ObmCallInterface.prepareBackupSet(br);
				
				BackupSetEvent be = new BackupSetEvent();
				
				BackupSetRunner3 uploadThread = new BackupSetRunner3(jobContext, br.getBackupSetId(), backupJob, backupType, be, option);
				// Because the runner runs on this thread, System.exit(0) in main happens only
				// after it returns.
				uploadThread.run();
				return;
			}
			
			br = jobContext.getBackupSetManager().findBackupSetByName(backupSetId);
			
			if (br != null)
			{
				ObmCallInterface.prepareBackupSet(br);
				
				BackupSetEvent be = new BackupSetEvent();
				
				BackupSetRunner3 uploadThread = new BackupSetRunner3(jobContext, br.getBackupSetId(), backupJob, backupType, be, option);
				uploadThread.run();
				return;
			}
			
			// This is reached only when both lookups return null. The message carries the original
			// argument.
			throw new Exception("[UploadOracleDBData.uploadBackupSet] Cannot find Backup Set '" + backupSetId + "'");
		}
		catch (Throwable t)
		{
			throw t;
		}
	}
}
