package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The network resource authentication of a backup set: the domain, user name and password that
 * reach its network paths, kept in the set's SQL instance, database and user fields (where
 * BackupSetCmd reads them, and LotusStrings shows them).
 */
public class CredentialPanel extends JPanel
{
	/**
	 * Null until loadCredential; until then saveCredential writes nothing and returns false.
	 */
	protected BackupSet backupSet = null;
	protected TitledBorder nraBorder = new TitledBorder(
		BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), UIRes.U.getMessage("NRA"));

	JPanel labelPanel = new JPanel(new GridLayout(0, 1, 0, 2));
	JPanel valuePanel = new JPanel(new GridLayout(0, 1, 0, 2));
	JTextField domainField = new JTextField();
	JTextField userField = new JTextField();
	JPasswordField passwordField = new JPasswordField();

	public CredentialPanel()
	{
		super(new BorderLayout(5, 0));
		setBorder(BorderFactory.createCompoundBorder(nraBorder, BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		add(labelPanel, BorderLayout.WEST);
		add(valuePanel, BorderLayout.CENTER);
		labelPanel.add(new JLabel(UIRes.U.formatMessage("P_COLON", UIRes.U.getMessage("NRA_DOMAIN"))));
		labelPanel.add(new JLabel(UIRes.U.formatMessage("P_COLON", UIRes.U.getMessage("NRA_USERNAME"))));
		labelPanel.add(new JLabel(UIRes.U.formatMessage("P_COLON", UIRes.U.getMessage("NRA_PASSWORD"))));
		valuePanel.add(domainField);
		valuePanel.add(userField);
		valuePanel.add(passwordField);
		UiHelper.applyDefaults(this);
		nraBorder.setTitleFont(LookAndFeelSetup.defaultFont);
	}

	public final void loadCredential(BackupSet backupSet)
	{
		this.backupSet = backupSet;
		// The domain is kept in the SQL instance field, the user name in the database field and
		// the password in the user field; saveCredential must keep the same mapping.
		domainField.setText(backupSet.getSqlInstance());
		userField.setText(backupSet.getSqlDatabase());
		passwordField.setText(backupSet.getSqlUser());
	}

	/**
	 * Writes the fields to the set loaded; false when none was.
	 */
	public final boolean saveCredential()
	{
		if (backupSet == null)
			return false;
		backupSet.setSqlInstance(domainField.getText());
		backupSet.setSqlDatabase(userField.getText());
		// getPassword gives characters, and the set holds the password as a String.
		backupSet.setSqlUser(new String(passwordField.getPassword()));
		return true;
	}

	/**
	 * Only whether the fields can be edited changes; their text stays as it is.
	 */
	public final void setEditable(boolean editable)
	{
		domainField.setEditable(editable);
		userField.setEditable(editable);
		passwordField.setEditable(editable);
	}
}
