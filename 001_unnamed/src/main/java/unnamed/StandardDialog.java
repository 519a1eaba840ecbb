package unnamed;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Same dialog as BaseDialog, using the standard backup type panel.
 */
public class StandardDialog extends BaseDialog {

	public StandardDialog(Frame parent, PageSet adv, String sBackupSetID) {
		super(parent, adv, sBackupSetID);
	}

	public StandardDialog(Dialog parent, PageSet adv, String sBackupSetID) {
		super(parent, adv, sBackupSetID);
	}

	public StandardDialog(Frame _parent, PageSet _adv, String _verID, BaseSetting _node) {
		super(_parent, _adv, _verID, _node);
	}
	
	public StandardDialog(Dialog _parent, PageSet _adv, String _verID, BaseSetting _node) {
		super(_parent, _adv, _verID, _node);
	}
	
	/**
	 * Supplies the panel for this dialog's type page.
	 */
	protected final BaseTypePanel createPanel(final Owner _owner) {
		return new BackupTypePanel(_owner);
	}
}
