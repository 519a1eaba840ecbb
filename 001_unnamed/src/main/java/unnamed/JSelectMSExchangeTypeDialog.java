package unnamed;

import com.ixdaria.obm.ui.UIRes;

/**
 * The backup of an MS Exchange Server set RunBackupSet runs when none is given: a full backup of
 * its databases, or an incremental one of their transaction logs.
 */
public class JSelectMSExchangeTypeDialog extends JSelectBasicDBTypeDialog
{
	public JSelectMSExchangeTypeDialog(BackupSet backupSet)
	{
		// Codes and labels are given in the same order: DATABASE with the full label, LOG with the
		// incremental one.
		super(backupSet, new String[] { "DATABASE", "LOG" },
			new String[] { UIRes.U.getMessage("TYPE_BACKUP_MSEXCHANGE_FULL"),
				UIRes.U.getMessage("TYPE_BACKUP_MSEXCHANGE_INCREMENTAL") });
	}
}
