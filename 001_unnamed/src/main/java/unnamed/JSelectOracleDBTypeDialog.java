package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Asks which backup of an Oracle set to run, its database or its archived logs; the backup type is
 * null when the dialog is cancelled.
 */
public class JSelectOracleDBTypeDialog extends BaseDialog
{
	private String backupType = null;
	/**
	 * The database button starts selected, so OK without a change gives "DATABASE".
	 */
	private JRadioButton databaseButton = new JRadioButton(UIRes.U.getMessage("T_Database"), true);
	private JRadioButton logButton = new JRadioButton(UIRes.U.getMessage("T_ArchivedLog"));

	public JSelectOracleDBTypeDialog(BackupSet backupSet)
	{
		setModal(true);
		setTitle(backupSet.getName());
		ButtonGroup group = new ButtonGroup();
		group.add(databaseButton);
		group.add(logButton);
		JPanel panel = new JPanel(new GridLayout(2, 1));
		panel.add(databaseButton);
		panel.add(logButton);
		addCenterPanel(panel);
	}

	protected final void onOk()
	{
		// The button group keeps the two buttons exclusive, so anything but the database button
		// means the archived logs ("LOG").
		backupType = databaseButton.isSelected() ? "DATABASE" : "LOG";
		closeDialog();
	}

	/**
	 * Null unless the dialog was closed with OK.
	 */
	public final String getBackupType()
	{
		return backupType;
	}
}
