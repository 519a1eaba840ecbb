package unnamed;

import com.ixdaria.afc.lotus.LotusBackupManager;
import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.afc.lotus.LotusExpt$InvalidVM;
import com.ixdaria.afc.lotus.LotusExpt$ResetEnv;
import com.ixdaria.obm.ui.UIRes;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;

import javax.swing.border.EmptyBorder;

/**
 * Wizard dialog that builds a Lotus backup set with defaults, connects its data source when the
 * destination panel is first shown, and adds default schedules.
 */
public class NewLotusBackupSetDialog extends BackupSetDialogBase
{
    /**
	 * Creates a dialog for creating a new Lotus backup set.
	 */
    public NewLotusBackupSetDialog(Frame parent)
    {
        super(parent);

        setTitle(UIRes.U.formatMessage("T_ADD", UIRes.U.formatMessage("SPACE_F", UIRes.U.getMessage("C_NEW_LOTUSBSET"))));
        newSetInfoMessage = UIRes.U.formatMessage("M_INF_NEW_BSET2", UIRes.U.getMessage("V_FileOrAndDir"));
        sourceErrorMessage = UIRes.U.formatMessage("M_ERR_SOURCE", UIRes.U.getMessage("V_FileOrAndDir"));
    }

    /**
     * Creates a backup set object.
     */
    protected final void createBackupSet()
    {
        // If the session or the BackupSet cannot be created, backupSet stays as it was and the
        // method returns without applying any defaults.
        try
        {
            AppContext ctx = BrandResources.getSession();
            backupSet = new BackupSet(ctx);
        }
        catch (Exception e)
        {
            return;
        }

        backupSet.setApplicationType("Lotus Domino");

        if (BrandResources.getSession().isWindows)
        {
            backupSet.setDestinationDir("C:\\Backup\\Lotus");
        }
        else
        {
            backupSet.setDestinationDir("/var/backup/Lotus");
        }

        backupSet.setEnabledFlag("N");

        // The id is the creation time in milliseconds, so two sets created in the same millisecond
        // would get the same id.
        String id = java.lang.Long.toString(System.currentTimeMillis());
        backupSet.setBackupSetId(id);

        // format default name of the backup set
        int count = 1;

        String backupSetName = new StringBuffer().append("Lotus").append(UIRes.U.getMessage("V_BSet")).append("-").toString();
        // Picks the lowest number not already used, e.g. with names ending "-1" and "-2" already
        // taken, count ends at 3.
        while(existingNames.contains(new StringBuffer().append(backupSetName).append(Integer.toString(count)).toString()))
        {
            count++;
        }
        backupSetName = backupSetName + Integer.toString(count);
        backupSet.setName(backupSetName);

        // Backup Options
        BackupOptions backupOptions = new BackupOptions();
        backupSet.setBackupOptions(backupOptions);

        backupSet.setBlockSize(131072L);
        backupSet.setDbUser("1521");

        backupSet.setSkipEmpty(false);
        backupSet.setErrorCount(1);
        backupSet.setWarningCount(0);
        backupSet.setEndFlag(false);

        // Handle auto Schedule
        boolean autoSchedule = true;
        backupSet.setAutoSchedule(autoSchedule);

        try
        {
            String iniPath = LotusBackupManager.getDominoDefaultNotesIniPath();

            // The default notes.ini path is stored in the domain name field and is read back as
            // the ini path by connectAndAddSchedules.
            backupSet.setDomainName(iniPath);
        }
        catch (LotusExpt$ResetEnv e)
        {
            // A ResetEnv only shows a notice; the set is kept and the remaining defaults are still
            // applied.
            MessageDialog md = new MessageDialog(this, UIRes.U.getMessage("LOTUS_SETTINGS_UPDATED_MSG"), 1);
            md.setVisible(true);
        }
        catch (LotusExpt$InvalidVM e)
        {
            MessageDialog md = new MessageDialog(this, e.getMessage(), 1);
            md.setVisible(true);

            // An InvalidVM clears backupSet so that callers can tell creation failed.
            this.backupSet = null;
            return;
        }
        catch (Exception e)
        {
            // do nothing
        }

        backupSet.setRecursive(true);
        backupSet.setDateCode("I");
    }


    /**
     * Connects the data source and adds the default schedules, running at 21:00.
     */
    protected final boolean connectAndAddSchedules()
    {
        // The application type decides whether a Domino or a Notes manager is used and which
        // default schedules are added.
        String appType = backupSet.getApplicationType();

        /*
         *   ****************** DATA SOURCE SECTION ****************************
         */
        try
        {
            LotusBackupManager mgr = null;

            String IniPath = backupSet.getDomainName();
            File baseDir = BrandResources.getSession().getBaseDir();

            if ("Lotus Domino".equals(appType))
                mgr = LotusBackupManager.getDominoManager(IniPath, baseDir.getCanonicalPath());
            else
                mgr = LotusBackupManager.getNotesManager(IniPath, baseDir.getCanonicalPath());

            // Clearing first means repeated calls leave only the current data directory selected.
            backupSet.clearSelections();

            backupSet.updateSelection(mgr.getDataDir());
        }
        catch (LotusExpt$ResetEnv e)
        {
            MessageDialog md = new MessageDialog(this, UIRes.U.getMessage("LOTUS_SETTINGS_UPDATED_MSG"), 1);
            md.setVisible(true);
            // Returning false keeps dataSourceReady false, so the next visit to the destination
            // panel tries the connection again.
            return false;
        }
        catch (Exception e)
        {
            return false;
        }


        /* ************ START: Default schedules ****************** */

        if ("Lotus Domino".equals(appType))
        {
            ArrayList scheduleSelectionArray = backupSet.getWeeklySchedules();

            // Handle Domino scheduling - default database and log schedules
            // format schedule name

            String title = UIRes.U.formatMessage("N_Schedule", UIRes.U.getMessage("V_DATABASE"));
            String logName = "DATABASE";

            // Runs at 21:00; the id comes from the current time, like the backup set id.
            DatabaseSchedule ds = new DatabaseSchedule(java.lang.Long.toString(System.currentTimeMillis()), title, false, false, false, false, false, true, false, "21", "0", "-1", logName);
            scheduleSelectionArray.add(ds);

            // put on the default log schedule
            title = UIRes.U.formatMessage("N_Schedule", UIRes.U.getMessage("V_BACKUP_TL"));
            logName = "LOG";

            // +1 keeps the id different from the first schedule's
            ds = new DatabaseSchedule(java.lang.Long.toString(System.currentTimeMillis()+1L), title, false, true, true, true, true, false, false, "21", "0", "-1", logName);
            scheduleSelectionArray.add(ds);

            // End Handle Domino scheduling
        }
        else
        {
            // Handle Notes scheduling - default schedule for databases
            ArrayList scheduleSelectionArray = backupSet.getDailySchedules();

            // format schedule name
            String title = UIRes.U.formatMessage("N_Schedule", UIRes.U.getMessage("V_DATABASE"));

            // Notes gets a single database schedule, added to the selected files rather than the
            // selected dirs.
            DatabaseScheduleEntry se = new DatabaseScheduleEntry(title, "21", "0", "-1", "DATABASE");
            scheduleSelectionArray.add(se);
        }


        backupSet.setLocalHost(true);

        /* ************ END: Default schedules ****************** */

        return true;
    }


    /**
     * Get the panel for Source Settings. It is rebuilt once after the data source
     * has been connected.
     */
    protected final Component getSettingsPanel()
    {
        // The first panel is built and loaded before the data source is connected.
        if (firstVisit)
        {
            firstVisit = false;

            settingsPanel = new SettingsPanel(backupSet);
            ((SettingsPanel)settingsPanel).initDefaults();
        }


        // Rebuilt once, without load(), after connection so it reflects the updated selections.
        if (dataSourceReady && firstSettingsPanel)
        {
            firstSettingsPanel = false;
            settingsPanel = new SettingsPanel(backupSet);
        }

        // format the panel
        settingsPanel.setBorder(new EmptyBorder(0, 0, 0, 0));

        // format settingsPanel for read and write
        settingsPanel.setReadOnly(false);

        return settingsPanel;
    }

    /**
     * Get the panel for Destination. The data source is connected and the default
     * schedules are added on the first call.
     */
    protected final Component getDatabasePanel()
    {
        if (!dataSourceReady)
        {
            // On failure null is returned and dataSourceReady stays false, so the connection is
            // retried on the next call.
            if (!connectAndAddSchedules()) return null;
            dataSourceReady = true;
        }

        if (databasePanel == null)
            databasePanel = new DestinationPanel(backupSet);

        return databasePanel;
    }

    /**
     * Get the panel for Log, created on the first call.
     */
    protected final Component getLogPanel()
    {
        if (logPanel == null)
            logPanel = new BaseEditorPanelImpl(backupSet);
        return logPanel;
    }

    /**
     * Cleared before the connection, so the Domino schedules are added only once per successful
     * connection.
     */
    protected boolean dataSourceReady = false;     // set once the data source has been connected and the default schedules added
    protected boolean firstSettingsPanel = true;
    protected DestinationPanel databasePanel = null;
}
