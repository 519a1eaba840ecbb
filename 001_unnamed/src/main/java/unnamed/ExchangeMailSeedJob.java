/*
 * Builds the seed load of an Exchange mail set in one pass. The mail tree is opened from the set's
 * store, initialised and built from the selected mailboxes, then handed to the report generator,
 * which writes it out, and the set's info is saved under the label. The pre-commands and
 * post-commands bracket the tree work, and any failure is logged as an error rather than thrown.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExMessageExpt$ExchangeNotInstalled;
import com.ixdaria.afc.microsoft.MSExMessageExpt$UnableToLoadLibrary;
import com.ixdaria.afc.microsoft.MSExchangeMessageBackupEvent;
import com.ixdaria.afc.microsoft.MSExchangeMessageBackupManager;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

/**
 * Seed load of an Exchange mail (store) set (SeedLoad): the selected mailboxes' folders and
 * messages, listed from the Exchange store as the upload (UploadMsExchangeTask) lists them,
 * written to the seed folder. Where the store's library is missing the job is never made.
 */
public class ExchangeMailSeedJob extends BackupTask2
{
	private ObcRes res = AppContext.getResources();
	private AppContext context;
	private BackupSet backupSet;
	private BackupSetEvent event;
	private String label;
	private RequestGenerator2 reportGenerator;

	public ExchangeMailSeedJob(AppContext context, String backupSetId, String backupType, String label, BackupSetEvent event)
		throws MSExMessageExpt, MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary
	{
		super(event);
		this.context = context;
		this.backupSet = context.getBackupSetManager().findBackupSet(backupSetId);
		this.label = label;
		this.event = event;
		// The manager this returns is not kept; the call is here for its exceptions, which stop
		// the job from being made.
		MSExchangeMessageBackupManager.getInstance(new MSExchangeMessageBackupEvent());
		// Made in the constructor so that the completion event in run's last finally can always
		// read its stop status.
		this.reportGenerator = new RequestGenerator2(null, backupSet, getTimestamp(), label, event);
	}

	public final void run()
	{
		try
		{
			event.fireLogInfoEvent(res.formatMessage("BS_START", AppConfig.id, Constants.BUILD_VERSION));
			runPreCommands(backupSet.getHistoryList());
			try
			{
				ConfigItem mails = new ExchangeNodeTree(ConfigItem.openStore(backupSet.getBackupSetDir()), context);
				mails.initialize();
				event.fireLogInfoEvent(res.getMessage("BS_LOCAL_START_COLLECT_FILES"));
				// buildTree returns the filled tree, which replaces the one that was opened.
				mails = mails.buildTree(backupSet, event);
				event.fireLogInfoEvent(res.getMessage("BS_LOCAL_FINISH_COLLECT_FILES"));

				reportGenerator.setFileList(mails);
				reportGenerator.run();
				DecryptSetFiles.saveSetInfo(backupSet, label);
			}
			finally
			{
				runPostCommands(backupSet.getTempList());
			}
		}
		catch (Exception e)
		{
			event.fireLogErrorEvent(e);
		}
		finally
		{
			event.fireCompletedEvent(res.getMessage(reportGenerator.getStopStatus()));
		}
	}
}
