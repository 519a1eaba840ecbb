/*
 * Command-line entry point that writes a seed load of a stored backup set into a given output
 * directory. main checks the arguments and OBM home, builds an AppContext from the home alone, and
 * calls runSeedLoad. runSeedLoad finds the set and attaches a shared logging listener to a new
 * BackupSetEvent. runSeedJob then picks a job class by the set's application type, runs it
 * synchronously, and detaches the listener afterward even on failure.
 */
package unnamed;

import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.microsoft.SQLServerExpt$SQLServerNotInstalled;
import com.ixdaria.afc.microsoft.SQLServerExpt$UnableToLoadLibrary;
import com.ixdaria.afc.microsoft.SystemStateExpt$SystemStateNotAvailable;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.EventListener;

public class SeedLoad extends ObmCallInterface
{


	/**
	 * Logging listener that prints log messages to standard output.
	 */
	private static EventListener logListener = new AbstractLogListener()
	{
		public final void doLogInfo(LogEvent pEvent)
		{
			System.out.println(pEvent.toString());
		}

		public final void doLogWarn(LogEvent pEvent)
		{
			System.out.println(pEvent.toString());
		}

		// When the event's data is an Exception, only its message prints, not the event text; any
		// other data prints the event's toString, as info and warn do.
		public final void doLogError(LogEvent pEvent)
		{
			Object o = pEvent.getData();
			String ser = (o instanceof Exception) ? ((Exception) o).getMessage() : pEvent.toString();

			System.out.println(ser);
		}
	};



	public final static void main(String[] pArguments)
	{
		try
		{
			// The backup type is optional and the first three arguments are required; with fewer,
			// the program exits with status -1 before anything is checked.
			if (pArguments.length < 3)
			{
				System.err.println("Usage: java SeedLoad [OBM-HOME] [BACKUP-SET-NAME] [OUTPUT-DIR] [BACKUPTYPE]");
				System.exit(-1);
				return;
			}


			String wsOBMHome = pArguments[0];
			String wsBSName = pArguments[1];
			String wsOutputDir = pArguments[2];

			String wsBackupType = "";

			if (pArguments.length > 3)
			{
				wsBackupType = pArguments[3];
			}

			File wsOBMHomeFile = new File(wsOBMHome);

			if (!wsOBMHomeFile.exists() || !wsOBMHomeFile.isDirectory())
			{
				String wsErr = "OBM_HOME '" + wsOBMHomeFile.getAbsolutePath() + "' does not exist.";

				throw new Exception(wsErr);
			}

			// No setting home is passed here, unlike RunBackupSet, so the context is built from
			// OBM home alone.
			AppContext context = new AppContext(wsOBMHome);

			runSeedLoad(context, wsBSName, wsOutputDir, wsBackupType);
		}

		catch (Throwable t)
		{
			// Failures print to standard output, the same stream the listener uses, and execution
			// continues to the exit below.
			t.printStackTrace(System.out);
		}

		// Reached after success and after a caught failure, so both end with status 0. System.exit
		// also stops the JVM even if other non-daemon threads are still running.
		System.exit(0);
	}

	/**
	 * Sets up the seed load job for the backup set and runs it.
	 * 
	 * @param pBSName
	 *            Name of the BackupSet to execute.
	 * @param pOutputDir
	 *            Directory the seed load is written to.
	 * @param pBackupType
	 *            Backup type of the seed load.
	 */
	private final static void runSeedLoad(AppContext pAppContext, String pBSName, String pOutputDir,
			String pBackupType) throws LotusExpt, MSExMessageExpt, MSExchangeExpt,
			SQLServerExpt$SQLServerNotInstalled, SQLServerExpt$UnableToLoadLibrary, SystemStateExpt$SystemStateNotAvailable, IOException, SQLException, BackupException2, DataFormatException
	{
		ObmCallInterface.refreshContext(pAppContext);

		BackupSet backupSet = pAppContext.getSession().getBackupSet(pBSName);

		// Same two-step lookup as RunBackupSet, getBackupSet first and then lookupBackupSet. A set
		// that neither finds is reported on standard error, and the method returns without running
		// anything.
		if (backupSet == null)
		{
			backupSet = pAppContext.getSession().lookupBackupSet(pBSName);

			if (backupSet == null)
			{
				String wsErr = "Cannot find Backup Set '" + pBSName + "'";
				String wsErr2 = "Error";

				System.err.println(wsErr);
				return;

			}
		}

		BackupSetEvent wEvt = new BackupSetEvent();
		// The shared static listener is attached here and removed in runSeedJob's finally block,
		// so it stays attached only while the job runs, even if the job throws.
		wEvt.addListener(logListener);

		runSeedJob(pAppContext, backupSet, pOutputDir, pBackupType, wEvt);
	}

	/**
	 * Runs the seed load job of the set's type into pOutputDir; wEvt tells its listeners what the
	 * job does (the desktop program's local backup window passes its own).
	 */
	final static void runSeedJob(AppContext pAppContext, BackupSet backupSet, String pOutputDir, String pBackupType,
			BackupSetEvent wEvt) throws LotusExpt, MSExMessageExpt, MSExchangeExpt,
			SQLServerExpt$SQLServerNotInstalled, SQLServerExpt$UnableToLoadLibrary, SystemStateExpt$SystemStateNotAvailable, IOException, SQLException, BackupException2, DataFormatException
	{

		// initBackupSet sits inside the try, so the listener is removed even when initialization
		// fails.
		try
		{
			ObmCallInterface.initBackupSet(backupSet);

			// Type strings must match exactly. Microsoft SQL Server and Microsoft Exchange Mail
			// (MAPI) both use BackupSetJob, and every typed job gets the same backup type, output
			// directory and event.
			if ("Microsoft SQL Server".equals(backupSet.getApplicationType()))
			{
				BackupSetJob backupSetJob = new BackupSetJob(pAppContext, backupSet.getBackupSetId(), pBackupType, pOutputDir,
						wEvt);

				backupSetJob.run();
			}

			else if ("Microsoft Exchange Server".equals(backupSet.getApplicationType()))
			{
				ExchangeSeedJob backupSetJob = new ExchangeSeedJob(pAppContext, backupSet.getBackupSetId(),
						pBackupType, pOutputDir, wEvt);

				backupSetJob.run();

			}

			else if ("Oracle Database Server".equals(backupSet.getApplicationType()))
			{
				OracleSeedJob backupSetJob = new OracleSeedJob(pAppContext, backupSet.getBackupSetId(), pBackupType,
						pOutputDir, wEvt);

				backupSetJob.run();
			}

			else if ("Lotus Notes".equals(backupSet.getApplicationType()))
			{
				LocalBackupJob backupSetJob = new LocalBackupJob(pAppContext, backupSet.getBackupSetId(), pBackupType,
						pOutputDir, wEvt);

				backupSetJob.run();
			}

			else if ("Lotus Domino".equals(backupSet.getApplicationType()))
			{
				DominoSeedJob backupSetJob = new DominoSeedJob(pAppContext, backupSet.getBackupSetId(), pBackupType,
						pOutputDir, wEvt);

				backupSetJob.run();
			}

			else if ("MySQL".equals(backupSet.getApplicationType()))
			{
				MySqlSeedJob backupSetJob = new MySqlSeedJob(pAppContext, backupSet.getBackupSetId(), pBackupType,
						pOutputDir, wEvt);

				backupSetJob.run();
			}

			else if ("System State".equals(backupSet.getApplicationType()))
			{
				// System State backup
				ExchangeBackupJob2 backupSetJob = new ExchangeBackupJob2(pAppContext, backupSet.getBackupSetId(),
						pBackupType, pOutputDir, wEvt);
				backupSetJob.run();
			}

			else if ("Microsoft Exchange Mail".equals(backupSet.getApplicationType()))
			{
				ExchangeMailSeedJob backupSetJob = new ExchangeMailSeedJob(pAppContext, backupSet.getBackupSetId(),
						pBackupType, pOutputDir, wEvt);

				backupSetJob.run();
			}

			else if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getApplicationType()))
			{
				BackupSetJob backupSetJob = new BackupSetJob(pAppContext, backupSet.getBackupSetId(), pBackupType,
						pOutputDir, wEvt);

				backupSetJob.run();
			} else
			{
				// Any unmatched type falls to a shadow copy task, which takes no backup type, so
				// pBackupType has no effect for it.
				ShadowCopyBackupTask wTask = new ShadowCopyBackupTask(pAppContext, backupSet.getBackupSetId(), pOutputDir,
						wEvt);

				wTask.run();
			}
		}

		finally
		{
			// Runs whether the job returns or throws, so the static listener never stays attached
			// to this event after the call.
			wEvt.removeListener(logListener);
		}
	}
}
