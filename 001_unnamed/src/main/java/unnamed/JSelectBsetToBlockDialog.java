package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Select Backup Set to Block Dialog: CreateTestBlock's choice, with OBM_HOME alone, of the backup
 * set of the profile to write as blocks and of the folder to write them to. OK makes the command
 * (a BackupSetRunner2); closing the dialog makes none.
 */
public class JSelectBsetToBlockDialog extends JDialog
{
	private AppContext context;
	private ArrayList backupSets;
	private JComboBox backupSetCombo = new JComboBox();
	private JTextField toDirField = new JTextField(30);
	private JButton okButton = new JButton("OK");
	private BackupSetRunner2 command = null;

	public JSelectBsetToBlockDialog(AppContext context)
	{
		super((java.awt.Frame) null, "Create Test Block", true);
		this.context = context;
		// The combo lists the sets in this list's order, so a combo index picks the same entry
		// from this list in confirmSelection.
		this.backupSets = context.getSession().getBackupSets();
		for (int i = 0; i < backupSets.size(); i++)
		{
			backupSetCombo.addItem(((BackupSet) backupSets.get(i)).getName());
		}

		JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
		fields.add(new JLabel("Backup Set"));
		fields.add(backupSetCombo);
		fields.add(new JLabel("To Folder"));
		fields.add(toDirField);
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		// Only OK builds the command; closing the window disposes the dialog and leaves getCommand
		// at null.
		okButton.addActionListener(new SelectBsetToBlockListener(this));

		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * OK: the chosen set (by its ID) written to the folder given; nothing while either is missing.
	 */
	final void confirmSelection()
	{
		int index = backupSetCombo.getSelectedIndex();
		String toDir = toDirField.getText().trim();
		// The index is -1 when the session has no backup sets. A folder of only spaces counts as
		// empty, and the dialog then stays open.
		if (index < 0 || "".equals(toDir))
		{
			return;
		}
		String backupSetId = ((BackupSet) backupSets.get(index)).getBackupSetId();
		command = new BackupSetRunner2(context, backupSetId, new File(toDir));
		dispose();
	}

	/**
	 * Null until OK is pressed with both a set and a folder given.
	 */
	public final BackupSetRunner2 getCommand()
	{
		return command;
	}
}
