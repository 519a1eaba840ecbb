/*
 * Builds the confirmation dialog shown before a backup starts. In it the user chooses where to
 * back up and, under an expandable Option section, a full, differential or incremental run. The
 * constructor that takes a BackupSet adjusts the labels and the preselected radios from the set's
 * transfer settings and schedule name, then collapses the options. Button clicks reach
 * handleAction, and the advanced radio's item changes reach handleItemChange, through listener
 * objects built with this dialog. The choices are copied into deltaType and backupType only when
 * OK is pressed, after which BaseDialog2.onOk runs.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class BackupConfirmDialog extends BaseDialog2 implements OptionHandler {
  public static final String offsiteBackupTitle = UIRes.U.YP("T_OffsiteBackup");
  public static final String localDiskLabelText =
          UIRes.U.YP("LOCAL_HARD_DISK") + " (" + UIRes.U.YP("T_LCOPY") + ")";
  public static final String localBackupTitle = UIRes.U.YP("T_LocalBackup");
  /**
   * Stays 0 until OK is pressed; then it is 1 for the plain destination or 2 for the advanced one.
   */
  protected int deltaType = 0;
  /**
   * Empty until OK is pressed; then it is "F", "D" or "I".
   */
  protected String backupType = "";
  protected TitledBorder backupToBorder =
          new TitledBorder(BorderFactory.createEtchedBorder(
                  Color.white, new Color(148, 145, 140)),
                  UIRes.U.pD("T_BackupTo", ""));
  protected TitledBorder deltaTypeBorder =
          new TitledBorder(BorderFactory.createEtchedBorder(
                  Color.white, new Color(148, 145, 140)),
                  UIRes.U.YP("DELTA_TYPE") + " (" + UIRes.U.YP("OFFSITE_BACKUP") + ")");
  BorderLayout contentLayout = new BorderLayout();
  JPanel buttonPanel = new JPanel();
  FlowLayout buttonLayout = new FlowLayout();
  JButton optionButton = new JButton();
  JButton cancelButton = new JButton();
  JButton okButton = new JButton();
  JPanel topPanel = new JPanel();
  BorderLayout topLayout = new BorderLayout();
  JPanel locationPanel = new JPanel();
  JRadioButton plainRadio = new JRadioButton();
  JRadioButton advancedRadio = new JRadioButton();
  JPanel deltaPanel = new JPanel();
  GridLayout deltaLayout = new GridLayout();
  JRadioButton incrementalRadio = new JRadioButton(UIRes.U.YP("INCREMENTAL"));
  JRadioButton differentialRadio = new JRadioButton(UIRes.U.YP("DIFFERENTIAL"));
  JRadioButton fullRadio = new JRadioButton(UIRes.U.YP("FULL"));
  JLabel messageLabel = new JLabel();
  /**
   * Holds the two destination radios (plain and advanced), while backupTypeGroup holds full,
   * differential and incremental, so each set allows one selection.
   */
  ButtonGroup deltaTypeGroup = new ButtonGroup();
  ButtonGroup backupTypeGroup = new ButtonGroup();
  GridBagLayout gridLayout = new GridBagLayout();
  JLabel localCopyLabel = new JLabel("& " + localDiskLabelText);
  JLabel offsiteTitleLabel = new JLabel(offsiteBackupTitle);
  JLabel localTitleLabel = new JLabel(localBackupTitle);

  /**
   * Builds the widgets with no owner and no backup set, so the option button keeps its "<<" text
   * and the delta panel stays visible.
   */
  public BackupConfirmDialog() {
    initialize();
  }

  public BackupConfirmDialog(Frame owner, BackupSet backupSet) {
    super(owner);
    initialize();
    messageLabel.setText(UIRes.U.pD("M_INF_CONFIRM_START", backupSet.getName()));
    BackupSetStatus settings = backupSet.getTransferSettings();
    // Without local copy, the "& local disk" line is hidden. With local-only transfer, the first
    // destination label is renamed to the local disk text and the extra line is hidden too.
    if (!settings.isLocalCopyAllowed()) {
      localCopyLabel.setVisible(false);
    } else if (settings.isLocalOnly()) {
      offsiteTitleLabel.setText(localDiskLabelText);
      localCopyLabel.setVisible(false);
    }
    // The type radios are preselected from the schedule name only for non-Exchange, recursive,
    // non-local-only sets; any other schedule name keeps full, which buildLayout selected.
    if (BackupSetUtil.isNonExchangeType(backupSet.getApplicationType()) &&
            backupSet.isRecursive() && !settings.isLocalOnly()) {
      String backupType = backupSet.getScheduleName();
      if ("F".equals(backupType)) {
        fullRadio.setSelected(true);
      } else if ("D".equals(backupType)) {
        differentialRadio.setSelected(true);
      } else if ("I".equals(backupType)) {
        incrementalRadio.setSelected(true);
      }
      setOptionsVisible(false);
    } else {
      // Hiding the option button means the delta panel can't be reopened, and handleItemChange
      // then ignores every event.
      optionButton.setVisible(false);
      setOptionsVisible(false);
    }
  }

  /**
   * Exceptions while building are printed and swallowed, which can leave the dialog incomplete.
   */
  private final void initialize() {
    try {
      buildLayout();
      initListeners();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private final void buildLayout() {
    getContentPane().setLayout(this.contentLayout);
    this.topLayout.setVgap(5);
    this.topPanel.setLayout(this.topLayout);
    this.locationPanel.setBorder(BorderFactory.createCompoundBorder(this.backupToBorder,
            BorderFactory.createEmptyBorder(0, 5, 5, 5)));
    this.locationPanel.setLayout(this.gridLayout);
    this.plainRadio.setBorder(BorderFactory.createEmptyBorder());
    this.plainRadio.setSelected(true);
    // Only the advanced radio gets an item listener; its selection changes drive setTypeEnabled
    // through handleItemChange.
    this.advancedRadio.addItemListener(new PanelItemListener(this));
    this.advancedRadio.setBorder(BorderFactory.createEmptyBorder());
    this.fullRadio.setBorder(BorderFactory.createEmptyBorder());
    this.differentialRadio.setBorder(BorderFactory.createEmptyBorder());
    this.incrementalRadio.setBorder(BorderFactory.createEmptyBorder());
    this.topPanel.add(this.deltaPanel, "Center");
    this.deltaPanel.setBorder(BorderFactory.createCompoundBorder(this.deltaTypeBorder,
            BorderFactory.createEmptyBorder(0, 5, 5, 5)));
    this.deltaPanel.setLayout(this.deltaLayout);
    // Full stays the default type until the constructor or the user picks another.
    this.fullRadio.setSelected(true);
    this.deltaPanel.add(this.fullRadio);
    this.deltaPanel.add(this.differentialRadio);
    this.deltaPanel.add(this.incrementalRadio);
    this.topPanel.add(this.messageLabel, "South");
    this.topPanel.add(this.locationPanel, "North");
    this.buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
    this.buttonLayout.setVgap(0);
    this.messageLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    this.topPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    this.cancelButton.setText(UIRes.U.YP("B_CANCEL"));
    this.cancelButton.addActionListener(new ToolbarActionListener(this));
    this.okButton.setText(UIRes.U.YP("B_OK"));
    this.okButton.addActionListener(new ToolbarActionListener(this));
    this.setTitle(UIRes.U.YP("T_CONFIRM_START"));
    // The text ends with " <<" because the panel starts expanded; setOptionsVisible relies on
    // these last two characters.
    this.optionButton
            .setText(UIRes.U.YP("B_OPTION") + " <<");
    this.optionButton.addActionListener(new ToolbarActionListener(this));
    this.buttonPanel.setLayout(this.buttonLayout);
    this.deltaTypeGroup.add(this.advancedRadio);
    this.deltaTypeGroup.add(this.plainRadio);
    this.backupTypeGroup.add(this.fullRadio);
    this.backupTypeGroup.add(this.differentialRadio);
    this.backupTypeGroup.add(this.incrementalRadio);
    this.buttonPanel.add(this.okButton);
    this.buttonPanel.add(this.cancelButton);
    this.buttonPanel.add(this.optionButton);
    this.getContentPane().add(this.topPanel, "North");
    this.getContentPane().add(this.buttonPanel, "South");
    // Column 0 holds the plain radio (row 0) and the advanced radio (row 2). Column 1 holds the
    // offsite, local copy and local title labels in rows 0 to 2. Anchor 17 is
    // GridBagConstraints.WEST and 10 is CENTER.
    this.locationPanel.add(this.offsiteTitleLabel, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D,
            17, 0, new Insets(0, 0, 0, 0), 0, 0));
    this.locationPanel.add(this.localCopyLabel, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, 17,
            0, new Insets(0, 0, 0, 0), 0, 0));
    this.locationPanel.add(this.plainRadio, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0,
            new Insets(0, 0, 0, 4), 0, 0));
    this.locationPanel.add(this.advancedRadio, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 10, 0,
            new Insets(5, 0, 0, 4), 0, 0));
    this.locationPanel.add(this.localTitleLabel, new GridBagConstraints(1, 2, 1, 1, 1.0D, 0.0D, 17,
            0, new Insets(5, 0, 0, 0), 0, 0));
  }

  /**
   * Applies the default font, including to both titled borders, and attaches mouse listeners to
   * the three destination labels.
   */
  private final void initListeners() {
    UiHelper.setDefaultFont(this);
    this.backupToBorder.setTitleFont(LookAndFeelSetup.defaultFont);
    this.deltaTypeBorder.setTitleFont(LookAndFeelSetup.defaultFont);
    this.offsiteTitleLabel.addMouseListener(new OffsiteTitleMouseListener(this));
    this.localCopyLabel.addMouseListener(new LocalCopyMouseListener(this));
    this.localTitleLabel.addMouseListener(new LocalTitleMouseListener(this));
  }

  public final int getDeltaType() {
    return this.deltaType;
  }

  /**
   * Any state other than advanced selected maps to 1, so the plain radio need not be checked.
   */
  protected final void updateDeltaType() {
    if (this.advancedRadio.isSelected()) {
      this.deltaType = 2;
    } else {
      this.deltaType = 1;
    }
  }

  public final String getBackupType() {
    return this.backupType;
  }

  /**
   * Falls back to "I" when neither full nor differential is selected.
   */
  protected final void updateBackupType() {
    if (this.fullRadio.isSelected()) {
      this.backupType = "F";
    } else if (this.differentialRadio.isSelected()) {
      this.backupType = "D";
    } else {
      this.backupType = "I";
    }
  }

  public final void handleAction(ActionEvent event) {
    Object source = event.getSource();
    if (source == this.okButton) {
      this.onOk();
    } else if (source == this.cancelButton) {
      this.closeDialog();
    } else if (source == this.optionButton) {
      this.toggleOptions();
    }
  }

  /**
   * Reads the radios before delegating, so the getters already hold the new choices when the base
   * OK handling runs.
   */
  protected final void onOk() {
    this.updateDeltaType();
    this.updateBackupType();
    super.onOk();
  }

  /**
   * Hides the dialog without updating deltaType or backupType, so a cancelled dialog reports 0 and
   * "" unless OK ran before.
   */
  protected final void closeDialog() {
    this.setVisible(false);
  }

  protected final void toggleOptions() {
    // A trailing ">>" means the panel is collapsed, so the click expands it; otherwise the click
    // collapses it.
    if (this.optionButton.getText().endsWith(">>")) {
      this.setOptionsVisible(true);
    } else {
      this.setOptionsVisible(false);
    }
  }

  public final void setOptionsVisible(boolean visible) {
    String text = this.optionButton.getText();
    String base;
    // Replaces the last two characters, so "Option <<" with visible false becomes "Option >>".
    // Text shorter than two characters is left alone, but the panel is still shown or hidden.
    if (text.length() >= 2) {
      base = text.substring(0, text.length() - 2);
      if (visible) {
        base = base + "<<";
      } else {
        base = base + ">>";
      }
      this.optionButton.setText(base);
    }

    this.deltaPanel.setVisible(visible);
    // pack resizes the dialog to fit the panel that was just shown or hidden.
    this.pack();
    this.validate();
  }

  public final void setTypeEnabled(boolean enabled) {
    this.fullRadio.setEnabled(enabled);
    this.differentialRadio.setEnabled(enabled);
    this.incrementalRadio.setEnabled(enabled);
    if (enabled) {
      this.deltaTypeBorder.setTitleColor(UIManager.getColor("Label.foreground"));
    } else {
      this.deltaTypeBorder.setTitleColor(UIManager.getColor("Label.disabledForeground"));
    }

    // updateUI refreshes the panel so the new border title color is drawn.
    this.deltaPanel.updateUI();
  }

  public final void handleItemChange(ItemEvent event) {
    if (!this.optionButton.isVisible()) {
      return;
    }
    // State 1 is ItemEvent.SELECTED: choosing the advanced destination disables the type radios,
    // and leaving it enables them again.
    if (event.getStateChange() == 1) {
      this.setTypeEnabled(false);
    } else {
      this.setTypeEnabled(true);
    }
  }
}
