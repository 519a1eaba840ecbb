package unnamed;

/**
 * Setting dialog whose panel is a SettingTypePanel built from the inherited setting.
 */
public class ExtendedDialog extends SettingDialog
{
	public ExtendedDialog(java.awt.Frame owner, SettingContext context,
	                            String title)
	{
	    super(owner, context, title);
	}
	
	public ExtendedDialog(java.awt.Dialog owner, SettingContext context,
	                            String title)
	{
	    super(owner, context, title);
	}
	
	public ExtendedDialog(java.awt.Frame owner, SettingContext context,
	                            String title, BaseSetting setting)
	{
	    super(owner, context, title, setting);
	}
	
	public ExtendedDialog(java.awt.Dialog owner, SettingContext context,
	                            String title, BaseSetting setting)
	{
	    super(owner, context, title, setting);
	}

	/**
	 * Create panel
	 * @param owner the panel owner
	 * @return BaseTypePanel
	 */

	protected
	final BaseTypePanel createPanel(Owner owner)
	{
	    // Used for every constructor form; setting comes from the superclass.
	    return new SettingTypePanel(owner,	setting);
	}
}
