/*
 * Validates command-line paths, builds an AppContext and runs an ExchangeBackupJob for one backup
 * set with a caller-given backup type. uploadMSExchangeBackupSet prepares the job context, finds
 * the set by ID or else by name, prepares it and runs the job on the calling thread. Failures
 * propagate to main, which prints the stack trace and exits with -1; success exits with 0.
 */
package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;

/**
 * Class which start the upload of the data using MS Exchange data.
 */
public class UploadMSExchangeData extends ObmCallInterface
{
	/**
	 * Main function to test upload of MS Exchange data.
	 */
	public static final void main(String[] args)
	{
		try
		{
			// BACKUP-TYPE is mandatory, so four arguments are required. Only SETTING_HOME is
			// optional, and it defaults to getDefaultSettingHome(obmHome).
			if (args.length < 4)
			{
				System.err.println("Usage: java UploadMSExchangeData [OBM_HOME] [BACKUP-SET-ID] [BACKUP_JOB] [BACKUP-TYPE] [SETTING_HOME]");
				System.exit(-1);
				return;
			}

			String obmHome  		= args[0];
			File obmHomeFile	= new File(obmHome);
			
			if (!obmHomeFile.exists() || !obmHomeFile.isDirectory())
			{
				throw new Exception("[UploadMSExchangeData.main] OBM_HOME '" + obmHomeFile.getAbsolutePath() + "' does not exist.");
			}
			
			String backupSetId				= args[1];
			String backupJob				= args[2];
			String backupType				= args[3];
			String settingHome					= args.length > 4 ? args[4] : ObmCallInterface.getDefaultSettingHome(obmHome);
			File settingHomeFile			= new File(settingHome);
			if (!settingHomeFile.exists() || !settingHomeFile.isDirectory())
			{
				throw new Exception("[UploadMSExchangeData.main] SETTING_HOME '" + settingHomeFile.getAbsolutePath() + "' does not exist.");
			}
			AppContext jobContext					= new AppContext(obmHome, settingHome);
			
			// From this entry point the option argument is always an empty string.
			uploadMSExchangeBackupSet(jobContext, backupSetId, backupJob, backupType, "");

			System.exit(0);
		}
		catch(Throwable t)
		{
			t.printStackTrace(System.err);
			System.exit(-1);
		}
	}
	
	private static final void uploadMSExchangeBackupSet(AppContext jobContext, String backupSetId,
			String backupJob, String backupType, String option)
			throws Throwable
	{
		try
		{
			ObmCallInterface.prepareJobContext(jobContext);
				
			// Check whether the String name is a Backup set Id. If it is not. Get the Back up Set Id from name.
			
			BackupSet br = jobContext.getBackupSetManager().findBackupSetById(backupSetId);
			
			if (br != null)
			{
				ObmCallInterface.prepareBackupSet(br);
				
				BackupSetEvent be = new BackupSetEvent();
				
				ExchangeBackupJob uploadThread = new ExchangeBackupJob(jobContext, br.getBackupSetId(), backupJob, backupType, be, option);
				uploadThread.run();
				return;
			}
			
			// A null from the ID lookup is not an error: the same string is tried again as a
			// backup set name. The "Cannot find" exception is thrown only if both lookups return
			// null.
			br = jobContext.getBackupSetManager().findBackupSetByName(backupSetId);
			
			if (br != null)
			{
				ObmCallInterface.prepareBackupSet(br);
				
				BackupSetEvent be = new BackupSetEvent();
				
				// The job gets br.getBackupSetId() rather than the raw argument, so it receives an
				// ID even when a name was given.
				ExchangeBackupJob uploadThread = new ExchangeBackupJob(jobContext, br.getBackupSetId(), backupJob, backupType, be, option);
				uploadThread.run();
				return;
			}
			
			throw new Exception("[UploadMSExchangeData.uploadBackupSet] Cannot find Backup Set '" + backupSetId + "'");
		}
		catch (Throwable t)
		{
			throw t;
		}
	}
}
