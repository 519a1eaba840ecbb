/*
 * Command-line entry point that runs one stored backup set. main parses and checks the arguments,
 * builds an AppContext and hands it to runBackupSet, which finds the set, stops when it selects
 * nothing and dispatches on the set's application type. The SQL Server, Exchange Server, Oracle
 * and Lotus Domino helpers ask for a missing backup type by dialog unless in scheduler mode. Every
 * helper runs its one or two tasks on the calling thread with a fresh job id and BackupSetEvent,
 * and any other type goes to a file backup command. Errors print to standard error in scheduler
 * mode or off Windows, and show in a message dialog on Windows.
 */
package unnamed;

import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExMessageExpt$ExchangeNotInstalled;
import com.ixdaria.afc.microsoft.MSExMessageExpt$UnableToLoadLibrary;
import com.ixdaria.afc.microsoft.SystemStateExpt$SystemStateNotAvailable;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class RunBackupSet extends ObmCallInterface
{
	/**
	 * Computed once when the class loads: true when the system property is "true" in any letter
	 * case, or when AppConfig.isRunningAsSystem() is true. It suppresses every dialog in this
	 * class, so an unattended run never waits for input.
	 */
	protected static final boolean schedulerMode = "true".equalsIgnoreCase(System
			.getProperty("com.ixdaria.obcs.sch.scheduler"))
			|| AppConfig.isRunningAsSystem();

	/**
	 * Finds the named set and stops with a message, not an exception, when it is missing or
	 * selects nothing. It then sets the debug flag and dispatches on the application type string,
	 * which must match exactly; an unknown type falls to the file backup branch.
	 */
	private static final void runBackupSet(AppContext pAppContext, String pBackupSetName, String pBackupType,
			String pRemoteMachineOutputPath, boolean pbDebug) throws Exception
	{
		BackupSetEvent evt = new BackupSetEvent();

		// The adapter listens only on this event, and this event reaches only the file backup
		// command below; the application-type helpers build their own events without it.
		evt.addListener(new BackupSetAdapter());

		ObmCallInterface.refreshContext(pAppContext);

		BackupSet wBS = pAppContext.getSession().getBackupSet(pBackupSetName);

		// Lowers the priority of the calling thread for the rest of the run. Every helper runs on
		// this thread, and the thread started for a non-Windows file backup begins with the same
		// priority because Java threads inherit their creator's priority.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		if (wBS == null)
		{
			// Falls back to lookupBackupSet when getBackupSet returns null; the set is reported
			// missing only when both return null.
			wBS = pAppContext.getSession().lookupBackupSet(pBackupSetName);

			if (wBS == null)
			{
				String wsMsg = "[RunBackupSet.main] Cannot find backup set ''" + pBackupSetName + "''";
				String wsErr = "Error";

				// Scheduler mode is tested before the platform, so an unattended Windows run
				// prints instead of opening a dialog.
				if (schedulerMode)
				{
					System.err.println(wsMsg);
				} else if (AppConfig.isWindows)
				{
					UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
					JOptionPane.showMessageDialog(null, wsMsg, wsErr, JOptionPane.ERROR_MESSAGE);
				}

				else
				{
					System.err.println(wsMsg);
				}

				// Returns normally, so main still refreshes the context and prints no stack trace.
				return;
			}
		}

		// Checked only after the set is found; isNothingSelected decides which types count as
		// empty.
		if (isNothingSelected(wBS))
		{
			String wsMsg = "[RunBackupSet.main] There are no files selected in backup set ''" + pBackupSetName
					+ "''";
			String wsErr = "Error";

			if (schedulerMode)
			{
				System.err.println(wsMsg);
			}

			else if (AppConfig.isWindows)
			{
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
				JOptionPane.showMessageDialog(null, wsMsg, wsErr, JOptionPane.ERROR_MESSAGE);
			}

			else
			{
				System.err.println(wsMsg);
			}

			return;
		}

		String wsPrefix = "[" + wBS.getName() + "] ";
		ObmCallInterface.initBackupSet(wBS);

		// Set after initBackupSet, so any logging inside initBackupSet still follows the earlier
		// debug setting.
		Logger.debug = pbDebug;

		Logger.log("RunBackupSet", "Running " + wsPrefix);

		if ("Microsoft SQL Server".equals(wBS.getApplicationType()))
		{
			runSqlServerBackup(pAppContext, wBS, pBackupType, pRemoteMachineOutputPath);
		}

		else if ("Microsoft Exchange Server".equals(wBS.getApplicationType()))
		{
			runExchangeServerBackup(pAppContext, wBS, pBackupType, pRemoteMachineOutputPath);
		}

		else if ("Oracle Database Server".equals(wBS.getApplicationType()))
		{
			runOracleBackup(pAppContext, wBS, pBackupType, pRemoteMachineOutputPath);
		}

		else if ("Lotus Notes".equals(wBS.getApplicationType()))
		{
			// Lotus Notes always gets the fixed type "DATABASE", whatever backup type was given on
			// the command line.
			runLotusNotesBackup(pAppContext, wBS, "DATABASE", pRemoteMachineOutputPath);
		}

		else if ("Lotus Domino".equals(wBS.getApplicationType()))
		{
			runLotusDominoBackup(pAppContext, wBS, pBackupType, pRemoteMachineOutputPath);
		}

		else if ("MySQL".equals(wBS.getApplicationType()))
		{
			runMySqlBackup(pAppContext, wBS, pBackupType, pRemoteMachineOutputPath);
		}
		else if ("System State".equals(wBS.getApplicationType()))
		{
			runSystemStateBackup(pAppContext, wBS, pBackupType, pRemoteMachineOutputPath);
		}
		else if ("Microsoft Exchange Mail".equals(wBS.getApplicationType()))
		{
			runExchangeMailBackup(pAppContext, wBS);
		}
		
		else if ("Microsoft Exchange Mail (MAPI)".equals(wBS.getApplicationType()))
		{
			// Only this branch catches its own exceptions and reports the message the way the
			// error paths above do; failures from every other branch propagate to main, which
			// prints a stack trace.
			try
			{
				runExchangeMailMapiBackup(pAppContext, wBS);
			}

			catch (Exception se)
			{
				if (schedulerMode)
				{
					System.err.println(se.getMessage());
				} else if (AppConfig.isWindows)
				{
					UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
					JOptionPane.showMessageDialog(null, se.getMessage());
				} else
				{
					System.err.println(se.getMessage());
				}

				return;
			}
		}

		else
		{
			// Any type not matched above is treated as a file backup, and the command gets the
			// event that carries the BackupSetAdapter listener.
			BackupSetCmd ofb = new BackupSetCmd(pAppContext, wBS.getBackupSetId(), evt,
					pRemoteMachineOutputPath);

			// The name carries the start time in milliseconds, e.g. IxdariaOBM_RunOFMBackup_123456.
			String wsName = "IxdariaOBM_RunOFMBackup_" + Long.toString(System.currentTimeMillis());

			// on Windows the backup runs in the current thread
			if (AppConfig.isWindows)
			{
				Thread.currentThread().setName(wsName);

				ofb.run();
			} else
			{
				// Elsewhere the command runs on a new thread with the same name, and join makes
				// this method wait for it, so main's final refreshContext still happens after the
				// backup ends.
				Thread thread = new Thread(ofb, wsName);

				thread.start();
				thread.join();
			}
		}

	}

	/**
	 * When the type is null or empty, a dialog asks for it, and a null answer means cancel, so
	 * nothing runs. In scheduler mode no dialog is shown; an error is printed and nothing runs.
	 * Both tasks then share one job id and one event, the first task running before
	 * the second.
	 */
	private final static void runSqlServerBackup(AppContext pAppContext, BackupSet pBS, String pSQLBackupType,
			String pbsOutputPath) throws Exception
	{
		if (pSQLBackupType == null || "".equals(pSQLBackupType))
		{
			if (schedulerMode)
			{
				System.err.println("[RunBackupSet.main] No backup type specified for backup set ''" + pBS.getName() + "''");
				return;
			}
			if (AppConfig.isWindows)
			{
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			}

			// The language comes from the server configuration and is set before the dialog is
			// built, so the dialog's text appears in that language.
			LanguageBundle.setLanguage(pAppContext.getServerConfig().getLanguage());

			JSelectSQLTypeDialog dlg = new JSelectSQLTypeDialog(pBS);
			dlg.setVisible(true);
			pSQLBackupType = dlg.getBackupType();
			dlg.dispose();

			// cancelled
			if (pSQLBackupType == null)
			{
				return;
			}
		}

		BackupSetEvent evt = new BackupSetEvent();

		String wsJobId = ObmCallInterface.generateJobId();

		Runnable bakupTask = new SqlServerBackupTask(pAppContext, pBS.getBackupSetId(), wsJobId, pSQLBackupType,
				evt);
		// run() is called directly, so the first task finishes on this thread before the second is
		// even built.
		bakupTask.run();

		Runnable backupJob = new MssqlBackupTask(pAppContext, pBS.getBackupSetId(), wsJobId, pSQLBackupType, evt,
				pbsOutputPath);
		backupJob.run();

	}

	/**
	 * Same prompt, cancel and scheduler rules as the SQL Server path; the Exchange dialog supplies
	 * the type, then ExchangeBackupTask and ExchangeBackupJob run in that order under one job id
	 * and event.
	 */
	private final static void runExchangeServerBackup(AppContext pAppContext, BackupSet pBS, String pMSExchangeBackupType,
			String pbsOutputPath) throws Exception
	{
		if (pMSExchangeBackupType == null || "".equals(pMSExchangeBackupType))
		{			
			if (schedulerMode)
			{
				System.err.println("[RunBackupSet.main] No backup type specified for backup set ''" + pBS.getName() + "''");
				return;
			}
			if (AppConfig.isWindows)
			{
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			}

			LanguageBundle.setLanguage(pAppContext.getServerConfig().getLanguage());
			
			JSelectMSExchangeTypeDialog dlg = new JSelectMSExchangeTypeDialog(pBS);
			dlg.setVisible(true);			
			pMSExchangeBackupType = dlg.getBackupType();
			dlg.dispose();

			// cancelled
			if (pMSExchangeBackupType == null)
			{
				return;
			}
		}

		BackupSetEvent evt = new BackupSetEvent();

		String wsJobId = ObmCallInterface.generateJobId();

		Runnable uploadTask = new ExchangeBackupTask(pAppContext, pBS.getBackupSetId(), wsJobId,
				pMSExchangeBackupType, evt);
		uploadTask.run();

		Runnable backupJob = new ExchangeBackupJob(pAppContext, pBS.getBackupSetId(), wsJobId, pMSExchangeBackupType, evt,
				pbsOutputPath);
		backupJob.run();
	}

	/**
	 * Same prompt, cancel and scheduler rules as the SQL Server path, using the Oracle dialog;
	 * BackupJob runs before BackupSetRunner3, and both share one job id and event.
	 */
	private final static void runOracleBackup(AppContext pAppContext, BackupSet pBS, String pOracleBackupType,
			String pbsOutputPath) throws Exception
	{
		if (pOracleBackupType == null || "".equals(pOracleBackupType))
		{
			if (schedulerMode)
			{
				System.err.println("[RunBackupSet.main] No backup type specified for backup set ''" + pBS.getName() + "''");
				return;
			}
			if (AppConfig.isWindows)
			{
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			}

			LanguageBundle.setLanguage(pAppContext.getServerConfig().getLanguage());

			JSelectOracleDBTypeDialog dlg = new JSelectOracleDBTypeDialog(pBS);
			dlg.setVisible(true);
			pOracleBackupType = dlg.getBackupType();
			dlg.dispose();

			// cancelled
			if (pOracleBackupType == null)
			{
				return;
			}
		}

		BackupSetEvent evt = new BackupSetEvent();

		String jobId = ObmCallInterface.generateJobId();

		BackupJob backupJob = new BackupJob(pAppContext, pBS.getBackupSetId(), jobId, pOracleBackupType, evt);
		backupJob.run();

		Runnable uploadTask = new BackupSetRunner3(pAppContext, pBS.getBackupSetId(), jobId, pOracleBackupType,
				evt, pbsOutputPath);
		uploadTask.run();
	}

	/**
	 * Same prompt, cancel and scheduler rules as the SQL Server path, using the Domino dialog;
	 * BackupJob2 runs before LotusBackupTask, and both share one job id and event.
	 */
	private final static void runLotusDominoBackup(AppContext pAppContext, BackupSet pBS, String pLotusDominoBackupType,
			String pbsOutputPath) throws Exception
	{
		if (pLotusDominoBackupType == null || "".equals(pLotusDominoBackupType))
		{
			if (schedulerMode)
			{
				System.err.println("[RunBackupSet.main] No backup type specified for backup set ''" + pBS.getName() + "''");
				return;
			}
			if (AppConfig.isWindows)
			{
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			}

			LanguageBundle.setLanguage(pAppContext.getServerConfig().getLanguage());

			JSelectLotusDominoTypeDialog dlg = new JSelectLotusDominoTypeDialog(pBS);
			dlg.setVisible(true);
			pLotusDominoBackupType = dlg.getBackupType();
			dlg.dispose();

			// cancelled
			if (pLotusDominoBackupType == null)
			{
				return;
			}
		}

		BackupSetEvent evt = new BackupSetEvent();

		String jobId = ObmCallInterface.generateJobId();

		BackupJob2 backupJob = new BackupJob2(pAppContext, pBS.getBackupSetId(), jobId, pLotusDominoBackupType, evt);
		backupJob.run();

		Runnable uploadTask = new LotusBackupTask(pAppContext, pBS.getBackupSetId(), jobId, pLotusDominoBackupType,
				evt, pbsOutputPath);
		uploadTask.run();
	}

	/**
	 * Never prompts: the type comes from runBackupSet, which always passes "DATABASE". BackupTask3
	 * runs before LotusNotesBackupTask, and both share one job id and event.
	 */
	private final static void runLotusNotesBackup(AppContext pAppContext, BackupSet pBS, String pLotusNotesBackupType,
			String pbsOutputPath) throws LotusExpt, IOException
	{
		BackupSetEvent evt = new BackupSetEvent();

		String jobId = ObmCallInterface.generateJobId();

		BackupTask3 backupJob = new BackupTask3(pAppContext, pBS.getBackupSetId(), jobId, pLotusNotesBackupType, evt);
		backupJob.run();

		Runnable uploadTask = new LotusNotesBackupTask(pAppContext, pBS.getBackupSetId(), jobId,
				pLotusNotesBackupType, evt, pbsOutputPath);
		uploadTask.run();
	}

	/**
	 * Never prompts, even outside scheduler mode, so an empty or absent third argument simply
	 * becomes "DATABASE".
	 */
	private final static void runMySqlBackup(AppContext pAppContext, BackupSet pBS, String pMysqlBackupType,
			String pbsOutputPath) throws BackupException3
	{
		// default to DATABASE backup
		if (pMysqlBackupType == null || "".equals(pMysqlBackupType))
		{
			pMysqlBackupType = "DATABASE";
		}

		BackupSetEvent evt = new BackupSetEvent();

		String jobId = ObmCallInterface.generateJobId();

		BackupTask backupJob = new BackupTask(pAppContext, pBS.getBackupSetId(), jobId, pMysqlBackupType, evt);
		backupJob.run();

		BackupSetTask uploadTask = new BackupSetTask(pAppContext, pBS.getBackupSetId(), jobId, pMysqlBackupType,
				evt, pbsOutputPath);
		uploadTask.run();
	}

	/**
	 * Passes the backup type through as given, even when empty, and never prompts;
	 * SystemStateBackupTask runs before BackupSetRunner.
	 */
	private final static void runSystemStateBackup(AppContext pAppContext, BackupSet pBS, String pSystemStateBackupType,
			String pbsOutputPath) throws SystemStateExpt$SystemStateNotAvailable, BackupException3
	{
		BackupSetEvent evt = new BackupSetEvent();

		String jobId = ObmCallInterface.generateJobId();

		SystemStateBackupTask backupJob = new SystemStateBackupTask(pAppContext, pBS.getBackupSetId(), jobId,
				pSystemStateBackupType, evt);
		backupJob.run();
		
		BackupSetRunner uploadTask = new BackupSetRunner(pAppContext, pBS.getBackupSetId(), jobId, pSystemStateBackupType,
				evt, pbsOutputPath);
		uploadTask.run();
	}
	
	/**
	 * Exchange Mail ignores the backup type and output path and runs a single upload task.
	 */
	private final static void runExchangeMailBackup(AppContext pAppContext, BackupSet pBS) 
	throws MSExMessageExpt,MSExMessageExpt$ExchangeNotInstalled,
	MSExMessageExpt$UnableToLoadLibrary, BackupException3
	{
		BackupSetEvent evt = new BackupSetEvent();

		String jobId = ObmCallInterface.generateJobId();

		UploadMsExchangeTask uploadTask = new UploadMsExchangeTask(pAppContext, pBS.getBackupSetId(), jobId, evt);
		uploadTask.run();
	}
	
	/**
	 * Same single-task shape as runExchangeMailBackup; runBackupSet catches and reports what this
	 * throws.
	 */
	private final static void runExchangeMailMapiBackup(AppContext pAppContext, BackupSet pBS) 
	throws BackupException3
	{
		BackupSetEvent evt = new BackupSetEvent();

		String jobId = ObmCallInterface.generateJobId();

		MSExchangeMailBackupTask uploadTask = new MSExchangeMailBackupTask(pAppContext, pBS.getBackupSetId(), jobId, evt);
		uploadTask.run();		
	}	

	/**
	 * System State is never empty, and an Exchange Server set is empty when it has no selected
	 * paths unless include-all is set. Any other type is empty only with neither selected paths
	 * nor filters; for example, a file set with no paths but one filter is not empty.
	 */
	private final static boolean isNothingSelected(BackupSet pBS)
	{
		if ("System State".equals(pBS.getApplicationType()))
		{
			return false;
		}

		if ("Microsoft Exchange Server".equals(pBS.getApplicationType()))
		{
			return pBS.getSelectedPaths().isEmpty() && !pBS.isIncludeAll();
		}

		return pBS.getSelectedPaths().isEmpty() && pBS.getFilters().isEmpty();
	}

	/**
	 * Arguments by position: OBM home and backup set name (both required), backup type, setting
	 * home, delta type I/D/F, and a debug flag. Any failure, including a bad argument, ends at the
	 * catch below as a stack trace on standard error; only a short argument list calls
	 * System.exit.
	 */
	public final static void main(String[] pArguments)
	{		
		try
		{
			// [OBM_HOME] [BACKUP-SET] [TYPE] [SETTING_HOME] [DELTA-TYPE] [MODE:DEBUG] 
			if (pArguments.length < 2)
			{
				System.err
						.println("Usage: java RunBackupSet [OBM_HOME] [BACKUP-SET] [BACKUP-TYPE] [SETTING_HOME] [DELTA-TYPE] [MODE:DEBUG] ");

				System.exit(-1);

				return;
			}

			String obmHome = pArguments[0];
			File obmHomeFile = new File(obmHome);

			if (!obmHomeFile.exists() || !obmHomeFile.isDirectory())
			{
				String wsErr = "[RunBackupSet.main] OBM_HOME '" + obmHomeFile.getAbsolutePath()
						+ "' does not exist.";

				throw new Exception(wsErr);
			}

			String bsName = pArguments[1];

			String backupType = "";

			if (pArguments.length > 2)
			{
				backupType = pArguments[2];
			}

			String settingHome = "";

			// An empty fourth argument counts as absent, so a caller can pass "" to reach the
			// delta type and still get the default setting home derived from OBM home.
			if (pArguments.length > 3 && !"".equals(pArguments[3]))
			{
				settingHome = pArguments[3];
			}

			else
			{
				settingHome = ObmCallInterface.getDefaultSettingHome(obmHome);
			}

			File settingHomeFile = new File(settingHome);

			// Checked after defaulting, so a missing default directory fails the same way as a bad
			// argument.
			if (!settingHomeFile.exists() || !settingHomeFile.isDirectory())
			{
				String wsErr = "[RunBackupSet.main] SETTING_HOME '" + settingHomeFile.getAbsolutePath()
						+ "' does not exist.";

				throw new Exception(wsErr);
			}

			// delta type
			String remoteMachineOutputPath = "";

			if (pArguments.length > 4)
			{
				remoteMachineOutputPath = pArguments[4];
			}

			// check remoteMachineOutputPath is defined
			if (!"".equals(remoteMachineOutputPath))
			{
				// Matched case-insensitively and stored in uppercase: "i" becomes "I", while
				// "Full" is rejected because only the single letters I, D and F are accepted.
				String wsDeltaType = remoteMachineOutputPath.toUpperCase();

				// ([I]ncremental), ([D]ifferential), (Full backup,[F]ull)
				if ("I".equals(wsDeltaType))
				{
					remoteMachineOutputPath = "I";
				}

				else if ("D".equals(wsDeltaType))
				{
					remoteMachineOutputPath = "D";
				}

				else if ("F".equals(wsDeltaType))
				{
					remoteMachineOutputPath = "F";
				}

				else
				{
					throw new Exception("Incompatible type.");
				}
			}

			// debug mode
			String debug = "No-Debug";

			if (pArguments.length > 5)
			{
				debug = pArguments[5];
			}

			boolean debugMode = false;

			// DEBUG matches in any letter case but Y matches only exactly: "debug" and "Y" turn
			// debug logging on, and "y" does not.
			if ("DEBUG".equals(debug.toUpperCase()))
			{
				debugMode = true;
			}

			if ("Y".equals(debug))
			{
				debugMode = true;
			}

			AppContext appContext = new AppContext(obmHome, settingHome);

			RunBackupSet runner = new RunBackupSet();
			runBackupSet(appContext, bsName, backupType, remoteMachineOutputPath, debugMode);

			// Refreshed again after runBackupSet returns, including after its early returns for a
			// missing or empty set.
			ObmCallInterface.refreshContext(appContext);
		}

		catch (Throwable t)
		{
			t.printStackTrace(System.err);
		}
	}
}
