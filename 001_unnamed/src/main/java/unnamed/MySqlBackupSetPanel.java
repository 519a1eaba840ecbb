/*
 * Wizard dialog for adding a MySQL backup set. The constructor sets localised title and messages,
 * createDefaultBackupSet fills a new set with defaults, and the create methods build the pages.
 * Each page receives this.backupSet, so the set has to exist before the page builders run.
 */
package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;
import com.ixdaria.obm.ui.UIRes;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;

import javax.swing.border.EmptyBorder;

public class MySqlBackupSetPanel
  extends BackupSetDialogBase
{
  // The set's summary, as its Settings node shows it, on the first page.
  protected BackupSetSettingsPanel settingsPanel;

  public MySqlBackupSetPanel(Frame frame)
  {
    super(frame);
    this.setTitle(UIRes.INSTANCE.format("T_ADD", UIRes.INSTANCE.format("NOUN_BSET",
                                                      UIRes.INSTANCE.format("SPACE_FNB",
        "MySQL"))));
    this.newBackupSetMessage = UIRes.INSTANCE.format("M_INF_NEW_BSET2",
                             UIRes.INSTANCE.getString(
        "NOUN_MYSQL_DBS"));
    this.sourceErrorMessage = UIRes.INSTANCE.format("M_ERR_SOURCE",
                             UIRes.INSTANCE.getString(
        "NOUN_MYSQL_DBS"));
  }

  protected final void createDefaultBackupSet()
  {
    try
    {
      // If the session or the set cannot be created, the method returns early, leaving backupSet
      // as it was and none of the defaults below applied.
      AppContext appContext = BrandResources.getSession();
      this.backupSet = new BackupSet(appContext);
    }
    catch (Exception e)
    {
      return;
    }

    this.backupSet.setBackupSetId(Long.toString(System.currentTimeMillis()));
    String strNew = "MySQL" + UIRes.INSTANCE.getString("V_BSet") + "-";
    // Picks the lowest free numeric suffix: if the names ending in -1 and -2 are taken, the loop
    // stops at i = 3.
    int i;
    for (i = 1; this.backupSetNames.contains(strNew + Integer.toString(i)); i++)
      {
        ;
      }
    this.backupSet.setName(strNew + Integer.toString(i));

    this.backupSet.setApplicationType("MySQL");
    this.backupSet.setBackupOptions(new BackupOptions());
    this.backupSet.setBlockSize(131072L);
    this.backupSet.setEnabledFlag("N");
    this.backupSet.setUserName("root");
    this.backupSet.setPassword("");
    this.backupSet.setHostAddress("localhost");
    this.backupSet.setDbUser("3306");
    String dest;
    // The destination root depends on the platform, giving C:\Backup\MySQL on Windows,
    // SYS:\Backup\MySQL on NetWare and /Backup/MySQL on Unix-like systems.
    if (AppConfig.isWindows)
    {
      dest = "C:\\";
    }
    else if (AppConfig.isNetWare)
    {
      dest = "SYS:\\";
    }
    else
    {
      dest = File.separator;
    }
    dest = dest + "Backup" + File.separator + "MySQL";
    this.backupSet.setDestinationDir(dest);

    try
    {
      // Tries to locate the MySQL install folder and keeps it only if its bin folder holds
      // mysqldump (mysqldump.exe on Windows), e.g. C:\mysql\ is checked as C:\mysql\bin. Any
      // failure is ignored, and the folder then stays unset.
      String mysqlDir = new JournalWriter("", "root", "", dest,
          System.currentTimeMillis(), this.backupSet,
          new BackupSetEvent()).getInstallDir();
      if ( (mysqlDir != null) && (! ("").equals(mysqlDir)))
      {
        mysqlDir = StringUtil.removeTrailing(mysqlDir, File.separator) +
            File.separator + "bin";
        String binFile = "mysqldump";
        if (AppConfig.isWindows)
        {
          binFile = binFile + ".exe";
        }
        if ( (new File(mysqlDir, binFile)).exists())
        {
          this.backupSet.setDomainName(mysqlDir);
        }
      }
    }
    catch (Exception ex)
    {}

    ArrayList backupDirList = this.backupSet.getWeeklySchedules();
    String name = UIRes.INSTANCE.getString("V_Schedule");
    // Adds a single database schedule, named by the V_Schedule resource.
    backupDirList.add(new DatabaseSchedule(name, false, false, false,
                                           false, false, true, false, "21", "0",
                                           "-1", "DATABASE"));

    this.backupSet.setLocalHost(true);
    this.backupSet.setSkipEmpty(false);
    this.backupSet.setErrorCount(1);
    this.backupSet.setWarningCount(0);
    this.backupSet.setNotifyEnabled(false);
    this.backupSet.setAutoSchedule(true);
    this.backupSet.setRecursive(true);
    this.backupSet.setDateCode("I");
  }

  protected final Component createSettingsPanel()
  {
    // The summary page is read-only and borderless; it is rebuilt on every call, replacing
    // settingsPanel.
    this.settingsPanel = new BackupSetSettingsPanel(this.backupSet);
    this.settingsPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
    this.settingsPanel.setEditMode(false);
    return this.settingsPanel;
  }

  protected final Component createSourcePanel()
  {
    return new DestinationPanel(this.backupSet);
  }

  protected final Component createLogPanel()
  {
    // Created once and reused, so repeated calls return the same schedule list page.
    if (this.logPanel == null)
    {
      this.logPanel = new ScheduleList(this.backupSet);
    }
    return this.logPanel;
  }
}
