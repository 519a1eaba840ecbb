/*
 * Passes every item state change straight to the owning ChoicePanel's onChoiceChanged handler.
 */
package unnamed;

class DelegatingItemListener implements java.awt.event.ItemListener
{
	private ChoicePanel owner;

	DelegatingItemListener(ChoicePanel owner)
	{
		this.owner = owner;
	}

	public final void itemStateChanged(java.awt.event.ItemEvent e)
	{
		owner.onChoiceChanged(e);
	}
}
