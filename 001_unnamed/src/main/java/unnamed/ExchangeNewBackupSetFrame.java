/*
 * Prepares a new Microsoft Exchange backup set for the add dialog. createBackupSet fills a fresh
 * BackupSet with fixed defaults, a unique generated name and two weekly schedules, one for
 * DATABASE and one for LOG. The two panel getters then lazily build the authentication and
 * destination panels over that set.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;

/**
 * Dialog that prepares a new Microsoft Exchange backup set.
 */
public class ExchangeNewBackupSetFrame extends BackupSetDialogBase
{
    public ExchangeNewBackupSetFrame(Frame parent)
    {
        super(parent);
        setTitle(UIRes.INSTANCE.formatMessage("T_ADD", UIRes.INSTANCE.formatMessage("SPACE_F", UIRes.INSTANCE.getMessage("C_NEW_EXCHANGEBSET"))));
        // These are static fields of BackupSetDialogBase, so the messages set here are shared by
        // every dialog that reads them.
        BackupSetDialogBase.infoMessage = UIRes.INSTANCE.formatMessage("M_INF_NEW_BSET2", UIRes.INSTANCE.getMessage("V_DATABASE"));
        BackupSetDialogBase.sourceErrorMessage = UIRes.INSTANCE.formatMessage("M_ERR_SOURCE", UIRes.INSTANCE.getMessage("V_DATABASE"));
    }

    protected final void createBackupSet()
    {
        try
        {
            BackupSet bset = new BackupSet(BrandResources.getSession());
            backupSet = bset;
        }
        catch (Exception e)
        {
            // If constructing the set throws, no defaults are applied and backupSet keeps whatever
            // it held before.
            return;
        }

        backupSet.setApplicationType( "Microsoft Exchange Server" );
        backupSet.setDestinationDir("C:\\Backup\\MSExchange");
        backupSet.setEnabledFlag("N");
        backupSet.setBackupSetId(Long.toString(System.currentTimeMillis()));
        String name = "MSExchange" + UIRes.INSTANCE.getMessage("V_BSet") + "-";
        int count = 1;
        // Takes the first free numeric suffix: with -1 and -2 already taken, count stops at 3.
        while(existingNames.contains(name + Integer.toString(count)))
        {
            count++;
        }
        name = name + Integer.toString(count);
        backupSet.setName(name);
        backupSet.setBackupOptions(new BackupOptions());
        backupSet.setBlockSize(131072L);
        ArrayList scheduleList = backupSet.getWeeklySchedules();
        String scheduleName = UIRes.INSTANCE.formatMessage("N_Schedule", UIRes.INSTANCE.getMessage("V_DATABASE"));
        // The DATABASE and LOG schedules are both added to the list returned by getWeeklySchedules,
        // so that list holds schedules here and not directories.
        scheduleList.add(new DatabaseSchedule(Long.toString(System.currentTimeMillis()),
            scheduleName, false, false, false, false, false, true, false, "21", "0", "-1", "DATABASE"));

        scheduleName = UIRes.INSTANCE.formatMessage("N_Schedule", UIRes.INSTANCE.getMessage("TYPE_BACKUP_MSEXCHANGE_INCREMENTAL"));
        // Adding one millisecond keeps this schedule's id different from the DATABASE schedule
        // created just before.
        scheduleList.add(new DatabaseSchedule(Long.toString(System.currentTimeMillis()+1),
            scheduleName, false, true, true, true, true, false, false, "21", "0", "-1", "LOG"));

        backupSet.setLocalHost(true);
        backupSet.setSkipEmpty(false);
        backupSet.setErrorCount(1);
        backupSet.setWarningCount(0);
        backupSet.setCompress(false);
        backupSet.setAutoSchedule(true);
        backupSet.setRecursive(true);
        backupSet.setDateCode("I");
    }

    /**
     * Built once, on the first call, over the current backupSet, so createBackupSet must run
     * first; later calls return the same panel.
     */
    protected final Component getFullBackupPanel()
    {
        if (fullBackupPanel==null)
        {
            fullBackupPanel = new AuthSettingPanel(backupSet);
        }
        return fullBackupPanel;
    }

    protected final Component getIncrementalBackupPanel()
    {
        if (incrementalBackupPanel==null)
        {
            incrementalBackupPanel = new DestinationPanel(backupSet);
        }
        return incrementalBackupPanel;
    }

}
