package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * The part of an MS SQL Server set's settings under those of every set: the server and the login
 * its backups use.
 */
public class SouthComponent extends JPanel
{
	protected BackupSet backupSet;

	JPanel labelPanel = new JPanel(new GridLayout(0, 1, 0, 2));
	JPanel valuePanel = new JPanel(new GridLayout(0, 1, 0, 2));
	JLabel hostValue = new JLabel();
	JLabel userValue = new JLabel();
	JLabel passwordValue = new JLabel();

	public SouthComponent(BackupSet backupSet)
	{
		super(new BorderLayout(2, 5));
		this.backupSet = backupSet;
		add(new JSeparator(), BorderLayout.NORTH);
		add(labelPanel, BorderLayout.WEST);
		add(valuePanel, BorderLayout.CENTER);
		// Labels and values sit in two one-column grids matched by the order they are added, so a
		// row added to one must be added to the other.
		labelPanel.add(new JLabel(UIRes.U.formatMessage("P_COLON", UIRes.U.getMessage("T_Host"))));
		labelPanel.add(new JLabel(UIRes.U.getMessage("F_LNAME")));
		labelPanel.add(new JLabel(UIRes.U.getMessage("F_PASSWORD")));
		valuePanel.add(hostValue);
		valuePanel.add(userValue);
		valuePanel.add(passwordValue);
		UiHelper.applyDefaults(this);
		// The fields are filled once built; with a null set they stay empty.
		refresh();
	}

	public final void refresh()
	{
		if (backupSet == null)
			return;
		hostValue.setText(backupSet.getHostAddress());
		userValue.setText(backupSet.getUserName());
		String password = backupSet.getPassword();
		// the password itself is never shown, only whether one is set
		passwordValue.setText(password == null || "".equals(password) ? "" : "******");
	}
}
