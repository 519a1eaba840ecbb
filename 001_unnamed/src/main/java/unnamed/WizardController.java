package unnamed;

/**
 * A wizard whose Cancel button closes it (CancelActionListener) and whose buttons follow what is
 * typed in its fields (KeyReleaseAdapter).
 */
abstract class WizardController
{
	abstract void cancel();

	abstract void refreshButtons();

	/**
	 * Calls the wizard's own refreshButtons. A null wizard throws NullPointerException.
	 */
	static final void refreshButtons(WizardController wizard)
	{
		wizard.refreshButtons();
	}
}
