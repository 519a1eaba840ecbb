/*
 * Shows and edits one backup set's copy-to options: whether to copy, the destination folder, zip,
 * retain file permissions and skip offsite backup. The constructor builds the controls, attaches
 * listeners, then loads the set's BackupSetStatus into them with suppressEvents false, so
 * RetainPermissionsListener ignores those loads. After construction, clicks are written into the
 * same BackupSetStatus object the set holds. setOptionsEnabled greys or enables every control
 * below the copy check box, and setFolderPath shows the destination with the set id appended.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class BackupOptionsPanel
extends JPanel
{
	/**
	 * Lower bound in pixels for the width that getPreferredSize reports; a narrower computed
	 * layout is widened to 300.
	 */
	int minWidth = 300;
	/**
	 * Listeners only write to options while this is true. It is false only during the
	 * constructor's loading block, so the saved state loaded into the controls is not written back,
	 * while clicks made after construction are saved.
	 */
	boolean suppressEvents = true;
	/**
	 * The set's transfer settings that listeners write into; it stays null when the constructor
	 * gets no set.
	 */
	protected BackupSetStatus options = null;
	/**
	 * Backup set id that setFolderPath appends to the shown path; while it is empty, setFolderPath
	 * shows the path unchanged.
	 */
	protected String folderName = "";

    /**
     * The border titles are recolored by setOptionsEnabled and given the default font in
     * initListeners, so the borders are kept as fields rather than created inline.
     */
    TitledBorder copyToBorder =
        new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),UIRes.bundle.getMessage("T_COPYTO"));
    TitledBorder zipBorder =
        new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),UIRes.bundle.getMessage("T_ZIP"));
    TitledBorder permissionsBorder =
        new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),UIRes.bundle.getMessage("FILE_PERMISSIONS"));
    TitledBorder offsiteBorder =
        new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),UIRes.bundle.getMessage("OFFSITE_BACKUP"));

    GridBagLayout mainLayout = new GridBagLayout();
    JCheckBox copyCheckBox = new JCheckBox(UIRes.bundle.getMessage("M_LCOPY"));
    JPanel copyToPanel = new JPanel();
    JPanel zipPanel = new JPanel();
    JPanel offsitePanel = new JPanel();
    GridBagLayout copyToLayout = new GridBagLayout();
    JTextField pathField = new JTextField();
    JButton changeButton = new JButton(UIRes.bundle.getMessage("B_CHANGE"));
    GridBagLayout zipLayout = new GridBagLayout();
    GridBagLayout offsiteLayout = new GridBagLayout();
    JLabel useZipLabel = new JLabel(UIRes.bundle.getMessage("T_USEZIP"));
    JRadioButton zipYesButton = new JRadioButton(UIRes.bundle.getMessage("B_YES"));
    JRadioButton zipNoButton = new JRadioButton(UIRes.bundle.getMessage("B_NO"));

    ButtonGroup zipGroup = new ButtonGroup();
    JLabel skipOffsiteLabel = new JLabel(UIRes.bundle.getMessage("SKIP_OFFSITE_BACKUP_QUESTION"));
    JRadioButton skipYesButton = new JRadioButton(UIRes.bundle.getMessage("B_YES"));
    JRadioButton skipNoButton = new JRadioButton(UIRes.bundle.getMessage("B_NO"));

    ButtonGroup skipGroup = new ButtonGroup();
    JPanel permissionsPanel = new JPanel();
    GridBagLayout permissionsLayout = new GridBagLayout();
    JLabel retainPermissionsLabel = new JLabel(UIRes.bundle.getMessage("RETAIN_FILE_PERMISSIONS_QUESTION"));
    JRadioButton retainYesButton = new JRadioButton(UIRes.bundle.getMessage("B_YES"));
    JRadioButton retainNoButton = new JRadioButton(UIRes.bundle.getMessage("B_NO"));
    ButtonGroup permissionsGroup = new ButtonGroup();

	public BackupOptionsPanel(BackupSet set)
	{
		try
		{
			// buildLayout must run before initListeners, so its default selections fire no
			// listener and nothing is written to options, which is still null here.
			buildLayout();
			initListeners();
		}
		catch(Exception e){e.printStackTrace();}

		// Hiding the zip panel changes only the display; its buttons, listeners and loaded state
		// stay in place.
		if (AppConfig.hideZipOption)
		{
			zipPanel.setVisible(false);
		}

		// With no set, options stays null and suppressEvents stays true; the controls keep their
		// defaults.
		if (set == null)
			return;

		// folderName must be set before setFolderPath runs below, since it decides whether the set
		// id is appended.
		folderName = set.getBackupSetId();

		options = set.getTransferSettings();

		// Create the options instance if none exists yet
		if (options == null)
		{
			options = new BackupSetStatus();
			// Stores the new instance on the set, so listener writes land in the object the set
			// holds.
			set.setTransferSettings(options);
		}

		// Keeps listener writes from options while the saved state is loaded into the controls.
		suppressEvents = false;
		copyCheckBox.setSelected(options.isCopyTo());
		setOptionsEnabled(options.isCopyTo());
		setFolderPath(options.getFolderPath());

		// Selecting one radio button deselects its partner through the ButtonGroup, so each pair
		// ends with the saved choice selected.
		if (options.isZipEnabled())
			zipYesButton.setSelected(true);
		else
			zipNoButton.setSelected(true);

		if (options.isRetainPermissions())
			retainYesButton.setSelected(true);
		else
			retainNoButton.setSelected(true);

		// Skip Offsite
		if (options.isSkipOffsite())
		{
			skipYesButton.setSelected(true);
		}
		else
		{
			skipNoButton.setSelected(true);
		}

		// Ends the loading window; later user changes are passed to options by the listeners.
		suppressEvents = true;
	}

	/**
	 * Puts the copy check box and the four titled panels in one column, rows 1 to 5, each
	 * sub-panel with a 5-pixel inner margin on the sides and bottom. Zip Yes, retain No and skip
	 * No are selected as defaults before any listener exists.
	 */
	private final void buildLayout()
	{
		// Set the layout
		setLayout(mainLayout);
		copyToPanel.setBorder(BorderFactory.createCompoundBorder(copyToBorder,BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		copyToPanel.setLayout(copyToLayout);
		zipPanel.setBorder(BorderFactory.createCompoundBorder(zipBorder,BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		zipPanel.setLayout(zipLayout);
		permissionsPanel.setBorder(BorderFactory.createCompoundBorder(permissionsBorder,BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		permissionsPanel.setLayout(permissionsLayout);
		offsitePanel.setBorder(BorderFactory.createCompoundBorder(offsiteBorder,BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		offsitePanel.setLayout(offsiteLayout);

		pathField.setBackground(Color.white);
		pathField.setEditable(false);

		zipYesButton.setSelected(true);
		retainNoButton.setSelected(true);
		skipNoButton.setSelected(true);

		this.add(copyCheckBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.add(copyToPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		this.add(zipPanel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
		this.add(permissionsPanel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
		// Only this row has weighty 1.0 with a NORTH anchor, so extra height goes below the
		// offsite panel and the stack stays at the top.
		this.add(offsitePanel, new GridBagConstraints(0, 5, 1, 1, 0.0, 1.0
				, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

		// The question label spans both columns above its Yes and No buttons; the permissions and
		// offsite panels repeat this pattern.
		zipPanel.add(useZipLabel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		zipPanel.add(zipYesButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		zipPanel.add(zipNoButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		zipGroup.add(zipYesButton);
		zipGroup.add(zipNoButton);

		permissionsPanel.add(retainPermissionsLabel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		permissionsPanel.add(retainYesButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		permissionsPanel.add(retainNoButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		permissionsGroup.add(retainYesButton);
		permissionsGroup.add(retainNoButton);

		skipGroup.add(skipYesButton);
		skipGroup.add(skipNoButton);

		copyToPanel.add(pathField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		offsitePanel.add(skipOffsiteLabel, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		offsitePanel.add(skipYesButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		offsitePanel.add(skipNoButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

		copyToPanel.add(changeButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
	}

	/**
	 * Besides adding listeners, applies UiHelper setup to the panel and the default font to the
	 * four border titles.
	 */
	private final void initListeners()
	{
		UiHelper.initComponent(this);

		copyToBorder.setTitleFont(LookAndFeelSetup.defaultFont);
		zipBorder.setTitleFont(LookAndFeelSetup.defaultFont);
		permissionsBorder.setTitleFont(LookAndFeelSetup.defaultFont);
		offsiteBorder.setTitleFont(LookAndFeelSetup.defaultFont);

		// Only the Yes button of each pair gets a listener. Choosing No deselects Yes through its
		// ButtonGroup, which fires a DESELECTED event on the Yes listener;
		// RetainPermissionsListener uses that event to store false.
		copyCheckBox.addItemListener(new CheckboxStateListener(this));
		changeButton.addActionListener(new BrowseFileActionListener(this));
		zipYesButton.addItemListener(new ZipYesListener(this));
		retainYesButton.addItemListener(new RetainPermissionsListener(this));
		skipYesButton.addItemListener(new OverlapToggleListener(this));
	}

	/**
	 * Measures the layout with the path field empty, so a long folder path does not widen the
	 * panel, then raises the width to minWidth if needed. Example: a computed width of 240 is
	 * reported as 300.
	 */
	public final Dimension getPreferredSize()
	{
		// compute the size with an empty path field, then restore the text
		String s = pathField.getText();
		pathField.setText("");
		Dimension d = super.getPreferredSize();

		if (d.width < minWidth)
			d.width = minWidth;

		pathField.setText(s);
		// Setting the text moves the caret to the end; putting it back at 0 keeps the start of the
		// path in view.
		pathField.setCaretPosition(0);
		return d;
	}

	/**
	 * Sets the enabled state of all of the copy-to options.
	 * @param enabled true enables the options
	 */
	public final void setOptionsEnabled(boolean enabled)
	{
		if (enabled)
		{
			copyToBorder.setTitleColor(UIManager.getColor("Label.foreground"));
			pathField.setBackground(UIManager.getColor("TextField.background"));
			zipBorder.setTitleColor(UIManager.getColor("Label.foreground"));
			permissionsBorder.setTitleColor(UIManager.getColor("Label.foreground"));
			offsiteBorder.setTitleColor(UIManager.getColor("Label.foreground"));
		}
		else
		{
			copyToBorder.setTitleColor(UIManager.getColor("Label.disabledForeground"));
			pathField.setBackground(UIManager.getColor("Panel.background"));
			zipBorder.setTitleColor(UIManager.getColor("Label.disabledForeground"));
			permissionsBorder.setTitleColor(UIManager.getColor("Label.disabledForeground"));
			offsiteBorder.setTitleColor(UIManager.getColor("Label.disabledForeground"));
		}

		pathField.setEnabled(enabled);
		changeButton.setEnabled(enabled);

		useZipLabel.setEnabled(enabled);
		zipYesButton.setEnabled(enabled);
		zipNoButton.setEnabled(enabled);

		retainPermissionsLabel.setEnabled(enabled);
		retainYesButton.setEnabled(enabled);
		retainNoButton.setEnabled(enabled);

		skipOffsiteLabel.setEnabled(enabled);
		skipYesButton.setEnabled(enabled);
		skipNoButton.setEnabled(enabled);

		updateUI();
	}

	/**
	 * Shows the path with the set id appended and returns the path without it. Example with
	 * separator '/' and folderName 'set1': '/backups/set1' becomes '/backups/set1/', where 'set1'
	 * sits at index 9 = 14 - 4 - 1, so it is cut to '/backups/'. The field then shows
	 * '/backups/set1/' and '/backups/' is returned. Passing '/backups' gives the same result.
	 */
	protected final String setFolderPath(String path)
	{
		// With no path or no set id, the path is shown and returned as given, with no separator
		// added.
		if (path == null || "".equals(path) || folderName == null || "".equals(folderName))
		{
			pathField.setText(path);
			pathField.setToolTipText(path);
			pathField.setCaretPosition(0);
			return path;
		}

		// Adds a trailing separator, so the set-id check below and the appended name have a fixed
		// boundary.
		if (path.lastIndexOf(File.separator) != path.length()-1)
			path = path + File.separator;

		// The match counts only when the name sits just before the final separator; a match
		// elsewhere, as in '/set1/backups/', is left in place.
		int idx = path.lastIndexOf(folderName);

		// If the path ends with the backup set name, then remove the name.
		if (idx!= -1 && idx == path.length()-folderName.length()-1)
			path = path.substring(0,path.length()-folderName.length()-1);

		pathField.setText(path + folderName + File.separator);
		pathField.setToolTipText(path + folderName + File.separator);
		pathField.setCaretPosition(0);
		return path;
	}
}
