/*
 * Passes file events to a CommandPanel only when the event's Integer value equals the panel's
 * mode: a start calls onItemAdded and an end calls onItemChanged.
 */
package unnamed;

class IntEventForwarder
	implements FileEventListener
{
	private final CommandPanel owner;

	IntEventForwarder(CommandPanel owner)
	{
		this.owner = owner;
	}

	public final void onEventStart(FileEvent event)
	{
		if (((Integer)event.getValue()).intValue() == this.owner.mode)
			this.owner.onItemAdded();
	}

	public final void onEventEnd(FileEvent event)
	{
		if (((Integer)event.getValue()).intValue() == this.owner.mode)
			this.owner.onItemChanged();
	}
}
