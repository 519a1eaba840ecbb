package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Base class for panels that require validation of user input before proceeding.
 */
public abstract class ValidatedPanel extends JPanel
{
	protected BackupSet backupSet = null;

	public ValidatedPanel(final BackupSet backupSet)
	{
		super(new BorderLayout(0, 0), true);
		this.backupSet = backupSet;
	}

	protected abstract boolean validateInput();
	protected abstract void applyChanges();

	/**
	 * Changes are applied only after validateInput returns true; the return value reports whether
	 * they were applied.
	 */
	public final boolean validateAndApply()
	{
		if (validateInput())
		{
			applyChanges();
			return true;
		}
		return false;
	}
}
