package unnamed;

/**
 * Forwards every item event to the owner's onItemStateChanged.
 */
class ItemDelegate implements java.awt.event.ItemListener
{
	private OptionPanel owner;

	ItemDelegate(OptionPanel owner)
	{
		this.owner = owner;
	}

	public final void itemStateChanged(java.awt.event.ItemEvent e)
	{
		owner.onItemStateChanged(e);
	}
}
