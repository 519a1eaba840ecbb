package unnamed;

/**
 * The restore location radio buttons of the restore dialog, handed to its handleItemChange.
 */
class RestoreItemListener extends OptionItemListener
{
	RestoreItemListener(RestoreDialog owner)
	{
		// The dialog whose radio buttons this listener reports on.
		super(owner);
	}
}
