package unnamed;

/**
 * The plain schedule editor (of BackupSetDialog, and of a file set's schedule dialog): the
 * schedule's name, type, time and duration; its schedules run a file backup.
 */
public class DefaultTypePanel extends BaseSettingPanel
{
	public DefaultTypePanel(EditorContext context)
	{
		super(context);
		buildLayout();
	}

	public final String getTypeName()
	{
		return "FILE";
	}

	/**
	 * The type is always FILE; a name passed in is ignored.
	 */
	public final void setTypeName(String typeName)
	{
	}
}
