/*
 * Dialog for adding an Oracle database backup set. The constructor sets the title and the base
 * class's static information and error texts. prepareNewBackupSet fills a new BackupSet with
 * Oracle defaults, a unique name and two schedules. The panel factories then build the options,
 * summary and schedule panels, and the schedule panel is created once and reused.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;

import javax.swing.border.EmptyBorder;

public class OracleBsetAddDialog extends BackupSetDialogBase
{
  public OracleBsetAddDialog(Frame parentFrame)
  {
    super(parentFrame);

        setTitle(UIRes.U.pD("T_ADD", UIRes.U.pD("SPACE_F", UIRes.U.YP("C_NEW_ORACLEBSET"))));

    // These are static fields of BackupSetDialogBase, so the texts set here are shared by every
    // dialog built on that base class.
    BackupSetDialogBase.newBackupSetInfo = UIRes.U.pD("M_INF_NEW_BSET2", UIRes.U.YP("V_Tablespace"));

    BackupSetDialogBase.sourceErrorMessage = UIRes.U.pD("M_ERR_SOURCE", UIRes.U.YP("V_Tablespace"));
  }

  protected final void prepareNewBackupSet()
  {
    try
    {
      AppContext appContext = BrandResources.getSession();
      this.backupSet = new BackupSet(appContext);
    } catch (Exception e) {
      // If the session or BackupSet cannot be created, the method returns without touching the
      // defaults below, and backupSet keeps its previous value.
      return;
    }
    this.backupSet.setApplicationType("Oracle Database Server");
    this.backupSet.setUserName("system");
    this.backupSet.setPassword("");


    String path = "";
    if (AppConfig.windows) {
      path = "C:\\";
    }
    else if (AppConfig.netware) {
      path = "SYS:\\";
    } else {
      path = File.separator;
    }

    // This gives C:\Backup\OracleDB on Windows, SYS:\Backup\OracleDB on NetWare, and
    // /Backup/OracleDB with the platform separator elsewhere.
    String destDir = new StringBuffer().append(path).append("Backup").append(File.separator).append("OracleDB").toString();
    this.backupSet.setDestinationDir(destDir);
    this.backupSet.setEnabledFlag("N");
    this.backupSet.setBackupSetId(Long.toString(System.currentTimeMillis()));

    String namePrefix = new StringBuffer().append("Oracle").append(UIRes.U.YP("V_BSet")).append("-").toString();
    // Tries suffixes 1, 2, 3 and so on and takes the first name not in existingNames. For example,
    // if -1 and -2 are taken, the set becomes -3.
    for (int i = 1; ; i++) {
      String name = new StringBuffer().append(namePrefix).append(Integer.toString(i)).toString();
      if (!this.existingNames.contains(name)) {
        this.backupSet.setName(name);
        break;
      }
    }

    this.backupSet.setBackupOptions(new BackupOptions());
    // 131072 bytes is 128 KiB.
    this.backupSet.setBlockSize(131072L);
    this.backupSet.setDbUser("1521");

    ArrayList dirs = this.backupSet.getWeeklySchedules();

    String scheduleName = UIRes.U.pD("N_Schedule", UIRes.U.YP("T_Database"));
    DatabaseSchedule schedule = new DatabaseSchedule(Long.toString(System.currentTimeMillis()), scheduleName, false, false, false, false, false, true, false, "21", "0", "-1", "DATABASE");

    dirs.add(schedule);

    scheduleName = UIRes.U.pD("N_Schedule", UIRes.U.YP("T_ArchivedLog"));
    // Adding 1 to the clock keeps this schedule's id different from the first one's even when both
    // are built in the same millisecond.
    schedule = new DatabaseSchedule(Long.toString(System.currentTimeMillis() + 1L), scheduleName, false, true, true, true, true, false, false, "21", "0", "-1", "LOG");

    dirs.add(schedule);

    this.backupSet.setLocalHost(true);
    this.backupSet.setSkipEmpty(false);
    this.backupSet.setErrorCount(1);
    this.backupSet.setWarningCount(0);
    this.backupSet.setAvailable(false);
    this.backupSet.setAutoSchedule(true);
    this.backupSet.setRecursive(true);
    this.backupSet.setDateCode("I");
  }

  protected final Component createOptionsPanel()
  {
    this.optionsPanel = new SouthPanelContainer(this.backupSet);
    this.optionsPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
    this.optionsPanel.setOptionsVisible(false);

    return this.optionsPanel;
  }

  protected final Component createSummaryPanel()
  {
    DestinationPanel summaryPanel = new DestinationPanel(this.backupSet);

    return summaryPanel;
  }

  protected final Component createSchedulePanel()
  {
    // Built on first request and then returned unchanged, so repeated calls share one panel and
    // its edits.
    if (this.schedulePanel == null) {
      this.schedulePanel = new ScheduleList(this.backupSet);
    }
    return this.schedulePanel;
  }
}
