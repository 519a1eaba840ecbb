package unnamed;

import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.util.Date;

/**
 * Seed load of an MS Exchange Server set (SeedLoad): the Exchange library spools the databases
 * (DATABASE) or logs (LOG) as a run would, and the spooled files are written to the seed folder
 * as the SQL Server seed job (BackupSetJob) writes its dumps. Where the library is missing the job
 * is never made.
 */
public class ExchangeSeedJob extends BackupTask2
{
	private ObcRes res = AppContext.getResources();
	private AppContext context;
	private BackupSet backupSet;
	private BackupSetEvent event;
	private String backupType;
	private String label;
	private String timestamp;
	private long startTime;
	private ExchangeBackupHelper helper;
	private RequestGenerator2 reportGenerator;

	public ExchangeSeedJob(AppContext context, String backupSetId, String backupType, String label, BackupSetEvent event)
		throws MSExchangeExpt
	{
		super(event);
		this.context = context;
		this.backupSet = context.getBackupSetManager().findBackupSet(backupSetId);
		this.backupType = backupType;
		this.label = label;
		this.event = event;
		this.timestamp = getTimestamp();
		// Where parsing gives null, the start time is now. The same time is later handed to the
		// file collection.
		Date date = DateUtil.parse(timestamp, "yyyy-MM-dd-HH-mm-ss");
		this.startTime = date == null ? System.currentTimeMillis() : date.getTime();
		File spoolDir = new File(backupSet.getDestinationDir(), backupSet.getBackupSetId());
		// Spools under <destination>/<set id>, as a run does.
		this.helper = new ExchangeBackupHelper(spoolDir.getAbsolutePath(), startTime, backupSet, event, context);
		this.reportGenerator = new RequestGenerator2(null, backupSet, timestamp, label, event);
	}

	public final void run()
	{
		try
		{
			enableBackupPrivilegeIfNeeded(backupSet);
			event.fireLogInfoEvent(res.formatMessage("BS_START", AppConfig.id, Constants.BUILD_VERSION));
			runPreCommands(backupSet.getHistoryList());
			try
			{
				// Any type other than LOG spools the databases.
				if ("LOG".equals(backupType))
				{
					helper.backupLog();
				}
				else
				{
					helper.backupDatabase();
				}
			}
			finally
			{
				// Post-commands run right after the spool and before the files are collected, even
				// if the spool throws.
				runPostCommands(backupSet.getTempList());
			}

			LocalTree files = new LocalTree(ConfigItem.openStore(backupSet.getBackupSetDir()), context);
			files.openIndex();
			event.fireLogInfoEvent(res.getMessage("BS_LOCAL_START_COLLECT_FILES"));
			files = files.buildLocalTree(backupSet, event, startTime);
			event.fireLogInfoEvent(res.getMessage("BS_LOCAL_FINISH_COLLECT_FILES"));

			reportGenerator.setFileList(files);
			reportGenerator.run();
			DecryptSetFiles.saveSetInfo(backupSet, label);
		}
		catch (Exception e)
		{
			event.fireLogErrorEvent(e);
		}
		finally
		{
			// Fired in every case with the generator's stop status, since errors above are only
			// logged.
			event.fireCompletedEvent(res.getMessage(reportGenerator.getStopStatus()));
		}
	}
}
