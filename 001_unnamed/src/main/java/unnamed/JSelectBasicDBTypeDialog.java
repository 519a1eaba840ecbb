package unnamed;

import com.ixdaria.obc.core.ObcRes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * Asks, before RunBackupSet runs a database set with no backup type given, which backup to run:
 * one radio button a type, the first one chosen. The backup type is the code of the choice on
 * OK and null when the dialog is cancelled or closed.
 */
public class JSelectBasicDBTypeDialog extends JDialog
{
	private final String[] codes;
	private final JRadioButton[] choices;
	private String backupType = null;
	protected final JButton okButton;
	protected final JButton cancelButton;

	/**
	 * codes and texts are paired by index, so texts needs at least codes.length entries. With no
	 * codes, OK leaves the type null.
	 */
	public JSelectBasicDBTypeDialog(BackupSet backupSet, String[] codes, String[] texts)
	{
		ObcRes res = AppContext.getResources();
		setTitle(res.getMessage("UI_T_BACKUP") + " - " + backupSet.getName());
		// Modal, so setVisible(true) blocks the caller until the dialog is hidden. getBackupType
		// is read after that.
		setModal(true);
		// Closing the window is left to the window listener added in addListeners.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.codes = codes;
		choices = new JRadioButton[codes.length];
		ButtonGroup group = new ButtonGroup();
		JPanel choicePanel = new JPanel(new GridLayout(0, 1));
		choicePanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		choicePanel.add(new JLabel(res.getMessage("UI_M_INF_SELECTTYPE")));
		for (int i = 0; i < codes.length; i++)
		{
			// The first choice starts selected, so OK yields a code whenever there is at least
			// one.
			choices[i] = new JRadioButton(texts[i], i == 0);
			group.add(choices[i]);
			choicePanel.add(choices[i]);
		}
		okButton = new JButton(res.getMessage("UI_B_OK"));
		cancelButton = new JButton(res.getMessage("UI_B_CANCEL"));
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(choicePanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		addListeners();
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * OK confirms the choice; Cancel and closing the window cancel.
	 */
	protected void addListeners()
	{
		okButton.addActionListener(new SelectDbTypeActionListener(this));
		cancelButton.addActionListener(new DialogActionListener(this));
		addWindowListener(new DBTypeDialogWindowListener(this));
	}

	final void confirmSelection()
	{
		// The button group keeps at most one choice selected; the loop takes the code of that one.
		for (int i = 0; i < choices.length; i++)
		{
			if (choices[i].isSelected())
			{
				backupType = codes[i];
			}
		}
		// The dialog is hidden, not disposed.
		setVisible(false);
	}

	final void handleButtonAction()
	{
		closeDialog();
	}

	final void closeDialog()
	{
		// Resets to null, so a cancel after an earlier OK still returns null.
		backupType = null;
		setVisible(false);
	}

	public final String getBackupType()
	{
		return backupType;
	}
}
