/*
 * Modal restore dialog that lets the user choose the original location or a directory, enter a
 * key, choose whether to restore file permissions, and watch a log table, a progress bar and
 * status labels. The constructor builds the layout, finishes setup and then fills the backup set
 * label from the given job, hiding the destination or permissions controls for some application
 * types. Button, radio, key and window events come back through small listener objects to
 * handleActionEvent, handleItemEvent, onDirectoryKeyed and onWindowClosing. Start copies the
 * permissions choice into restoreSet and launches a RestoreThread on this dialog.
 * setControlsEnabled switches between an idle state (Close usable, Stop disabled) and a running
 * state (the reverse).
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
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
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

public class RestoreProgressDialog extends JDialog implements PanelEventHandler {

	/**
	 * Makes the directory and original-location radios mutually exclusive; both are added in
	 * finishSetup.
	 */
	ButtonGroup locationGroup = new ButtonGroup();
	/**
	 * Listener built around this dialog and attached to both location radios in buildLayout.
	 */
	ItemStateForwarder5 itemListener = new ItemStateForwarder5(this);
	/**
	 * Listener built around this dialog and shared by the Start, Stop, Browse and Close buttons.
	 */
	ActionForwarder4 actionListener = new ActionForwarder4(this);
	/**
	 * Job passed to the constructor; stays null when no job was given or the session has no
	 * config, and startRestore does nothing while it is null.
	 */
	RestoreJob restoreSet = null;

	/**
	 * When non-null, closeDialog notifies it before closing and stopRestore asks it to stop; both
	 * steps are skipped while it is null.
	 */
	RestoreOptions restoreJob = null;
	/**
	 * Static, so the host read from the session config is shared by every dialog of this class and
	 * overwritten by the newest one.
	 */
	static String sessionName = null;
	/**
	 * One chooser shared by all instances; each construction sets it again to directories only and
	 * re-applies its title and style.
	 */
	static final JFileChooser directoryChooser = new JFileChooser();

	JPanel mainPanel = new JPanel();
	JPanel centerPanel = new JPanel();
	JPanel bodyPanel = new JPanel();
	JPanel progressPanel = new JPanel();
	JPanel backupSetPanel = new JPanel();
	JPanel actionButtonPanel = new JPanel();
	JPanel statusPanel = new JPanel();
	JPanel labelsPanel = new JPanel();
	JPanel labelNamesPanel = new JPanel();

	JPanel topPanel = new JPanel();
	JPanel keyPanel = new JPanel();

	JPanel optionsPanel = new JPanel();
	JPanel destinationPanel = new JPanel();
	JPanel directoryInputPanel = new JPanel();
	JPanel southPanel = new JPanel();

	JButton browseButton = new JButton();
	JButton startButton = new JButton(UIRes.BUNDLE.getMessage("T_START"));
	JButton stopButton = new JButton(UIRes.BUNDLE.getMessage("T_STOP"));

	JRadioButton directoryRadio = new JRadioButton();
	JRadioButton originalLocationRadio = new JRadioButton();
	LogTablePane logPanel = new LogTablePane();

	JTextField directoryField = new JTextField();
	JPasswordField keyField = new JPasswordField();

	JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);

	JLabel backupSetTitleLabel = new JLabel(UIRes.BUNDLE.formatWithArg("P_COLON", UIRes.BUNDLE.getMessage("C_BSET")));
	JLabel backupSetLabel = new JLabel();
	JLabel currentFileTitleLabel = new JLabel(UIRes.BUNDLE.getMessage("DECRYPT_MGR_CURRENT_FILE_TITLE"));
	JLabel currentFileLabel = new JLabel();
	JLabel keyTitleLabel = new JLabel(UIRes.BUNDLE.formatWithArg("P_COLON", UIRes.BUNDLE.getMessage("DECRYPT_KEY")));
	JLabel speedTitleLabel = new JLabel(UIRes.BUNDLE.getMessage("DECRYPT_MGR_SPEED_TITLE"));
	JLabel speedLabel = new JLabel();
	JLabel statusLabel = new JLabel();
	JLabel savingToTitleLabel = new JLabel(UIRes.BUNDLE.getMessage("RESTORE_MGR_SAVING_TO_TITLE"));
	JLabel savingToLabel = new JLabel();

	JLabel totalTimeTitleLabel = new JLabel(UIRes.BUNDLE.getMessage("DECRYPT_MGR_TOTAL_TIME_TITLE"));
	JLabel totalTimeLabel = new JLabel();

	BorderLayout mainBorderLayout = new BorderLayout();
	BorderLayout centerBorderLayout = new BorderLayout();
	BorderLayout bodyBorderLayout = new BorderLayout();
	BorderLayout progressBorderLayout = new BorderLayout();
	BorderLayout backupSetBorderLayout = new BorderLayout();
	BorderLayout statusBorderLayout = new BorderLayout();
	BorderLayout topBorderLayout = new BorderLayout();
	BorderLayout keyBorderLayout = new BorderLayout();
	BorderLayout optionsBorderLayout = new BorderLayout();
	BorderLayout southBorderLayout = new BorderLayout();
	BorderLayout contentBorderLayout = new BorderLayout();

	FlowLayout buttonFlowLayout = new FlowLayout();
	GridBagLayout directoryGridBagLayout = new GridBagLayout();
	/**
	 * Zero rows and one column means the rows grow with the components, so the value labels stack
	 * vertically.
	 */
	GridLayout statusGridLayout = new GridLayout(0, 1);
	/**
	 * The title labels stack the same way, and both panels get four labels in matching order so
	 * each title lines up with its value.
	 */
	GridLayout labelNamesGridLayout = new GridLayout(0, 1);
	GridLayout destinationGridLayout = new GridLayout(0, 1);

	JProgressBar progressBar = new JProgressBar();

	final String userInterruptedMessage = UIRes.BUNDLE.getMessage("USER_INTERRUPTED");
	final String hourLabelText = UIRes.BUNDLE.getMessage("HOUR");
	final String minuteLabelText = UIRes.BUNDLE.getMessage("MINUTE");
	final String secondLabelText = UIRes.BUNDLE.getMessage("SECOND");
	final String startMessage = UIRes.BUNDLE.getMessage("RESTORE_MGR_START_MSG");
	final String fileDecryptedMessage = UIRes.BUNDLE.getMessage("DECRYPT_MGR_FILE_DECRYPTED");
	final String decryptingMessage = UIRes.BUNDLE.getMessage("DECRYPT_MGR_DECRYPTING");
	final String savingToMessage = UIRes.BUNDLE.getMessage("DECRYPT_MGR_SAVING_TO");
	final String totalTimeMessage = UIRes.BUNDLE.getMessage("DECRYPT_MGR_TOTAL_TIME");
	final String currentFileMessage = UIRes.BUNDLE.getMessage("DECRYPT_MGR_CURRENT_FILE");
	final String downloadSpeedMessage = UIRes.BUNDLE.getMessage("RESTORE_MGR_DOWNLOAD_SPEED");
	final String totalMessage = UIRes.BUNDLE.getMessage("DECRYPT_MGR_TOTAL_MSG");

	JPanel closeButtonPanel = new JPanel();
	BorderLayout closeBorderLayout = new BorderLayout();
	JButton closeButton = new JButton();
	/**
	 * Hidden in initFromRestoreSet unless the config is unrestricted and the backup set type is
	 * exactly "FILE".
	 */
	JCheckBox permissionsCheckBox = new JCheckBox(UIRes.BUNDLE.getMessage("RESTORE_FILE_PERMISSIONS"));

	/**
	 * The dialog is owned by the parent dialog; everything else happens in initFromRestoreSet.
	 */
	public RestoreProgressDialog(Dialog parent, RestoreJob autoOneTimeRestoreSet) {
		super(parent);

		initFromRestoreSet(autoOneTimeRestoreSet);

	}

	/**
	 * Layout must be built before finishSetup, which selects a radio and enables controls that
	 * must already exist. An exception from either step is printed and ignored, so the backup set
	 * label is still filled.
	 */
	private final void initFromRestoreSet(RestoreJob autoOneTimeRestoreSet0) {

		try {
			buildLayout();

			finishSetup();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no job, the dialog opens with an empty backup set label and a null restoreSet, so
		// Start does nothing.
		if (autoOneTimeRestoreSet0 == null) {
			return;
		}

		PropertyConfigFile res = BrandResources.getSession().getConfig();
		if (res == null) {
			return;
		}

		// Stored before restoreSet is assigned, so a missing config also leaves restoreSet null.
		sessionName = res.getHost();

		// Assigned before the name check, so a job with a blank name can still be started, but its
		// label stays empty.
		restoreSet = autoOneTimeRestoreSet0;

		String bsName = autoOneTimeRestoreSet0.getBackupSetName();
		if (bsName == null || "".equals(bsName)) {
			return;
		}

		// The set is looked up by the job's id; the job's name is used only in the fallback label.
		BackupSet bs = BackupSetUtil.getBackupSetById(autoOneTimeRestoreSet0.getId());

		String bsLabel = "";

		if (bs != null) {
			// For a set named "Docs" of type "FILE" the label reads "Docs (FILE)".
			bsLabel = bs.getName()
				+ " (" + bs.getApplicationType() + ")";

			// Exchange mail sets hide the whole destination panel, so the original-location choice
			// made in finishSetup stays in force.
			if ("Microsoft Exchange Mail".equals(bs.getApplicationType()) ||
				"Microsoft Exchange Mail (MAPI)".equals(bs.getApplicationType())) {
				destinationPanel.setVisible(false);
			}
			
			if(AppConfig.restricted||!"FILE".equals(bs.getApplicationType())) {
				permissionsCheckBox.setVisible(false);
			}
		} else {
			// No set matched the id, so the label is formatted from the job's own name.
			bsLabel = UIRes.BUNDLE.formatWithArg("UNKNOWN_BSET_NAME", bsName);
		}
		backupSetLabel.setText(bsLabel);
	}

	/**
	 * Sets layouts, borders and listeners first, then nests the panels: the content pane holds the
	 * main panel and the status line; the main panel holds the body and a bottom bar with Close on
	 * the left and Start/Stop on the right.
	 */
	private final void buildLayout() {
		getContentPane().setLayout(contentBorderLayout);

		// Lowered bevel around the status line, plus 2 pixels of padding on the left and right.
		statusLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(
			BevelBorder.LOWERED, UIManager.getColor("Panel.background"), Color.white,
			UIManager.getColor("Panel.background"), new Color(148, 145, 140)),
			BorderFactory.createEmptyBorder(0, 2, 0, 2)));

		// A single space rather than empty text keeps the status line one text row tall before any
		// message arrives.
		statusLabel.setText(" ");

		southPanel.setLayout(southBorderLayout);
		mainPanel.setLayout(mainBorderLayout);

		southPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		actionButtonPanel.setLayout(buttonFlowLayout);
		centerPanel.setLayout(centerBorderLayout);
		stopButton.addActionListener(actionListener);
		buttonFlowLayout.setAlignment(FlowLayout.RIGHT);
		buttonFlowLayout.setVgap(0);
		startButton.addActionListener(actionListener);
		backupSetPanel.setLayout(backupSetBorderLayout);
		backupSetLabel.setText("");
		backupSetBorderLayout.setHgap(2);
		centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		destinationPanel.setLayout(destinationGridLayout);

		destinationPanel.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(
			Color.white, new Color(148, 145, 140)), UIRes.BUNDLE.getMessage("DECRYP_TO")),
			BorderFactory.createEmptyBorder(0, 5, 5, 5)));

		bodyPanel.setLayout(bodyBorderLayout);
		directoryRadio.setText("");
		directoryRadio.addItemListener(itemListener);
		originalLocationRadio.setText(UIRes.BUNDLE.getMessage("LOCATION_ORIGINAL"));
		originalLocationRadio.addItemListener(itemListener);
		directoryInputPanel.setLayout(directoryGridBagLayout);
		directoryField.setText("");
		// Key listener built around this dialog; Start is re-evaluated from the field text in
		// onDirectoryKeyed.
		directoryField.addKeyListener(new DirectoryKeyListener(this));
		browseButton.setText(UIRes.BUNDLE.getMessage("B_BROWSE"));
		browseButton.addActionListener(actionListener);
		progressPanel.setLayout(progressBorderLayout);
		statusPanel.setLayout(statusBorderLayout);
		statusBorderLayout.setHgap(2);
		labelNamesPanel.setLayout(labelNamesGridLayout);
		labelsPanel.setLayout(statusGridLayout);
		// Modal, so the parent dialog is blocked while this one is shown.
		setModal(true);
		// The close box does nothing by itself; closing is left to the window listener added next,
		// which only closes while Close is enabled.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setTitle(UIRes.BUNDLE.getMessage("DECRYPTTITLE"));
		addWindowListener(new WindowCloseForwarder(this));
		optionsPanel.setLayout(optionsBorderLayout);
		// Negative left and right insets let the options panel reach 2 pixels past its parent's
		// padding on each side.
		optionsPanel.setBorder(BorderFactory.createEmptyBorder(0, -2, 0, -2));
		bodyBorderLayout.setVgap(5);
		progressBorderLayout.setVgap(5);
		topPanel.setLayout(topBorderLayout);
		keyBorderLayout.setHgap(2);
		topBorderLayout.setVgap(5);
		keyPanel.setLayout(keyBorderLayout);
		closeButtonPanel.setLayout(closeBorderLayout);
		closeButton.setText(UIRes.BUNDLE.getMessage("CLOSE"));
		closeButton.addActionListener(actionListener);
		closeButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 7, 5, 2));
		permissionsCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);

		getContentPane().add(mainPanel, "Center");
		getContentPane().add(southPanel, "South");
		southPanel.add(statusLabel, "Center");
		backupSetPanel.add(backupSetTitleLabel, "West");
		actionButtonPanel.add(startButton);
		actionButtonPanel.add(stopButton);

		backupSetPanel.add(backupSetLabel, "Center");
		destinationPanel.add(originalLocationRadio);

		destinationPanel.add(directoryInputPanel);
		centerPanel.add(backupSetPanel, "North");

		// Anchor 10 is GridBagConstraints.CENTER and fill 2 is HORIZONTAL; the radio has no
		// weight, so it keeps its own width.
		directoryInputPanel.add(directoryRadio, new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d, 10, 2, new Insets(0, 0, 0, 0), 0, 0));
		// Only the text field has weightx 1.0, so it takes all the extra row width.
		directoryInputPanel.add(directoryField, new GridBagConstraints(1, 0, 1, 1, 1.0d, 0.0d, 10, 2, new Insets(0, 0, 0, 0), 0, 0));
		// A 5 pixel left inset separates Browse from the text field.
		directoryInputPanel.add(browseButton, new GridBagConstraints(2, 0, 1, 1, 0.0d, 0.0d, 10, 2, new Insets(0, 5, 0, 0), 0, 0));
		bodyPanel.add(topPanel, BorderLayout.NORTH);
		optionsPanel.add(destinationPanel, BorderLayout.CENTER);

		mainPanel.add(centerPanel, "Center");
		centerPanel.add(bodyPanel, "Center");
		bodyPanel.add(progressPanel, "South");
		statusPanel.add(labelNamesPanel, "West");
		// Title order here must match the value order added to labelsPanel below: total time,
		// current file, saving to, speed.
		labelNamesPanel.add(totalTimeTitleLabel);
		labelNamesPanel.add(currentFileTitleLabel);
		labelNamesPanel.add(savingToTitleLabel);
		labelNamesPanel.add(speedTitleLabel);
		statusPanel.add(labelsPanel, "Center");
		labelsPanel.add(totalTimeLabel);
		labelsPanel.add(currentFileLabel);
		labelsPanel.add(savingToLabel);
		labelsPanel.add(speedLabel);
		progressPanel.add(progressBar, "North");
		progressPanel.add(statusPanel, "Center");
		bodyPanel.add(logPanel, "Center");
		topPanel.add(optionsPanel, BorderLayout.NORTH);
		topPanel.add(keyPanel, "Center");
		topPanel.add(separator, "South");
		keyPanel.add(keyTitleLabel, "West");
		keyPanel.add(keyField, "Center");
		mainPanel.add(closeButtonPanel, "South");
		closeButtonPanel.add(actionButtonPanel, "Center");
		// Close sits at the west edge of the bottom bar, with Start and Stop right-aligned in the
		// center.
		closeButtonPanel.add(closeButton, "West");
		optionsPanel.add(permissionsCheckBox, "South");
	}

	/**
	 * Fixes the size at 600 by 500 before DialogHelper positions the window, so positioning uses
	 * the final size.
	 */
	private final void finishSetup() {
		setSize(600, 500);
		locationGroup.add(directoryRadio);
		locationGroup.add(originalLocationRadio);
		directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		directoryChooser.setDialogTitle(UIRes.BUNDLE.getMessage("T_SelectDir"));

		UiHelper.applyStyle(directoryChooser);
		UiHelper.applyStyle(this);

		// Selecting the original location before setControlsEnabled(true) makes that call disable
		// the directory field and Browse, and enable Start.
		originalLocationRadio.setSelected(true);
		setControlsEnabled(true);
		startButton.requestFocus();

		DialogHelper.positionWindow(this);
	}

	/**
	 * The job is notified before the window is hidden and disposed; with no job the dialog just
	 * closes.
	 */
	private final void closeDialog() {
		if (restoreJob != null) {
			restoreJob.notifyClosed("Window Closed");
		}

		setVisible(false);
		dispose();
	}

	/**
	 * Null or empty text is ignored, so the previous status stays on screen.
	 */
	protected final void setStatusMessage(final String _status) {
		if (_status == null || "".equals(_status)) {
			return;
		}

		statusLabel.setText(_status);
	}

	/**
	 * True gives the idle state; false disables every input and leaves only Stop usable. Stop is
	 * always the opposite of Close. Example: true with the directory radio selected and an empty
	 * field enables Browse but keeps Start disabled.
	 */
	protected final void setControlsEnabled(boolean enabled0) {
		directoryRadio.setEnabled(enabled0);
		originalLocationRadio.setEnabled(enabled0);
		if (enabled0) {
			if (directoryRadio.isSelected()) {
				directoryField.setBackground(UIManager.getColor("TextField.background"));
				directoryField.setEnabled(true);
				browseButton.setEnabled(true);

				if ("".equals(directoryField.getText())) {
					startButton.setEnabled(false);
				} else {
					startButton.setEnabled(true);
				}
			} else {
				directoryField.setBackground(UIManager.getColor("Panel.background"));
				directoryField.setEnabled(false);
				browseButton.setEnabled(false);
				startButton.setEnabled(true);
			}
		} else {
			directoryField.setEnabled(false);
			browseButton.setEnabled(false);
			startButton.setEnabled(false);
		}

		closeButton.setEnabled(enabled0);
		stopButton.setEnabled(!enabled0);
	}

	/**
	 * Cancelling leaves the field and Start unchanged; on approval the field gets the chosen
	 * folder's absolute path and Start is enabled.
	 */
	protected final void browseDirectory() {
		if (directoryChooser.showDialog(this, UIRes.BUNDLE.getMessage("B_OK")) == JFileChooser.APPROVE_OPTION) {
			File dir = directoryChooser.getSelectedFile();
			directoryField.setText(dir.getAbsolutePath());
			startButton.setEnabled(true);
		}
	}

	/**
	 * The checkbox is read on each start, so changing it between runs takes effect; the thread is
	 * given this dialog.
	 */
	protected final void startRestore() {

		if (restoreSet == null) {
			return;
		}
		boolean restorePermissions=false;
		if(permissionsCheckBox.isSelected()) {
			restorePermissions=true;
		}
		restoreSet.setRestorePermissions(restorePermissions);

		RestoreThread restoreThread = new RestoreThread(this);
		restoreThread.start();
	}

	/**
	 * Only a request: the job receives the localized user-interrupted message, and nothing here
	 * changes the controls.
	 */
	protected final void stopRestore() {

		if (restoreJob == null) {
			return;
		}

		restoreJob.requestStop(UIRes.BUNDLE.getMessage("M_Inf_UserInterrupted"));
	}

	/**
	 * Same logic as the enabled branch of setControlsEnabled. Switching radios also fires
	 * DESELECTED on the other radio, and that event is ignored here, so each switch is handled
	 * once.
	 */
	public final void handleItemEvent(ItemEvent event0) {
		// When directory choose or original radio button changed

		if (event0.getStateChange() != ItemEvent.SELECTED) {
			return;
		}

		Object source = event0.getSource();

		if (source == directoryRadio) {
			directoryField.setBackground(UIManager.getColor("TextField.background"));
			directoryField.setEnabled(true);
			browseButton.setEnabled(true);

			if ("".equals(directoryField.getText())) {
				startButton.setEnabled(false);
			} else {
				startButton.setEnabled(true);
			}
		} else if (source == originalLocationRadio) {
			directoryField.setBackground(UIManager.getColor("Panel.background"));
			directoryField.setEnabled(false);
			browseButton.setEnabled(false);
			startButton.setEnabled(true);
		}
	}

	/**
	 * Buttons are matched by identity; an event from any other source does nothing.
	 */
	public final void handleActionEvent(ActionEvent event0) {
		// depending on which button was pressed, do the correct action
		final Object obj = event0.getSource();

		if (obj == browseButton) {
			browseDirectory();
		} else if (obj == startButton) {
			startRestore();
		} else if (obj == stopButton) {
			stopRestore();
		} else if (obj == closeButton) {
			closeDialog();
		}
	}

	/**
	 * Uses Close's enabled state as the test, so the close box is ignored while
	 * setControlsEnabled(false) is in effect.
	 */
	public final void onWindowClosing(WindowEvent event0) {
		if (closeButton.isEnabled()) {
			closeDialog();
		}
	}

	/**
	 * The same empty-text test used when the directory radio is selected: any text enables Start,
	 * and an empty field disables it.
	 */
	public final void onDirectoryKeyed(KeyEvent event0) {
		if ("".equals(directoryField.getText())) {
			startButton.setEnabled(false);
		} else {
			startButton.setEnabled(true);
		}
	}

}
