package unnamed;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Same dialog as BaseDialog, using the alternate type panel.
 */
public class AlternateDialog extends BaseDialog {

	public AlternateDialog(Frame parent, PageSet adv, String sBackupSetID) {
		super(parent, adv, sBackupSetID);
	}

	public AlternateDialog(Dialog parent, PageSet adv, String sBackupSetID) {
		super(parent, adv, sBackupSetID);
	}

	public AlternateDialog(Frame _parent, PageSet _adv, String _verID, BaseSetting _node) {
		super(_parent, _adv, _verID, _node);
	}
	
	public AlternateDialog(Dialog _parent, PageSet _adv, String _verID, BaseSetting _node) {
		super(_parent, _adv, _verID, _node);
	}

	/**
	 * Supplies the panel for this dialog's type page.
	 */
	protected final BaseTypePanel createPanel(final Owner _owner) {
		return new AlternatePanel(_owner);
	}
}
