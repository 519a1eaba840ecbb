/*
 * Validates command-line paths, builds an AppContext from the program and setting homes, and runs
 * an MSExchangeMailBackupTask for one backup set. uploadMapiMailBackupSet calls prepareJobContext
 * before querying the backup set manager, then finds the set and runs the task on the calling
 * thread. Success exits with 0, and any failure prints a stack trace and exits with -1.
 */
package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;

public class UploadMAPIMailData extends ObmCallInterface
{
	/**
	 * Main function to test upload of MAPI mail data.
	 */
	public static final void main(String[] args)
	{
		try
		{
			// Three arguments are required. SETTING_HOME and DEBUG are taken by position, so DEBUG
			// can only be given after a SETTING_HOME.
			if (args.length < 3)
			{
				System.err.println("Usage: java UploadMAPIMailData [OBM_HOME] [BACKUP-SET-ID] [BACKUP_JOB] [SETTING_HOME] [DEBUG]");
				System.exit(-1);
				return;
			}

			String obmHome							= args[0];
			File obmHomeFile							= new File(obmHome);
			
			if (!obmHomeFile.exists() || !obmHomeFile.isDirectory())
			{
				throw new Exception("[UploadMAPIMailData.main] OBM_HOME '" + obmHomeFile.getAbsolutePath() + "' does not exist.");
			}
			
			String backupSetId					= args[1];
			String backupJob						= args[2];
			String settingHome					= args.length > 3 ? args[3] : ObmCallInterface.getDefaultSettingHome(obmHome);
			File settingHomeFile					= new File(settingHome);
			if (!settingHomeFile.exists() || !settingHomeFile.isDirectory())
			{
				throw new Exception("[UploadMSExchangeMailData.main] SETTING_HOME '" + settingHomeFile.getAbsolutePath() + "' does not exist.");
			}
			// Only the exact string "Y" enables debug; "y" or a missing fifth argument gives
			// false.
			boolean debug						= args.length > 4 ? "Y".equals(args[4]) : false;
			AppContext jobContext					= new AppContext(obmHome, settingHome);
				
			uploadMapiMailBackupSet(jobContext, backupSetId, backupJob, debug);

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
	private static final void uploadMapiMailBackupSet(AppContext jobContext, String backupSetId, String backupJob, boolean debug)
	{
		try
		{
			ObmCallInterface.prepareJobContext(jobContext);
				
			// Check whether the String name is a Backup set Id. If it is not, get the Backup Set Id from name.
			BackupSet br = jobContext.getBackupSetManager().findBackupSetById(backupSetId);
			
			// The ID lookup comes first, and the name lookup runs only if it returns null. Both
			// paths pass br.getBackupSetId(), so a name is turned into its ID before the task sees
			// it.
			if (br != null)
			{
				ObmCallInterface.prepareBackupSet(br);
				
				BackupSetEvent be = new BackupSetEvent();
				MSExchangeMailBackupTask uploadThread = new MSExchangeMailBackupTask(jobContext, br.getBackupSetId(), backupJob, be, debug);
				uploadThread.run();
				return;
			}
			
			br = jobContext.getBackupSetManager().findBackupSetByName(backupSetId);
			
			if (br != null)
			{
				ObmCallInterface.prepareBackupSet(br);
				
				BackupSetEvent be = new BackupSetEvent();
				MSExchangeMailBackupTask uploadThread = new MSExchangeMailBackupTask(jobContext, br.getBackupSetId(), backupJob, be, debug);
				uploadThread.run();
				return;
			}
			
			throw new Exception("[UploadMSExchangeMailData.uploadBackupSet] Cannot find Backup Set '" + backupSetId + "'");
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
			// Throwables that are not an Exception skip this catch and reach main, which also
			// exits with -1.
			System.exit(-1);
		}
	}
}
