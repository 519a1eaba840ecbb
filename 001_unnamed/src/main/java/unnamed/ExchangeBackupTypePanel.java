/*
 * Backup-type chooser for Exchange sets: relabels the inherited full and incremental buttons and
 * gives them the action commands DATABASE and LOG before initPanel builds the panel.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Frame;

/**
 * To let user select the type of backup.
 */
public class ExchangeBackupTypePanel
    extends CredentialDialog
{
    public ExchangeBackupTypePanel(Frame parent, BackupSet bset)
    {
        super(parent,bset);
        fullBackupButton.setText(UIRes.INSTANCE.getMessage("TYPE_BACKUP_MSEXCHANGE_FULL"));
        fullBackupButton.setActionCommand("DATABASE");
        incrementalBackupButton.setText(UIRes.INSTANCE.getMessage("TYPE_BACKUP_MSEXCHANGE_INCREMENTAL"));
        incrementalBackupButton.setActionCommand("LOG");
        initPanel(parent);
    }
}
