package unnamed;

/**
 * Fits the schedule dialog to its editor when the editor changes its shape.
 */
class ScheduleDialogHandler
{
	private final ScheduleDialog owner;

	ScheduleDialogHandler(ScheduleDialog owner)
	{
		this.owner = owner;
	}

	public final void onEditorChanged()
	{
		// Resizes the dialog to the preferred size of its new content.
		owner.pack();
	}
}
