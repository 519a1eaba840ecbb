package unnamed;

import java.awt.BorderLayout;

/**
 * The settings on the set node of a MySQL backup set: the common ones, then the MySQL server's
 * host and port and the path to mysqldump.
 */
public class MySqlSettingsPanel extends BackupSetSettingsPanel
{
	public MySqlSettingsPanel(BackupSet backupSet)
	{
		super(backupSet);
		// The host, port and mysqldump path fields take the centre of the base panel's border
		// layout.
		add(new MySqlPanel(backupSet), BorderLayout.CENTER);
	}
}
