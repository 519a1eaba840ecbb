/*
 * A dialog for creating a new Exchange mail backup set. The constructor sets the title and the
 * base class's new-set and source-error messages. initNewBackupSet then fills a fresh set with
 * defaults, and the settings and schedule panels are built lazily around that set.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Component;
import java.awt.Frame;

public class NewExchangeBackupSetDialog extends BackupSetDialogBase
{
	// The set's schedules, on the first page.
	protected ScheduleList settingsPanel;

	public NewExchangeBackupSetDialog(Frame parent)
	{
		super(parent);

		setTitle(UIRes.INSTANCE.formatText("T_ADD",
				UIRes.INSTANCE.formatText("SPACE_F",
						UIRes.INSTANCE.getText("C_NEW_EXCHANGEBSET"))));
		// These fields are static on the base class, so they hold whatever the most recently built
		// dialog set.
		BackupSetDialogBase.newSetMessage = UIRes.INSTANCE.formatText("M_INF_NEW_BSET2",
				UIRes.INSTANCE.getText("V_DATABASE"));
		BackupSetDialogBase.sourceErrorMessage = UIRes.INSTANCE.formatText("M_ERR_SOURCE", 
				UIRes.INSTANCE.getText("V_DATABASE"));
	}

	protected final void initNewBackupSet()
	{
		try
		{
			AppContext context = BrandResources.getSession();
			backupSet = new BackupSet(context);
		}
		catch (Exception ex)
		{
			// If the session or set cannot be created, no defaults are applied and backupSet is
			// left as it was.
			return;
		}

		backupSet.setApplicationType("Microsoft Exchange Mail (MAPI)");
		backupSet.setDestinationDir("C:\\Backup\\MSExMailLevel");
		backupSet.setEnabledFlag("N");
		backupSet.setBackupSetId(Long.toString(System.currentTimeMillis()));
		String bsetName = "MSExMailLevel"
				+ UIRes.INSTANCE.getText("V_BSet")
				+ "-";
		int i = 1;
		// Picks the first unused numeric suffix: if names ending in -1 and -2 already exist, i
		// stops at 3 and the set gets the -3 name.
		while (existingNames.contains(bsetName + Integer.toString(i)))
		{
			i++;
		}
		backupSet.setName(bsetName + Integer.toString(i));
		backupSet.setBackupOptions(new BackupOptions());
		backupSet.setBlockSize(131072L);
		String schedName = UIRes.INSTANCE.getText("V_Schedule")
				+ "-1";
		// Exactly one daily schedule is added, named with the localized schedule word plus -1.
		backupSet.getDailySchedules().add(new DatabaseScheduleEntry(
				schedName, "21", "0", "-1"));
		backupSet.setLocalHost(true);
		backupSet.setSkipEmpty(false);
		backupSet.setErrorCount(1);
		backupSet.setWarningCount(0);
		backupSet.setDefaultFlag(false);
		backupSet.setAutoSchedule(true);
		backupSet.setRecursive(true);
		backupSet.setDateCode("I");
	}

	protected final Component getSettingsPanel()
	{
		// The panel is built once, from backupSet as it is on the first call, and that same
		// instance is returned afterwards; initNewBackupSet therefore has to run before this.
		if (settingsPanel == null)
		{
			settingsPanel = new DialogLauncherPanel(backupSet);
		}
		return settingsPanel;
	}

	protected final Component getSchedulePanel()
	{
		if (schedulePanel == null)
		{
			schedulePanel = new DestinationPanel(backupSet);
		}
		return schedulePanel;
	}
}
