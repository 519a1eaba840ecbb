package unnamed;

/**
 * The settings on the set node of a Lotus Domino and Lotus Notes backup set: the common ones, whose Properties open the
 * type's own properties.
 */
public class LotusSettingsPanel extends BackupSetSettingsPanel
{
	/**
	 * Everything comes from BackupSetSettingsPanel. This type adds no settings.
	 */
	public LotusSettingsPanel(BackupSet backupSet)
	{
		super(backupSet);
	}
}
