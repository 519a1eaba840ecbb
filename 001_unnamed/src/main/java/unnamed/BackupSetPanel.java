package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * The settings of a database set in the Properties dialog: those of every set (AuthSettingPanel)
 * with the login its backups use, and a part under them that a type's panel (MySqlPanel) puts its
 * own in place of.
 */
public class BackupSetPanel extends AuthSettingPanel
{
	protected BackupSet backupSet;
	/**
	 * Field initialisers run after AuthSettingPanel's constructor, so these hold the panel and
	 * border it has already made.
	 */
	protected JPanel parentPanel = contentPanel;
	protected JPanel defaultPanel = new JPanel();
	protected TitledBorder dialog = settingsBorder;

	JLabel userLabel = new JLabel(UIRes.U.getMessage("F_LNAME"));
	JLabel passwordLabel = new JLabel(UIRes.U.getMessage("F_PASSWORD"));
	JLabel userValue = new JLabel();
	JLabel passwordValue = new JLabel();

	public BackupSetPanel(BackupSet backupSet)
	{
		super(backupSet);
		this.backupSet = backupSet;
		labelPanel.add(userLabel);
		labelPanel.add(passwordLabel);
		valuePanel.add(userValue);
		valuePanel.add(passwordValue);
		parentPanel.add(defaultPanel, BorderLayout.SOUTH);
		UiHelper.applyDefaults(this);
		showLogin();
	}

	/**
	 * Runs from AuthSettingPanel's constructor too, before this panel's parts exist; then only
	 * the part of every set is shown.
	 */
	public void refreshPanel()
	{
		super.refreshPanel();
		if (defaultPanel != null)
			refreshView();
	}

	protected void refreshView()
	{
		showLogin();
	}

	private final void showLogin()
	{
		// A panel made for no set leaves the login values empty.
		if (backupSet == null)
			return;
		userValue.setText(backupSet.getUserName());
		String password = backupSet.getPassword();
		// the password itself is never shown, only whether one is set
		passwordValue.setText(password == null || "".equals(password) ? "" : "******");
	}
}
