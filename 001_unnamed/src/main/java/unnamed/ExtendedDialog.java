package unnamed;

/**
 * The schedule dialog of a Lotus set: its panel is a LotusBackupTypePanel for the product type
 * the dialog is given in place of a name (the set's application type).
 */
public class ExtendedDialog extends ScheduleDialog
{
	public ExtendedDialog(java.awt.Frame owner, ScheduleList context,
	                            String title)
	{
	    super(owner, context, title);
	}
	
	public ExtendedDialog(java.awt.Dialog owner, ScheduleList context,
	                            String title)
	{
	    super(owner, context, title);
	}
	
	public ExtendedDialog(java.awt.Frame owner, ScheduleList context,
	                            String title, BaseSetting setting)
	{
	    super(owner, context, title, setting);
	}
	
	public ExtendedDialog(java.awt.Dialog owner, ScheduleList context,
	                            String title, BaseSetting setting)
	{
	    super(owner, context, title, setting);
	}

	/**
	 * Create panel
	 * @param owner the panel owner
	 * @return BaseSettingPanel
	 */

	protected
	final BaseSettingPanel createEditor(EditorContext owner)
	{
	    // Used for every constructor form; the product type comes from the superclass.
	    return new LotusBackupTypePanel(owner,	scheduleName);
	}
}
