package unnamed;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Asks, before a backup of a database set starts, which backup of it to run (its whole database,
 * a differential one, its logs...): the code of the choice is what BackupManager passes on as the
 * job's credential; null when the dialog is cancelled.
 */
public class CredentialDialog extends BaseDialog
{
	/**
	 * Stays null unless OK is pressed with a choice selected.
	 */
	protected String credential = null;
	protected String[] codes;
	protected JRadioButton[] choices;
	protected JRadioButton fullBackupButton = new JRadioButton("", true);
	protected JRadioButton incrementalBackupButton = new JRadioButton();

	/**
	 * codes are the backup types offered, texts their names; the first one starts selected.
	 */
	public CredentialDialog(Frame owner, BackupSet backupSet, String[] codes, String[] texts)
	{
		this(owner, backupSet);
		// texts must be at least as long as codes.
		choices = new JRadioButton[codes.length];
		for (int i = 0; i < codes.length; i++)
		{
			choices[i] = new JRadioButton(texts[i], i == 0);
			choices[i].setActionCommand(codes[i]);
		}
		// initPanel reads each button's action command back into codes.
		initPanel(owner);
	}

	/**
	 * Offers a full and an incremental backup: the subclass gives their buttons their names and
	 * types (action commands), then calls initPanel.
	 */
	public CredentialDialog(Frame owner, BackupSet backupSet)
	{
		super(owner);
		setTitle(backupSet.getName());
		// The full backup button starts selected.
		choices = new JRadioButton[] { fullBackupButton, incrementalBackupButton };
	}

	protected final void initPanel(Frame owner)
	{
		codes = new String[choices.length];
		// The group keeps the choices exclusive, so onOk finds at most one selected.
		ButtonGroup group = new ButtonGroup();
		JPanel panel = new JPanel(new GridLayout(0, 1));
		for (int i = 0; i < choices.length; i++)
		{
			codes[i] = choices[i].getActionCommand();
			group.add(choices[i]);
			panel.add(choices[i]);
		}
		addCenterPanel(panel);
		UiHelper.applyDefaults(panel);
	}

	protected final void onOk()
	{
		// With several selected the last would win; the group keeps it to one.
		for (int i = 0; i < choices.length; i++)
			if (choices[i].isSelected())
				credential = codes[i];
		closeDialog();
	}

	public final String getCredential()
	{
		return credential;
	}
}
