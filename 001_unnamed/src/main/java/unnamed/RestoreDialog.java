/*
 * Shows the restore dialog for one PathSet. The user restores to the original location or to a
 * chosen folder, may ask for file permissions to be restored, then starts, stops or closes.
 * bindJob builds and configures the widgets first, and only then fills in the backup set name and
 * hides options that don't apply to its application type. Clicks and radio changes come back to
 * handleAction and handleItemChange through listener objects built with this dialog.
 * setControlsEnabled switches between the idle state, where location, start and close can be used,
 * and the running state, where only stop can.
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
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class RestoreDialog extends JDialog implements OptionHandler {
  ButtonGroup locationGroup = new ButtonGroup();
  RestoreItemListener locationListener = new RestoreItemListener(this);
  LsEventForwarder actionListener = new LsEventForwarder(this);
  TitledBorder restoreToBorder =
          new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
                  UIRes.U.YP("RESTORE_TO"));
  /**
   * Stays null when no job was given; startRestore then does nothing.
   */
  PathSet restoreJob = null;
  /**
   * Starts null; closeDialog and stopRestore check it before each use.
   */
  ProgressCallback logger = null;
  /**
   * Static, so every RestoreDialog shares one chooser; setupDialog reapplies its mode, title and
   * font each time.
   */
  static final JFileChooser fileChooser = new JFileChooser();
  JPanel centerPanel = new JPanel();
  JPanel destinationPanel = new JPanel();
  JPanel locationPanel = new JPanel();
  JPanel progressPanel = new JPanel();
  JPanel pathPanel = new JPanel();
  JPanel buttonPanel = new JPanel();
  JPanel statusPanel = new JPanel();
  JPanel detailPanel = new JPanel();
  JPanel labelPanel = new JPanel();
  JPanel restorePanel = new JPanel();
  JPanel optionPanel = new JPanel();
  JPanel pathInputPanel = new JPanel();
  JPanel southPanel = new JPanel();
  JButton browseButton = new JButton(UIRes.U.YP("B_BROWSE"));
  JButton startButton = new JButton(UIRes.U.YP("T_START"));
  JButton stopButton = new JButton(UIRes.U.YP("T_STOP"));
  JRadioButton customLocationRadio = new JRadioButton();
  JRadioButton originalLocationRadio =
          new JRadioButton(UIRes.U.YP("LOCATION_ORIGINAL"));
  LogTablePane progressView = new LogTablePane();
  JTextField pathField = new JTextField();
  JLabel backupSetLabel = new JLabel(UIRes.U.pD("P_COLON", UIRes.U.YP("C_BSET")));
  JLabel destinationLabel = new JLabel();
  JLabel currentFileTitle = new JLabel(UIRes.U.YP("RESTORE_MGR_CURRENT_TITLE"));
  JLabel currentFileValue = new JLabel();
  JLabel speedTitle = new JLabel(UIRes.U.YP("RESTORE_MGR_SPEED_TITLE"));
  JLabel speedValue = new JLabel();
  JLabel statusLabel = new JLabel();
  JLabel savingToTitle = new JLabel(UIRes.U.YP("RESTORE_MGR_SAVING_TO_TITLE"));
  JLabel savingToValue = new JLabel();
  JLabel totalTimeTitle = new JLabel(UIRes.U.YP("RESTORE_MGR_TOTAL_TIME_TITLE"));
  JLabel totalTimeValue = new JLabel();
  BorderLayout centerLayout = new BorderLayout();
  BorderLayout destinationLayout = new BorderLayout();
  BorderLayout locationLayout = new BorderLayout();
  BorderLayout progressLayout = new BorderLayout();
  BorderLayout pathLayout = new BorderLayout();
  BorderLayout statusLayout = new BorderLayout();
  BorderLayout restoreLayout = new BorderLayout();
  BorderLayout southLayout = new BorderLayout();
  BorderLayout contentLayout = new BorderLayout();
  FlowLayout buttonFlowLayout = new FlowLayout();
  GridBagLayout pathGridLayout = new GridBagLayout();
  GridLayout detailGridLayout = new GridLayout(0, 1);
  GridLayout titleGridLayout = new GridLayout(0, 1);
  GridLayout optionGridLayout = new GridLayout(0, 1);
  JProgressBar progressBar = new JProgressBar();
  final String userInterruptedText = UIRes.U.YP("USER_INTERRUPTED");
  final String hourText = UIRes.U.YP("HOUR");
  final String minuteText = UIRes.U.YP("MINUTE");
  final String secondText = UIRes.U.YP("SECOND");
  final String startMessage = UIRes.U.YP("RESTORE_MGR_START_MSG");
  final String fileDownloadedMessage = UIRes.U.YP("RESTORE_MGR_FILE_DOWNLOADED");
  final String downloadingMessage = UIRes.U.YP("RESTORE_MGR_DOWNLOADING");
  final String saveLocationMessage = UIRes.U.YP("RESTORE_MGR_SAVE_LOC");
  final String totalDownloadMessage = UIRes.U.YP("RESTORE_MGR_TOTAL_DOWNLOAD");
  final String currentDownloadMessage = UIRes.U.YP("RESTORE_MGR_CURRENT_DOWNLOAD");
  final String downloadSpeedMessage = UIRes.U.YP("RESTORE_MGR_DOWNLOAD_SPEED");
  JPanel bottomPanel = new JPanel();
  BorderLayout bottomLayout = new BorderLayout();
  JButton closeButton = new JButton(UIRes.U.YP("CLOSE"));
  JCheckBox permissionsCheckBox = new JCheckBox(UIRes.U.YP("RESTORE_FILE_PERMISSIONS"));

  public RestoreDialog(Frame frame, PathSet restoreJob) {
    super(frame);
    this.bindJob(restoreJob);
  }

  /**
   * The UI is built even when restoreJob is null or has no id, so the dialog still opens, with an
   * empty backup set label.
   */
  private final void bindJob(PathSet restoreJob) {
    try {
      this.buildLayout();
      this.setupDialog();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (restoreJob == null) {
      return;
    }
    this.restoreJob = restoreJob;
    String backupSetId = restoreJob.getId();
    if (backupSetId == null || "".equals(backupSetId)) {
      return;
    }

    // A lookup that finds no set leaves the label empty and every option visible.
    BackupSet bs = BackupSetUtil.getBackupSetById(backupSetId);
    if (bs != null) {
      this.destinationLabel.setText(bs.getName() + " (" + bs.getApplicationType() + ")");
      // Exchange Mail sets, with or without MAPI, hide the whole Restore To panel, leaving the
      // original location that setupDialog selects.
      if ("Microsoft Exchange Mail".equals(bs.getApplicationType()) ||
              "Microsoft Exchange Mail (MAPI)".equals(bs.getApplicationType())) {
        this.optionPanel.setVisible(false);
      }
      // The permissions box shows only for "FILE" sets and only when AppConfig.skipFilePermissions
      // is false.
      if (AppConfig.skipFilePermissions || !"FILE".equals(bs.getApplicationType())) {
        this.permissionsCheckBox.setVisible(false);
      }
    }
  }

  private final void buildLayout() {
    this.getContentPane().setLayout(this.contentLayout);
    this.statusLabel.setBorder(BorderFactory
            .createCompoundBorder(BorderFactory.createBevelBorder(1, UIManager
                            .getColor("Panel.background"), Color.white,
                    UIManager.getColor("Panel.background"), new Color(148, 145, 140)),
                    BorderFactory.createEmptyBorder(0, 2, 0, 2)));
    // A single space keeps the status label at full height before any status text arrives.
    this.statusLabel.setText(" ");
    this.southPanel.setLayout(this.southLayout);
    this.centerPanel.setLayout(this.centerLayout);
    this.southPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    this.buttonPanel.setLayout(this.buttonFlowLayout);
    this.destinationPanel.setLayout(this.destinationLayout);
    this.stopButton.addActionListener(this.actionListener);
    this.buttonFlowLayout.setAlignment(FlowLayout.RIGHT);
    this.buttonFlowLayout.setVgap(0);
    this.startButton.addActionListener(this.actionListener);
    this.pathPanel.setLayout(this.pathLayout);
    this.destinationLabel.setText("");
    this.pathLayout.setHgap(2);
    this.destinationPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
    this.optionPanel.setLayout(this.optionGridLayout);
    this.optionPanel.setBorder(BorderFactory.createCompoundBorder(this.restoreToBorder,
            BorderFactory.createEmptyBorder(0, 5, 5, 5)));
    this.locationPanel.setLayout(this.locationLayout);
    this.customLocationRadio.setText("");
    this.customLocationRadio.addItemListener(this.locationListener);
    this.originalLocationRadio.addItemListener(this.locationListener);
    this.pathInputPanel.setLayout(this.pathGridLayout);
    this.pathField.setText("");
    this.pathField.addKeyListener(new PathKeyListener(this));
    this.browseButton.addActionListener(this.actionListener);
    this.progressPanel.setLayout(this.progressLayout);
    this.statusPanel.setLayout(this.statusLayout);
    this.statusLayout.setHgap(2);
    this.labelPanel.setLayout(this.titleGridLayout);
    this.detailPanel.setLayout(this.detailGridLayout);
    this.setModal(true);
    // The frame's close button does nothing by itself; closing is routed through the
    // WindowCloseAdapter6 added below.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    this.setTitle(UIRes.U.YP("RESTORE_FILES"));
    this.addWindowListener(new WindowCloseAdapter6(this));
    this.restorePanel.setLayout(this.restoreLayout);
    this.restorePanel.setBorder(BorderFactory.createEmptyBorder(0, -2, 0, -2));
    this.locationLayout.setVgap(5);
    this.progressLayout.setVgap(5);
    this.bottomPanel.setLayout(this.bottomLayout);
    this.closeButton.addActionListener(this.actionListener);
    this.bottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 7, 5, 2));
    this.permissionsCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);
    this.getContentPane().add(this.centerPanel, "Center");
    this.getContentPane().add(this.southPanel, "South");
    this.southPanel.add(this.statusLabel, "Center");
    this.pathPanel.add(this.backupSetLabel, "West");
    this.buttonPanel.add(this.startButton);
    this.buttonPanel.add(this.stopButton);
    this.pathPanel.add(this.destinationLabel, "Center");
    this.optionPanel.add(this.originalLocationRadio);
    this.optionPanel.add(this.pathInputPanel);
    this.destinationPanel.add(this.pathPanel, "North");
    // The path input row holds the radio, a stretching text field (weight 1.0; fill 2 is
    // HORIZONTAL) and the browse button with a 5-pixel left gap.
    this.pathInputPanel.add(this.customLocationRadio, new GridBagConstraints(0, 0, 1, 1, 0.0D,
            0.0D, 10, 2, new Insets(0, 0, 0, 0), 0, 0));
    this.pathInputPanel.add(this.pathField, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, 10, 2,
            new Insets(0, 0, 0, 0), 0, 0));
    this.pathInputPanel.add(this.browseButton, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, 10, 2,
            new Insets(0, 5, 0, 0), 0, 0));
    this.centerPanel.add(this.destinationPanel, "Center");
    this.locationPanel.add(this.progressView, "Center");
    this.destinationPanel.add(this.locationPanel, "Center");
    this.locationPanel.add(this.progressPanel, "South");
    this.statusPanel.add(this.labelPanel, "West");
    this.labelPanel.add(this.totalTimeTitle);
    this.labelPanel.add(this.currentFileTitle);
    this.labelPanel.add(this.savingToTitle);
    this.labelPanel.add(this.speedTitle);
    this.statusPanel.add(this.detailPanel, "Center");
    this.detailPanel.add(this.totalTimeValue);
    this.detailPanel.add(this.currentFileValue);
    this.detailPanel.add(this.savingToValue);
    this.detailPanel.add(this.speedValue);
    this.progressPanel.add(this.progressBar, "North");
    this.locationPanel.add(this.restorePanel, "North");
    this.restorePanel.add(this.optionPanel, "Center");
    this.progressPanel.add(this.statusPanel, "Center");
    this.centerPanel.add(this.bottomPanel, "South");
    this.bottomPanel.add(this.buttonPanel, "Center");
    this.bottomPanel.add(this.closeButton, "West");
    this.restorePanel.add(this.permissionsCheckBox, "South");
  }

  private final void setupDialog() {
    // Fixed 600 by 500 size; centerDialog at the end positions the dialog using this size.
    this.setSize(600, 500);
    // Grouping makes the two location radios exclusive. Selecting original below fires
    // handleItemChange, and setControlsEnabled(true) then sets the same idle state.
    this.locationGroup.add(this.customLocationRadio);
    this.locationGroup.add(this.originalLocationRadio);
    UiHelper.setDefaultFont(this);
    this.restoreToBorder.setTitleFont(LookAndFeelSetup.defaultFont);
    // The destination must be a folder.
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fileChooser.setDialogTitle(UIRes.U.YP("T_SelectDir"));
    UiHelper.setDefaultFont(fileChooser);
    this.originalLocationRadio.setSelected(true);
    this.setControlsEnabled(true);
    this.startButton.requestFocus();
    DialogHelper.centerDialog(this);
  }

  /**
   * Logs "Window Closed" when a logger exists, then hides the dialog and disposes of it.
   */
  private final void closeDialog() {
    if (this.logger != null) {
      this.logger.logMessage("Window Closed");
    }
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Null or empty text is ignored, so the previous status stays visible.
   */
  protected final void setStatus(String text) {
    if (text != null && !"".equals(text)) {
      this.statusLabel.setText(text);
    }
  }

  /**
   * When enabled with custom selected and an empty path, start stays disabled; with original
   * selected, path and browse are disabled and start is enabled. When disabled, the radios, path,
   * browse, start and close are turned off and only stop is enabled.
   */
  protected final void setControlsEnabled(boolean enabled) {
    this.customLocationRadio.setEnabled(enabled);
    this.originalLocationRadio.setEnabled(enabled);
    if (enabled) {
      if (this.customLocationRadio.isSelected()) {
        this.pathField.setBackground(UIManager.getColor("TextField.background"));
        this.pathField.setEnabled(true);
        this.browseButton.setEnabled(true);
        if ("".equals(this.pathField.getText())) {
          this.startButton.setEnabled(false);
        } else {
          this.startButton.setEnabled(true);
        }
      } else {
        this.pathField.setBackground(UIManager.getColor("Panel.background"));
        this.pathField.setEnabled(false);
        this.browseButton.setEnabled(false);
        this.startButton.setEnabled(true);
      }
    } else {
      this.pathField.setEnabled(false);
      this.browseButton.setEnabled(false);
      this.startButton.setEnabled(false);
    }
    this.closeButton.setEnabled(enabled);
    this.stopButton.setEnabled(!enabled);
  }

  // 选择恢复目录
  protected final void browseDirectory() {
    // showDialog uses the OK text as the approve button label and returns once the chooser closes.
    int result = fileChooser.showDialog(this, UIRes.U.YP("B_OK"));
    // If the user cancels, the path is left unchanged.
    if (result == JFileChooser.APPROVE_OPTION) {
      File selectedFile = fileChooser.getSelectedFile();
      // The absolute path fills the field and start is enabled, since the field is now non-empty.
      this.pathField.setText(selectedFile.getAbsolutePath());
      this.startButton.setEnabled(true);
    }
  }

  /**
   * Does nothing without a job; otherwise the checkbox state is written to the job with setEnabled
   * before the thread starts.
   */
  protected final void startRestore() {
    if (this.restoreJob == null) {
      return;
    }

    boolean restorePermissions = false;
    if (this.permissionsCheckBox.isSelected()) {
      restorePermissions = true;
    }
    this.restoreJob.setEnabled(restorePermissions);
    // RestoreThread is given this dialog and started.
    RestoreThread thread = new RestoreThread(this);
    thread.start();
  }

  /**
   * Does nothing until a logger exists; otherwise it reports a user interruption through the
   * logger.
   */
  protected final void stopRestore() {
    if (this.logger == null) {
      return;
    }
    this.logger.reportInterrupted(UIRes.U.YP("M_Inf_UserInterrupted"));
  }

  public final void handleItemChange(ItemEvent event) {
    // Only SELECTED (1) events are handled; the DESELECTED event from the other radio in the group
    // is ignored.
    if (event.getStateChange() != 1) {
      return;
    }
    Object source = event.getSource();
    // Choosing a custom location enables the path and browse controls, and enables start only when
    // a path is present.
    if (source == this.customLocationRadio) {
      this.pathField.setBackground(UIManager.getColor("TextField.background"));
      this.pathField.setEnabled(true);
      this.browseButton.setEnabled(true);
      if ("".equals(this.pathField.getText())) {
        this.startButton.setEnabled(false);
      } else {
        this.startButton.setEnabled(true);
      }
    } else if (source == this.originalLocationRadio) {
      this.pathField.setBackground(UIManager.getColor("Panel.background"));
      this.pathField.setEnabled(false);
      this.browseButton.setEnabled(false);
      this.startButton.setEnabled(true);
    }
  }

  // event listener
  public final void handleAction(ActionEvent event) {
    // Dispatches on the component that fired the event; any other source is ignored.
    Object source = event.getSource();
    if (source == this.browseButton) {
      this.browseDirectory();
    } else if (source == this.startButton) {
      this.startRestore();
    } else if (source == this.stopButton) {
      this.stopRestore();
    } else if (source == this.closeButton) {
      this.closeDialog();
    }
  }

  public final void onWindowClosing(WindowEvent event) {
    // Closing through the window frame works only while the close button is enabled, which
    // setControlsEnabled ties to the idle state.
    if (this.closeButton.isEnabled()) {
      this.closeDialog();
    }
  }

  public final void onKeyReleased(KeyEvent event) {
    // Re-checked after each key, so start tracks whether the path field is empty; the selected
    // radio is not consulted.
    if ("".equals(this.pathField.getText())) {
      this.startButton.setEnabled(false);
    } else {
      this.startButton.setEnabled(true);
    }
  }
}
