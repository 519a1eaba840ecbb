package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Frame;

/**
 * The backup of a Lotus Domino set to run: its databases or its transaction logs.
 */
public class LotusDominoCredentialDialog extends CredentialDialog
{
	public LotusDominoCredentialDialog(Frame owner, BackupSet backupSet)
	{
		// The two arrays pair by index: "DATABASE" with the first label, "LOG" with the second.
		super(owner, backupSet, new String[] { "DATABASE", "LOG" },
			new String[] { UIRes.U.getMessage("V_BACKUPTYPE_DB_LOTUS"), UIRes.U.getMessage("V_BACKUPTYPE_TL_LOTUS") });
	}
}
