package unnamed;

/**
 * A schedule's row in a BaseEditorPanel's list; its summary is the schedule's name.
 */
class ItemEditor
{
	protected final BaseSetting setting;

	ItemEditor(BaseEditorPanel panel, BaseSetting setting)
	{
		this.setting = setting;
	}

	protected String getSummary()
	{
		return setting.getText();
	}
}
