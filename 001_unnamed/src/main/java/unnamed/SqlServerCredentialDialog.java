package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Frame;

/**
 * The backup of an MS SQL Server set to run: a full or a differential one of its databases, or
 * one of their transaction logs.
 */
public class SqlServerCredentialDialog extends CredentialDialog
{
	public SqlServerCredentialDialog(Frame owner, BackupSet backupSet)
	{
		// Codes and labels are matched by position, so both arrays need the same length and order.
		super(owner, backupSet, new String[] { "DATABASE", "DIFFERENTIAL", "LOG" },
			new String[] { UIRes.U.getMessage("V_BACKUP_DBFULL"), UIRes.U.getMessage("V_BACKUP_DBDIFF"), UIRes.U.getMessage("V_BACKUP_TL") });
	}
}
