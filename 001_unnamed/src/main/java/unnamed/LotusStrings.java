/*
 * Shows a read-only summary of one backup set: its name, its translated type and three account
 * rows, with a Properties button that opens a dialog on the same set and a checkbox whose state is
 * written straight back through setLocalHost. Construction runs in a fixed order: the private
 * constructor builds the component tree, then sets fonts, disables the account rows outside debug
 * mode and registers a refresh listener. Only after that does the public constructor store the set
 * and copy its values into the labels.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class LotusStrings extends JPanel
{
  protected BackupSet settings = null;
  /**
   * Titled borders are not components, so their title fonts are set separately in
   * applyFontsAndListeners.
   */
  protected TitledBorder nraBorder = new TitledBorder(
    BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
    UIRes.instance.getString("NRA")
  );  

  protected TitledBorder settingsBorder = new TitledBorder(
      BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
      UIRes.instance.getString("C_BSET")
  );  

  BorderLayout rootLayout = new BorderLayout();
  JPanel northPanel = new JPanel();
  BorderLayout northLayout = new BorderLayout();
  JPanel westPanel = new JPanel();
  BorderLayout westLayout = new BorderLayout();
  JPanel centerPanel = new JPanel();
  JCheckBox runScheduleCheck = new JCheckBox();
  JLabel messageLabel = new JLabel();
  JPanel fieldPanel = new JPanel();
  BorderLayout fieldLayout = new BorderLayout();
  JPanel valuesPanel = new JPanel();
  JPanel labelsPanel = new JPanel();
  BorderLayout labelsLayout = new BorderLayout();
  GridLayout labelsGrid = new GridLayout();
  GridLayout valuesGrid = new GridLayout();
  JLabel nameLabel = new JLabel();
  JLabel typeLabel = new JLabel();
  JLabel nameValue = new JLabel();
  JLabel typeValue = new JLabel();
  JPanel southPanel = new JPanel();
  BorderLayout southLayout = new BorderLayout();
  JPanel buttonPanel = new JPanel();
  FlowLayout buttonFlow = new FlowLayout();
  JButton propertiesButton = new JButton();
  JPanel authPanel = new JPanel();
  BorderLayout authLayout = new BorderLayout();
  JPanel authValuesPanel = new JPanel();
  JPanel authLabelsPanel = new JPanel();
  GridLayout authValuesGrid = new GridLayout();
  GridLayout authLabelsGrid = new GridLayout();
  JLabel domainValue = new JLabel();
  JLabel passwordValue = new JLabel();
  JLabel usernameValue = new JLabel();
  JLabel domainLabel = new JLabel();
  JLabel passwordLabel = new JLabel();
  JLabel usernameLabel = new JLabel();

  /**
   * Any exception while building is printed and swallowed, so the panel can come up partly built;
   * the public constructor still goes on to loadSettings.
   */
  private LotusStrings()
  {
    try
    {
      buildLayout();
      applyFontsAndListeners();
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }
  }

  public LotusStrings(BackupSet backupset)
  {
    this();
    // settings must be stored before loadSettings, which returns at once while it is null.
    settings = backupset;
    loadSettings();
  }

  private void buildLayout()
  {
    setLayout(rootLayout);
    northPanel.setLayout(northLayout);
    // The inner empty border leaves the top inset at 0 so content sits just under the title, and
    // pads the other three sides by 5 pixels.
    westPanel.setBorder(BorderFactory.createCompoundBorder(settingsBorder, BorderFactory.createEmptyBorder(0, 5, 5, 5)));
    westPanel.setLayout(westLayout);
    runScheduleCheck.setText(UIRes.instance.getString("BSET_RUNSCHEDULE"));
    // Item events from the checkbox go to an ItemDelegate bound to this panel.
    runScheduleCheck.addItemListener(new ItemDelegate(this));
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    centerPanel.setLayout(fieldLayout);
    fieldPanel.setLayout(labelsLayout);
    labelsPanel.setLayout(labelsGrid);
    valuesPanel.setLayout(valuesGrid);
    nameLabel.setText(UIRes.instance.getString("F_NAME"));
    typeLabel.setText(UIRes.instance.getString("F_TYPE"));
    nameValue.setText("");
    // Rows 0 with one column lets GridLayout add a row for each component, so every label and
    // value gets its own line.
    labelsGrid.setColumns(1);
    labelsGrid.setRows(0);
    valuesGrid.setColumns(1);
    valuesGrid.setRows(0);
    labelsLayout.setHgap(5);
    southPanel.setLayout(southLayout);
    buttonPanel.setLayout(buttonFlow);
    // Puts the Properties button on the right.
    buttonFlow.setAlignment(FlowLayout.RIGHT);
    buttonFlow.setHgap(2);
    buttonFlow.setVgap(0);
    propertiesButton.setText(UIRes.instance.getString("B_PROPERTIES"));
    propertiesButton.addActionListener(new ActionForwarder3(this));
    westLayout.setVgap(5);
    authPanel.setBorder(BorderFactory.createCompoundBorder(nraBorder, BorderFactory.createEmptyBorder(0, 5, 5, 5)));
    authPanel.setLayout(authLayout);
    fieldLayout.setVgap(5);
    authValuesPanel.setLayout(authValuesGrid);
    authValuesGrid.setColumns(1);
    authValuesGrid.setRows(0);
    authLabelsPanel.setLayout(authLabelsGrid);
    authLabelsGrid.setColumns(1);
    authLabelsGrid.setRows(0);
    domainValue.setText("");
    passwordValue.setText("");
    usernameValue.setText("");
    domainLabel.setText(UIRes.instance.format("P_COLON", UIRes.instance.getString("NRA_DOMAIN")));
    passwordLabel.setText(UIRes.instance.format("P_COLON", UIRes.instance.getString("NRA_PASSWORD")));
    usernameLabel.setText(UIRes.instance.format("P_COLON", UIRes.instance.getString("NRA_USERNAME")));
    authLayout.setHgap(5);
    fieldPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
    // Constraint strings such as "North" are the values of BorderLayout.NORTH and its siblings; in
    // the north area the summary keeps its preferred height.
    add(northPanel, "North");
    northPanel.add(westPanel, "West");
    fieldPanel.add(valuesPanel, "Center");
    valuesPanel.add(nameValue);
    valuesPanel.add(typeValue);
    fieldPanel.add(labelsPanel, "West");
    // Labels go in the same order as their values, name then type, so each label row lines up with
    // its value row.
    labelsPanel.add(nameLabel);
    labelsPanel.add(typeLabel);
    westPanel.add(centerPanel, "Center");
    westPanel.add(southPanel, "South");
    southPanel.add(messageLabel, "Center");
    southPanel.add(buttonPanel, "North");
    buttonPanel.add(propertiesButton);
    southPanel.add(runScheduleCheck, "South");
    centerPanel.add(fieldPanel, "North");
    centerPanel.add(authPanel, "Center");
    authPanel.add(authValuesPanel, "Center");
    authValuesPanel.add(domainValue);
    authValuesPanel.add(usernameValue);
    authValuesPanel.add(passwordValue);
    authPanel.add(authLabelsPanel, "West");
    // Domain, username, password is the same order as in authValuesPanel; changing one order
    // without the other pairs labels with the wrong values.
    authLabelsPanel.add(domainLabel);
    authLabelsPanel.add(usernameLabel);
    authLabelsPanel.add(passwordLabel);
  }

  private void applyFontsAndListeners()
  {
    // A preferred size of 300 by 1 pixels asks for width without asking for height.
    messageLabel.setPreferredSize(new Dimension(300, 1));
    UiHelper.applyFonts(this);
    nraBorder.setTitleFont(LookAndFeelSetup.defaultFont);
    settingsBorder.setTitleFont(LookAndFeelSetup.defaultFont);
    // Outside debug mode the account rows are greyed and disabled, though loadSettings still fills
    // their values.
    if(!AppContext.DEBUG)
    {
      nraBorder.setTitleColor(UIManager.getColor("Label.disabledForeground"));
      domainLabel.setEnabled(false);
      domainValue.setEnabled(false);
      usernameLabel.setEnabled(false);
      usernameValue.setEnabled(false);
      passwordLabel.setEnabled(false);
      passwordValue.setEnabled(false);
    }
    // Every instance registers a new refresh listener with the shared BackupManager.actionState.
    BackupManager.actionState.addListener(new LotusStringsRefreshListener(this));
  }

  /**
   * Matching is exact and case-sensitive: "MySQL" gives the MYSQL_BACKUP text, while "mysql", null
   * or any unlisted type falls to the same FILE_BACKUP text as "FILE".
   */
  public static final String translateBackupType(String s)
  {
    if("FILE".equals(s))
    {
      return UIRes.instance.getString("FILE_BACKUP");
    }
    if("System State".equals(s))
    {
      return UIRes.instance.getString("SYSTATE_BACKUP");
    }
    if("Lotus Domino".equals(s))
    {
      return UIRes.instance.getString("LOTUS_DOMINO_BACKUP");
    }
    if("Lotus Notes".equals(s))
    {
      return UIRes.instance.getString("LOTUS_NOTES_BACKUP");
    }
    if("Microsoft Exchange Server".equals(s))
    {
      return UIRes.instance.getString("MSEX_BACKUP");
    }
    if("Microsoft Exchange Mail".equals(s))
    {
      return UIRes.instance.getString("MSEXMAIL_BACKUP");
    }
    if("Microsoft Exchange Mail (MAPI)".equals(s))
    {
      return UIRes.instance.getString("MSEXMAPIMAIL_BACKUP");
    }
    if("Microsoft SQL Server".equals(s))
    {
      return UIRes.instance.getString("MSSQL_BACKUP");
    }
    if("MySQL".equals(s))
    {
      return UIRes.instance.getString("MYSQL_BACKUP");
    }
    if("Oracle Database Server".equals(s))
    {
      return UIRes.instance.getString("ORACLE_BACKUP");
    }
    else
    {
      return UIRes.instance.getString("FILE_BACKUP");
    }
  }

  public static final String getBackupTypeName(BackupSet backupset)
  {
    // A missing set yields an empty string rather than the file-backup text translateBackupType
    // gives for a null type.
    if(backupset == null)
    {
      return "";
    }
    else
    {
      return translateBackupType(backupset.getApplicationType());
    }
  }

  private final void loadSettings()
  {
    // With no set the labels keep what buildLayout gave them.
    if(settings == null)
    {
      return;
    }
    else
    {
      nameValue.setText(settings.getName());
      typeValue.setText(getBackupTypeName(settings));
      // The three account rows show getSqlInstance, getSqlDatabase and a mask decided by
      // getSqlUser.
      domainValue.setText(settings.getSqlInstance());
      usernameValue.setText(settings.getSqlDatabase());
      String s = settings.getSqlUser();
      // the password itself is never shown, only whether one is set
      if(s == null || "".equals(s))
      {
        passwordValue.setText("");
      }
      else
      {
        // Any non-empty value shows the same six asterisks, so the mask's length tells nothing
        // about the value.
        passwordValue.setText("******");
      }
      // setSelected fires an item event when the state changes, so loading a set whose flag
      // differs from the checkbox's current state runs the checkbox's item listener.
      runScheduleCheck.setSelected(settings.isLocalHost());
      return;
    }
  }

  /**
   * Re-reads the same settings object into the labels without fetching a new one; subclasses may
   * override it.
   */
  protected void reloadSettings()
  {
    loadSettings();
  }

  public final void onRunScheduleChanged(ItemEvent itemevent)
  {
    boolean flag = false;
    // Any other state stores false.
    if(ItemEvent.SELECTED == itemevent.getStateChange())
    {
      flag = true;
    }
    // Writes into the shared set at once; this panel has no separate save or cancel step.
    settings.setLocalHost(flag);
  }

  public final void onPropertiesClicked(ActionEvent actionevent)
  {
    // A new dialog is built on every click, each editing the same settings object.
    PropertiesDialog propertiesdialog = new PropertiesDialog(settings);
    propertiesdialog.setVisible(true);
  }
}
