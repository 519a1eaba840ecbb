/*
 * Validates command-line paths, builds an AppContext and runs an UploadMsExchangeTask for one
 * backup set found by ID or by name. uploadMSExchangeMailBackupSet calls prepareJobContext first,
 * then hands the found set straight to the task with no prepareBackupSet step. The task runs on
 * the calling thread; success exits with 0, and a failure anywhere prints a stack trace and exits
 * with -1.
 */
package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;

public class UploadMSExchangeMailData extends ObmCallInterface
{
	/**
	 * Main function to test upload of MS Exchange mail data.
	 */
	public static final void main(String[] args)
	{
		try
		{
			// Three arguments are required; a fourth, if present, replaces the default setting
			// home.
			if (args.length < 3)
			{
				System.err.println("Usage: java UploadMSExchangeMailData [OBM_HOME] [BACKUP-SET-ID] [BACKUP_JOB] [SETTING_HOME]");
				System.exit(-1);
				return;
			}

			String obmHome							= args[0];
			File obmHomeFile							= new File(obmHome);
			
			if (!obmHomeFile.exists() || !obmHomeFile.isDirectory())
			{
				throw new Exception("[UploadMSExchangeMailData.main] OBM_HOME '" + obmHomeFile.getAbsolutePath() + "' does not exist.");
			}
			
			String backupSetId					= args[1];
			String backupJob						= args[2];
			String settingHome					= args.length > 3 ? args[3] : ObmCallInterface.getDefaultSettingHome(obmHome);
			File settingHomeFile					= new File(settingHome);
			if (!settingHomeFile.exists() || !settingHomeFile.isDirectory())
			{
				throw new Exception("[UploadMSExchangeMailData.main] SETTING_HOME '" + settingHomeFile.getAbsolutePath() + "' does not exist.");
			}
			
			AppContext jobContext					= new AppContext(obmHome, settingHome);
				
			uploadMSExchangeMailBackupSet(jobContext, backupSetId, backupJob);

			System.exit(0);
		}
		catch(Throwable t)
		{
			t.printStackTrace(System.err);
			System.exit(-1);
		}
	}
	
	/**
	 * Function which start the upload of the backup set data. 
	 */
	private static final void uploadMSExchangeMailBackupSet(AppContext jobContext, String backupSetId, String backupJob)
	{
		try
		{
			ObmCallInterface.prepareJobContext(jobContext);
				
			// Check whether the String name is a Backup set Id. If it is not, get the Backup Set Id from name.
			BackupSet br = jobContext.getBackupSetManager().findBackupSetById(backupSetId);
			
			// When the ID lookup succeeds, the name lookup is skipped. The task always gets
			// br.getBackupSetId().
			if (br != null)
			{
				BackupSetEvent be = new BackupSetEvent();
				
				UploadMsExchangeTask uploadThread = new UploadMsExchangeTask(jobContext, br.getBackupSetId(), backupJob, be);
				// run() is called directly, so this method returns only after the upload finishes.
				uploadThread.run();
				return;
			}
			
			br = jobContext.getBackupSetManager().findBackupSetByName(backupSetId);
			
			if (br != null)
			{
				BackupSetEvent be = new BackupSetEvent();
				
				UploadMsExchangeTask uploadThread = new UploadMsExchangeTask(jobContext, br.getBackupSetId(), backupJob, be);
				uploadThread.run();
				return;
			}
			
			throw new Exception("[UploadMSExchangeMailData.uploadBackupSet] Cannot find Backup Set '" + backupSetId + "'");
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
			// Exception failures, including the not-found case, end the process here; other
			// Throwables propagate to main.
			System.exit(-1);
		}
	}
}
