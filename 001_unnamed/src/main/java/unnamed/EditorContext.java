package unnamed;

/**
 * What a schedule editor panel tells of itself: its handler hears when the editor changed its
 * shape (another schedule type was picked), so the dialog around it can fit it.
 */
public class EditorContext
{
	private ScheduleDialogHandler handler = null;

	public final void setHandler(ScheduleDialogHandler handler)
	{
		this.handler = handler;
	}

	public final void fireChanged()
	{
		// With no handler set, the change is dropped; setHandler(null) silences it.
		if (handler != null)
			handler.onEditorChanged();
	}
}
