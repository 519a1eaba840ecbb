/*
 * Validates command-line paths, builds an AppContext and runs an MssqlBackupTask for one backup
 * set with a caller-given backup type. uploadMSSQLBackupSet prepares the job context, finds the
 * set by ID or else by name, prepares it and runs the task on the calling thread. Any failure
 * reaches main's catch, which prints the stack trace and exits with -1.
 */
package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;

public class UploadMSSQLData extends ObmCallInterface
{
	/**
	 * Main function to test upload of MS SQL data.
	 */
	public static final void main(String[] args)
	{
		try
		{
			// BACKUP-TYPE is the fourth argument and is required; SETTING_HOME is the fifth and is
			// optional.
			if (args.length < 4)
			{
				System.err.println("Usage: java UploadMSSQLData [OBM_HOME] [BACKUP-SET-ID] [BACKUP_JOB] [BACKUP-TYPE] [SETTING_HOME]");
				System.exit(-1);
				return;
			}
			
			String obmHome  	= args[0];
			File obmHomeFile	= new File(obmHome);
			
			if (!obmHomeFile.exists() || !obmHomeFile.isDirectory())
			{
				throw new Exception("[UploadMSSQLData.main] OBM_HOME '" + obmHomeFile.getAbsolutePath() + "' does not exist.");
			}
			
			String backupSetId					= args[1];
			String backupJob					= args[2];
			String backupType					= args[3];
			// With exactly four arguments, the setting home comes from
			// getDefaultSettingHome(obmHome). It must still exist as a directory.
			String settingHome					= args.length > 4 ? args[4] : ObmCallInterface.getDefaultSettingHome(obmHome);
			File settingHomeFile					= new File(settingHome);
			if (!settingHomeFile.exists() || !settingHomeFile.isDirectory())
			{
				throw new Exception("[UploadMSSQLData.main] SETTING_HOME '" + settingHomeFile.getAbsolutePath() + "' does not exist.");
			}
			AppContext jobContext					= new AppContext(obmHome, settingHome);
				
			uploadMSSQLBackupSet(jobContext, backupSetId, backupJob, backupType, "");

			System.exit(0);
		}
		catch(Throwable t)
		{
			t.printStackTrace(System.err);
			System.exit(-1);
		}
	}
	
	private static final void uploadMSSQLBackupSet(AppContext jobContext, String backupSetId, String backupJob, String backupType, String option) throws Throwable
	{
		try
		{
			ObmCallInterface.prepareJobContext(jobContext);
				
			// Check whether the String name is a Backup set Id. If it is not. Get the Back up Set Id from name.
			
			BackupSet br = jobContext.getBackupSetManager().findBackupSetById(backupSetId);
			
			// A match by ID wins. Only a null here triggers the name lookup, and the task always
			// receives the resolved ID.
			if (br != null)
			{
				ObmCallInterface.prepareBackupSet(br);
				
				BackupSetEvent be = new BackupSetEvent();
				
				MssqlBackupTask uploadThread = new MssqlBackupTask(jobContext, br.getBackupSetId(), backupJob, backupType, be, option);
				uploadThread.run();
				return;
			}
			
			br = jobContext.getBackupSetManager().findBackupSetByName(backupSetId);
			
			if (br != null)
			{
				ObmCallInterface.prepareBackupSet(br);
				
				BackupSetEvent be = new BackupSetEvent();
				
				MssqlBackupTask uploadThread = new MssqlBackupTask(jobContext, br.getBackupSetId(), backupJob, backupType, be, option);
				uploadThread.run();
				return;
			}
			
			throw new Exception("[UploadMSSQLData.uploadBackupSet] Cannot find Backup Set '" + backupSetId + "'");
		}
		catch (Throwable t)
		{
			// The throwable is rethrown unchanged, so main does the printing and the exit with -1.
			throw t;
		}
	}
}
