package unnamed;

import com.ixdaria.obc.core.ObcRes;

/**
 * The backup of an MS SQL Server set RunBackupSet runs when none is given: a full or a
 * differential backup of its databases, or of their transaction logs.
 */
public class JSelectSQLTypeDialog extends JSelectBasicDBTypeDialog
{
	public JSelectSQLTypeDialog(BackupSet backupSet)
	{
		// Codes and labels are given in the same order: full, differential, then transaction log.
		super(backupSet, new String[] { "DATABASE", "DIFFERENTIAL", "LOG" },
			new String[] { AppContext.getResources().getMessage(ObcRes.UI_V_BACKUP_DBFULL),
				AppContext.getResources().getMessage(ObcRes.UI_V_BACKUP_DBDIFF),
				AppContext.getResources().getMessage(ObcRes.UI_V_BACKUP_TL) });
	}

	/**
	 * OK, cancel and the window's close button each get their own listener.
	 */
	protected final void addListeners()
	{
		okButton.addActionListener(new SelectSqlTypeActionListener(this));
		cancelButton.addActionListener(new SqlTypeDialogButtonListener(this));
		addWindowListener(new SqlTypeDialogCloseListener(this));
	}

	/**
	 * The listeners call in through these static methods.
	 */
	static final void performAction(JSelectSQLTypeDialog dialog)
	{
		dialog.confirmSelection();
	}

	static final void handleAction(JSelectSQLTypeDialog dialog)
	{
		dialog.handleButtonAction();
	}

	/**
	 * Closing the window only closes the dialog and never calls confirmSelection.
	 */
	final void handleClose()
	{
		closeDialog();
	}
}
