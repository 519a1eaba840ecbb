package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Frame;

/**
 * The backup of an MS Exchange Server set to run: a full one of its databases, or an incremental
 * one of its transaction logs.
 */
public class ExchangeCredentialDialog extends CredentialDialog
{
	public ExchangeCredentialDialog(Frame owner, BackupSet backupSet)
	{
		super(owner, backupSet, new String[] { "DATABASE", "LOG" },
			new String[] { UIRes.U.getMessage("TYPE_BACKUP_MSEXCHANGE_FULL"), UIRes.U.getMessage("TYPE_BACKUP_MSEXCHANGE_INCREMENTAL") });
	}
}
