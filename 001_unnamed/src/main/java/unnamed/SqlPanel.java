package unnamed;

import com.ixdaria.obm.ui.UIRes;

import javax.swing.ImageIcon;

/**
 * The extra backup node of a backup set (shown on Windows only, and hidden by custom.xml's
 * hide-extra-backup). The code holds no settings for it, so the panel shows only its header.
 */
public class SqlPanel extends BasePanel
{
	/**
	 * The icon and title are loaded once, when the class is loaded.
	 */
	public static final ImageIcon icon = new ImageIcon(SqlPanel.class.getResource("/image/nodeSQL.gif"));

	public static final String title = UIRes.instance.getMessage("T_EXTRA_BACKUP");

	public SqlPanel(BackupSet backupSet)
	{
		setPanelIcon(icon);
		// With no set, only the icon is shown.
		if (backupSet == null)
			return;

		setPanelTitle(title + " (" + backupSet.getName() + ")");
	}
}
