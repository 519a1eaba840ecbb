package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Frame;

/**
 * The backup of an Oracle set to run: its database or its archived logs.
 */
public class OracleCredentialDialog extends CredentialDialog
{
	public OracleCredentialDialog(Frame owner, BackupSet backupSet)
	{
		// Codes and labels pair up by position: "DATABASE" with the database label, "LOG" with the
		// archived log label.
		super(owner, backupSet, new String[] { "DATABASE", "LOG" },
			new String[] { UIRes.U.getMessage("T_Database"), UIRes.U.getMessage("T_ArchivedLog") });
	}
}
