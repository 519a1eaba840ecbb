/*
 * Radio button that is not opaque, so its parent's background shows through. It carries a
 * BackupSetRef, so a selected button can be mapped back to its option.
 */
package unnamed;

import javax.swing.JRadioButton;

class OptionRadioButton extends JRadioButton {
	BackupSetRef option = null;
	private final DecryptWizard wizard;

	public OptionRadioButton(DecryptWizard wizard, String displayText, BackupSetRef option) {
		super(displayText);
		this.wizard = wizard;
		this.option = option;
		this.setOpaque(false);
	}

	public final BackupSetRef getOption() {
		return option;
	}
}
