package unnamed;

/**
 * The settings on the set node of a MS SQL Server backup set: the common ones, whose Properties open the
 * type's own properties.
 */
public class MsSqlSettingsPanel extends BackupSetSettingsPanel
{
	public MsSqlSettingsPanel(BackupSet backupSet)
	{
		// Adds nothing of its own; the common settings make the whole view.
		super(backupSet);
	}
}
