package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The settings of a backup set that every type has, in the Properties dialog and on the first page
 * of a new set: its name and type, and the network resource authentication that reaches its
 * network paths (CredentialPanel). The panels of the Lotus and MS SQL types add their own part
 * at the south of contentPanel.
 */
public class AuthSettingPanel extends JPanel
{
	protected BackupSet setting = null;
	protected JPanel contentPanel = new JPanel(new BorderLayout(0, 5));

	protected TitledBorder settingsBorder = new TitledBorder(
		BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), UIRes.U.getMessage("C_BSET"));

	JPanel settingsPanel = new JPanel(new BorderLayout(5, 0));
	JPanel labelPanel = new JPanel(new GridLayout(0, 1, 0, 2));
	JPanel valuePanel = new JPanel(new GridLayout(0, 1, 0, 2));
	JLabel nameLabel = new JLabel(UIRes.U.getMessage("F_NAME"));
	JLabel typeLabel = new JLabel(UIRes.U.getMessage("F_TYPE"));
	JTextField nameField = new JTextField();
	JComponent typeValue = new JLabel();

	CredentialPanel nraPanel = new CredentialPanel();

	public AuthSettingPanel(BackupSet setting)
	{
		super(new BorderLayout());
		this.setting = setting;

		settingsPanel.setBorder(BorderFactory.createCompoundBorder(settingsBorder, BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		settingsPanel.add(labelPanel, BorderLayout.WEST);
		settingsPanel.add(valuePanel, BorderLayout.CENTER);
		labelPanel.add(nameLabel);
		labelPanel.add(typeLabel);
		valuePanel.add(nameField);
		valuePanel.add(typeValue);

		contentPanel.add(settingsPanel, BorderLayout.NORTH);
		contentPanel.add(nraPanel, BorderLayout.CENTER);
		add(contentPanel, BorderLayout.NORTH);

		UiHelper.applyDefaults(this);
		settingsBorder.setTitleFont(LookAndFeelSetup.defaultFont);
		// Runs last, once nraPanel and the fields are in place; with a null set it does nothing.
		refreshPanel();
	}

	/**
	 * Shows the set's values again.
	 */
	public void refreshPanel()
	{
		if (setting == null)
			return;
		nameField.setText(setting.getName());
		// Once onInputChanged has put another input in place of the label, the type is no longer
		// shown as text here.
		if (typeValue instanceof JLabel)
			((JLabel) typeValue).setText(LotusStrings.getBackupTypeName(setting));
		nraPanel.loadCredential(setting);
	}

	/**
	 * Puts the given input in place of the type's name, for a panel whose type the user chooses.
	 */
	protected final void onInputChanged(JComponent typeInput)
	{
		// GridLayout places cells in the order they were added, so appending the new input after
		// removing the old one keeps it in the type row. revalidate then lays the grid out again.
		valuePanel.remove(typeValue);
		typeValue = typeInput;
		valuePanel.add(typeValue);
		valuePanel.revalidate();
	}

	public final void setReadOnly(boolean readOnly)
	{
		nameField.setEditable(!readOnly);
		nraPanel.setEditable(!readOnly);
	}

	/**
	 * A name must be given, and no other set of the profile may have it; else says so and gives
	 * false.
	 */
	public final boolean validateName()
	{
		// Trimmed as applySettings trims it, so the name checked is the name stored.
		String name = nameField.getText().trim();
		if ("".equals(name))
		{
			BackupManager.showDialogOn(getTopLevelAncestor(), UIRes.U.getMessage("M_ERR_NAME"), 0);
			return false;
		}
		ArrayList sets = BackupSetUtil.getBackupSets();
		for (int i = 0; i < sets.size(); i++)
		{
			// The set being edited is compared by identity, so keeping its own name is no clash.
			// Names compare case-sensitively.
			if (sets.get(i) != setting && name.equals(((BackupSet) sets.get(i)).getName()))
			{
				BackupManager.showDialogOn(getTopLevelAncestor(), UIRes.U.formatMessage("M_ERR_EXISTS", name), 0);
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes the fields to the set.
	 */
	public void applySettings()
	{
		if (setting == null)
			return;
		// Nothing is checked here; validateName is expected to have passed first.
		setting.setName(nameField.getText().trim());
		nraPanel.saveCredential();
	}

	public final void saveSettings()
	{
		applySettings();
	}
}
