package unnamed;

/**
 * A panel whose button runs its one action (ActionForwarder5, ActionPanelActionListener,
 * PanelActionListener).
 */
interface ActionPanel
{
	/**
	 * Called when the panel's button is pressed.
	 */
	public void performAction();
}
