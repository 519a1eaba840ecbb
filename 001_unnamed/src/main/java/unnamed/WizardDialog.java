/*
 * Dialog titled from the NRA resource that hosts a CredentialPanel. Both constructors call
 * initPanel, which loads the backup set's credential when one is given.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Dialog;
import java.awt.Frame;

public class WizardDialog extends BaseDialog {
	protected CredentialPanel panel = null;

	protected final void initPanel(BackupSet backupSet) {
		this.setTitle(UIRes.instance.getMessage("NRA"));

		panel = new CredentialPanel();
		setContentPanel(panel);

		if (backupSet == null) {
			return;
		}

		panel.loadCredential(backupSet);
	}

	public WizardDialog(Frame parent, BackupSet backupSet) {
		super(parent);
		initPanel(backupSet);
	}

	public WizardDialog(Dialog parent, BackupSet backupSet) {
		super(parent);
		initPanel(backupSet);
	}

	/**
	 * The dialog closes only after saveCredential returns true; otherwise it stays open.
	 */
	protected final void onOk() {
		if (!panel.saveCredential()) return;
		closeDialog();
	}
}
