/*
 * Backup set panel that replaces the inherited default panel with host and port rows and a titled
 * box showing the dump program path. It fills these from the backup set. Each label, including the
 * inherited user and password labels, gets localized text with a colon suffix. updateFields runs
 * at construction and again on every refreshView, so the shown values follow the backup set.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

public class MySqlPanel
extends BackupSetPanel
{
	JPanel topPanel = new JPanel();
	JPanel labelPanel = new JPanel();
	JLabel hostLabel = new JLabel();
	JLabel portLabel = new JLabel();
	JPanel valuePanel = new JPanel();
	JLabel hostValue = new JLabel();
	JLabel portValue = new JLabel();
	JPanel mainPanel = new JPanel();
	JPanel dumpPathPanel = new JPanel();
	JLabel dumpPathLabel = new JLabel();

	public MySqlPanel(final BackupSet bi)
	{
		super(bi);

		topPanel.setLayout(new BorderLayout(2, 5));
		topPanel.add(BorderLayout.NORTH, new JSeparator());

		// A grid with zero rows and one column stacks its cells vertically. The value panel uses
		// the same grid, so each value lines up with its label.
		labelPanel.setLayout(new GridLayout(0, 1, 0, 2));
		topPanel.add(BorderLayout.WEST, labelPanel);
		labelPanel.add(hostLabel);
		labelPanel.add(portLabel);

		valuePanel.setLayout(new GridLayout(0, 1, 0, 2));
		topPanel.add(BorderLayout.CENTER, valuePanel);
		valuePanel.add(hostValue);
		valuePanel.add(portValue);
		
		mainPanel.setLayout(new BorderLayout(0, 0));
		// The default panel is removed before the new main panel takes the south region of
		// parentPanel.
		parentPanel.remove(defaultPanel);
		parentPanel.add(BorderLayout.SOUTH, mainPanel);
		mainPanel.add(BorderLayout.NORTH, topPanel);
					
		dumpPathPanel.setBorder(BackupManager.createTitledBorder(UIRes.U.getMessage("TITLE_MYSQL_PATH_MYSQLDUMP")));
		dumpPathPanel.setLayout(new BorderLayout(0, 0));
		dumpPathLabel.setBorder(new EmptyBorder(0, 5, 5, 5));
		dumpPathPanel.add(BorderLayout.CENTER, dumpPathLabel);
		mainPanel.add(BorderLayout.SOUTH, dumpPathPanel);
		
		hostLabel.setFont(LookAndFeelSetup.defaultFont);
		portLabel.setFont(LookAndFeelSetup.defaultFont);
		hostValue.setFont(LookAndFeelSetup.defaultFont);
		portValue.setFont(LookAndFeelSetup.defaultFont);
		dumpPathLabel.setFont(LookAndFeelSetup.defaultFont);

		userLabel.setText(UIRes.U.formatMessage("P_COLON", UIRes.U.getMessage("TITLE_MYSQL_USER")));
		passwordLabel.setText(UIRes.U.formatMessage("P_COLON", UIRes.U.getMessage("TITLE_MYSQL_PWD")));
		hostLabel.setText(UIRes.U.formatMessage("P_COLON", UIRes.U.getMessage("TITLE_MYSQL_HOST")));
		portLabel.setText(UIRes.U.formatMessage("P_COLON", UIRes.U.getMessage("TITLE_MYSQL_PORT")));
		
		dialog.setTitle("MySQL");

		updateFields();
	}

	protected final void updateFields()
	{
		// Without a backup set the labels keep whatever text they already had.
		if (backupSet == null)
			return;
		hostValue.setText(backupSet.getHostAddress());
		portValue.setText(backupSet.getPort());
		// The dump program path is read from the set's domain name field.
		String tstr = backupSet.getDomainName();
		// an empty path is shown as a single space
		if ("".equals(tstr))
			tstr = " ";
		dumpPathLabel.setText(tstr);
	}

	protected final void refreshView()
	{
		super.refreshView();
		updateFields();
	}
}
