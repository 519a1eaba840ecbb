package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The dialog that makes a new backup set, page by page: the set's settings, then its source, then
 * (for the types that have one) a page of its own. Next checks the page it leaves; OK, from the
 * source page on, adds the set to the profile. Used as it is for a file set; the dialog of each
 * other type makes its own set (createBackupSet under one of its names) and gives its own pages
 * under the names the hooks below chain through.
 */
public class BackupSetDialogBase extends BaseDialog
{
	/**
	 * The text over the source page and the one shown when nothing is selected on it: each type's
	 * dialog sets them under its own name after this constructor cleared them; a file set uses
	 * neither.
	 */
	public static String infoMessage = null;
	public static String newSetMessage = null;
	public static String newBackupSetMessage = null;
	public static String newSetInfoMessage = null;
	public static String newBackupSetInfo = null;
	public static String sourceErrorMessage = null;

	protected BackupSet backupSet = null;
	/**
	 * The names of the profile's sets, which a new set's default name avoids.
	 */
	protected ArrayList existingNames = BackupSetUtil.getBackupSetNames();
	protected ArrayList backupSetNames = existingNames;
	protected String lastPath = null;
	/**
	 * When set, the text over the source page in place of the type's.
	 */
	protected String lastDescription = null;
	protected boolean newSet = false;
	protected boolean firstVisit = true;

	// The pages, made when first shown, under the names the types' dialogs give them.
	protected AuthSettingPanel settingsPanel = null;
	protected SouthPanelContainer optionsPanel = null;
	protected JComponent panel = null;
	protected JComponent fullBackupPanel = null;
	protected JComponent incrementalBackupPanel = null;
	protected JComponent schedulePanel = null;
	protected JComponent logPanel = null;
	protected DestinationPanel sourcePanel = null;

	/**
	 * Stays -1 until a page is shown, which never happens when no set could be made.
	 */
	protected int page = -1;
	protected Component pageComponent = null;
	protected JPanel pagePanel = new JPanel(new BorderLayout(0, 5));
	protected JLabel messageLabel = new JLabel();
	protected JButton nextButton = new JButton(UIRes.U.getMessage("B_NEXT"));

	public BackupSetDialogBase(Frame frame)
	{
		super(frame);
		// The messages are static and shared by every dialog; clearing them keeps a previous
		// dialog's type text off this one.
		infoMessage = null;
		newSetMessage = null;
		newBackupSetMessage = null;
		newSetInfoMessage = null;
		newBackupSetInfo = null;
		sourceErrorMessage = null;
		setTitle(UIRes.U.formatMessage("T_ADD", UIRes.U.getMessage("C_NEW_BSET")));
		setResizable(true);

		pagePanel.setBorder(new EmptyBorder(5, 5, 0, 5));
		pagePanel.setPreferredSize(new Dimension(480, 400));
		pagePanel.add(messageLabel, BorderLayout.NORTH);
		getContentPane().add(pagePanel, BorderLayout.CENTER);
		nextButton.addActionListener(new BackupSetDialogActionListener(this));
		buttonPanel.add(nextButton, 0);
		UiHelper.applyDefaults(getContentPane());

		// Runs inside this constructor, so an override runs before its subclass's own field
		// initialisers.
		createBackupSet();
		if (backupSet != null)
			showPage(0);
	}

	public final void setNewSet(boolean newSet)
	{
		this.newSet = newSet;
	}

	/**
	 * The set the dialog made; null when it could not make one (the Lotus dialog then is not
	 * shown).
	 */
	public final BackupSet getLotusSettings()
	{
		return backupSet;
	}

	// A new set: a file set here; the dialog of each other type gives its own under one of these names.
	protected void createBackupSet() { initNewBackupSet(); }

	protected void initNewBackupSet() { createDefaultBackupSet(); }

	protected void createDefaultBackupSet() { prepareNewBackupSet(); }

	protected void prepareNewBackupSet()
	{
		try
		{
			backupSet = new BackupSet(BrandResources.getSession());
		}
		catch (Exception e)
		{
			// backupSet stays null, and the constructor shows no page.
			return;
		}
		backupSet.setApplicationType("FILE");
		// The default name is the label, a dash and the smallest number from 1 not taken: with
		// "-1" and "-2" in use it is "-3".
		String name = UIRes.U.getMessage("V_BSet") + "-";
		int i = 1;
		while (existingNames.contains(name + i))
			i++;
		backupSet.setName(name + i);
		backupSet.setLocalHost(true);
		backupSet.setRecursive(true);
		backupSet.setDateCode("I");
	}

	// The first page, the set's settings.
	protected Component getSettingsPanel() { return createSettingsPanel(); }

	protected Component createSettingsPanel() { return createOptionsPanel(); }

	protected Component createOptionsPanel() { return getCenterComponent(); }

	protected Component getCenterComponent() { return getFullBackupPanel(); }

	protected Component getFullBackupPanel()
	{
		// Each page is made once; showing it again keeps what was entered.
		if (settingsPanel == null)
			settingsPanel = new AuthSettingPanel(backupSet);
		return settingsPanel;
	}

	// The second page, the source; a type that cannot list its source yet gives null, and the
	// dialog stays on the page before.
	protected Component getDatabasePanel() { return createSourcePanel(); }

	protected Component createSourcePanel() { return createSummaryPanel(); }

	protected Component createSummaryPanel() { return getSchedulePanel(); }

	protected Component getSchedulePanel() { return getIncrementalBackupPanel(); }

	protected Component getIncrementalBackupPanel()
	{
		if (sourcePanel == null)
			sourcePanel = new DestinationPanel(backupSet);
		return sourcePanel;
	}

	// The third page, for the types that have one.
	protected Component getLogPanel() { return createLogPanel(); }

	protected Component createLogPanel() { return createSchedulePanel(); }

	protected Component createSchedulePanel() { return null; }

	protected final Component getPage(int index)
	{
		if (index == 0)
			return getSettingsPanel();
		if (index == 1)
			return getDatabasePanel();
		if (index == 2)
			return getLogPanel();
		return null;
	}

	protected final void showPage(int index)
	{
		Component c = getPage(index);
		// A null page leaves the dialog and its buttons as they are.
		if (c == null)
			return;
		if (pageComponent != null)
			pagePanel.remove(pageComponent);
		page = index;
		pageComponent = c;
		pagePanel.add(c, BorderLayout.CENTER);
		// The message shows only over the source page.
		messageLabel.setText(index == 1 ? getInfoMessage() : "");
		messageLabel.setVisible(index == 1);
		UiHelper.applyDefaults(c);
		if (c instanceof DestinationPanel)
			((DestinationPanel) c).initHandler();
		// Reads as index 0, or index 1 with a third page; asking for the third page here can make
		// it.
		nextButton.setEnabled(index == 0 || index == 1 && getLogPanel() != null);
		// OK only from the source page on, as onOk needs a source.
		okButton.setEnabled(index >= 1);
		pagePanel.revalidate();
		pagePanel.repaint();
	}

	protected final String getInfoMessage()
	{
		if (lastDescription != null)
			return lastDescription;
		// lastDescription wins, then the first of these set, in this order, then the file-set
		// text.
		String[] texts = { infoMessage, newSetMessage, newBackupSetMessage, newSetInfoMessage, newBackupSetInfo };
		for (int i = 0; i < texts.length; i++)
			if (texts[i] != null)
				return texts[i];
		return UIRes.U.formatMessage("M_INF_NEW_BSET2", UIRes.U.getMessage("V_FileOrAndDir"));
	}

	/**
	 * Checks the page shown before it is left: a settings page's name, which is then written to
	 * the set, and that the source page has something selected.
	 */
	protected final boolean leavePage()
	{
		if (pageComponent instanceof AuthSettingPanel)
		{
			AuthSettingPanel p = (AuthSettingPanel) pageComponent;
			if (!p.validateName())
				return false;
			// Written to the set only after the name passed its check.
			p.saveSettings();
		}
		if (page == 1 && backupSet.getSelectedPaths().size() == 0)
		{
			String text = sourceErrorMessage;
			if (text == null)
				text = UIRes.U.formatMessage("M_ERR_SOURCE", UIRes.U.getMessage("V_FileOrAndDir"));
			BackupManager.showDialogOn(this, text, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Next: to the next page, if the one shown passes its check.
	 */
	public final void handleAction()
	{
		// There is no page past 2; a null next page keeps the dialog where it is.
		if (page < 2 && leavePage())
			showPage(page + 1);
	}

	/**
	 * OK (or Enter): adds the set to the profile, from the source page on.
	 */
	protected void onOk()
	{
		if (page < 1)
		{
			// On the settings page OK acts as Next.
			handleAction();
			return;
		}
		// The shown page is checked again, so OK cannot skip the source check.
		if (!leavePage())
			return;
		BackupManager.addBackupSet(backupSet);
		closeDialog();
	}
}
