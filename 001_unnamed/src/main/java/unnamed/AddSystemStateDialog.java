/*
 * Dialog that prepares a new system-state backup set with preset defaults and shows an
 * AuthSettingPanel for it. createBackupSet fills the inherited backupSet field, and
 * getCenterComponent hands that field to the panel on its first call, so the set must exist before
 * the panel is first requested.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;

public class AddSystemStateDialog extends BackupSetDialogBase
{
    public AddSystemStateDialog(Frame frame)
    {
        super(frame);
        setTitle(UIRes.INSTANCE.formatMessage("T_ADD",
            UIRes.INSTANCE.formatMessage("SPACE_F", UIRes.INSTANCE.getMessage("BSET_SYS_STATE"))));
        lastPath = "";
        lastDescription = "";
    }

    protected final void createBackupSet()
    {
        // If the session or the BackupSet cannot be created, the method returns silently and none
        // of the defaults below are applied.
        try
        {
            AppContext context = BrandResources.getSession();
            backupSet = new BackupSet(context);
        }
        catch (Exception _ex)
        {
            return;
        }

        backupSet.setApplicationType("System State");
        backupSet.setDestinationDir("C:\\Backup\\SystemState");
        backupSet.setEnabledFlag("N");
        backupSet.setAutoRetry(false);
        // The id is the current time in milliseconds, written as a decimal string.
        backupSet.setBackupSetId(System.currentTimeMillis() + "");

        String backupSetName_DEFAULT = UIRes.INSTANCE.getMessage("SYSSTATE") + UIRes.INSTANCE.getMessage("V_BSet") + "-";
        // Picks the smallest suffix from 1 upward that is not already in existingNames: with names
        // ending -1 and -2 taken it yields -3, and with only -2 taken it yields -1.
        int number_backup_name = 1;
        while (existingNames.contains(backupSetName_DEFAULT + Integer.toString(number_backup_name)))
            number_backup_name++;
        backupSet.setName(backupSetName_DEFAULT + Integer.toString(number_backup_name));

        backupSet.setBackupOptions(new BackupOptions());
        backupSet.setBlockSize(0x20000L);

        ArrayList schedules = backupSet.getWeeklySchedules();
        String scheduleName = UIRes.INSTANCE.getMessage("V_Schedule") + "-" + 1;
        // Adds one default schedule named with suffix 1 to the list returned by getWeeklySchedules.
        schedules.add(new DatabaseSchedule(scheduleName, false, false, false, false, false, true, false, "21", "0", "-1"));

        backupSet.setLocalHost(true);
        backupSet.setSkipEmpty(false);
        backupSet.setErrorCount(1);
        backupSet.setWarningCount(0);
        backupSet.setEnd(false);
        backupSet.setAutoSchedule(true);
        backupSet.setAutoStart(true);
        backupSet.setRecursive(true);
        backupSet.setDateCode("I");
    }

    protected final Component getCenterComponent()
    {
        if (panel == null)
            panel = new AuthSettingPanel(backupSet);
        return panel;
    }
}
