/*
 * Passes every item event to the owning LotusStrings' onRunScheduleChanged handler.
 */
package unnamed;

class ItemDelegate implements java.awt.event.ItemListener
{
	private LotusStrings owner;

	ItemDelegate(LotusStrings owner)
	{
		this.owner = owner;
	}

	public final void itemStateChanged(java.awt.event.ItemEvent e)
	{
		owner.onRunScheduleChanged(e);
	}
}
