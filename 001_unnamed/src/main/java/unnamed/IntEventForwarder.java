package unnamed;

class IntEventForwarder
	implements FileEventListener
{
	private final CommandPanel owner;

	IntEventForwarder(CommandPanel paramCommandPanel)
	{
		this.owner = paramCommandPanel;
	}

	public final void onEventStart(FileEvent paramFileEvent)
	{
		if (((Integer)paramFileEvent.getValue()).intValue() == this.owner.mode)
			this.owner.onItemAdded();
	}

	public final void onEventEnd(FileEvent paramFileEvent)
	{
		if (((Integer)paramFileEvent.getValue()).intValue() == this.owner.mode)
			this.owner.onItemChanged();
	}
}
