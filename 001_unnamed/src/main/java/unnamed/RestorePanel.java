package unnamed;

import com.ixdaria.obm.ui.UIRes;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * The settings node of a backup set: its transfer block size, temporary folder and file
 * permissions, with the symbolic link and shadow copy choices of a file set and the archived log
 * deletion of an Oracle set.
 */
public class RestorePanel extends BasePanel
{
	public static final ImageIcon icon = new ImageIcon(RestorePanel.class.getResource("/image/nodeSetting.gif"));

	public RestorePanel(BackupSet backupSet)
	{
		setPanelIcon(icon);
		// With no backup set only the icon is set and the panel stays empty.
		if (backupSet == null)
			return;

		// The title is the settings message plus the set's name in brackets.
		setPanelTitle(UIRes.instance.getMessage("T_SETTING") + " (" + backupSet.getName() + ")");
		JComponent content = createSettingsPanel(backupSet);
		// Five pixels of padding on each side inside the scroll pane.
		content.setBorder(new EmptyBorder(5, 5, 5, 5));
		JScrollPane scrollPane = new JScrollPane(content);
		scrollPane.setBorder(new PanelBorder());
		add(scrollPane);
	}

	protected static final JComponent createSettingsPanel(BackupSet backupSet)
	{
		String type = backupSet.getApplicationType();
		// A file-type set gets symbolic link and shadow copy choices, an Oracle set archived log
		// deletion, and any other set the owner panel.
		if (BackupSetUtil.isFileType(type))
			return new SymlinkShadowCopyPanel(backupSet);
		// Matched on the exact application type text; any other spelling falls through.
		if ("Oracle Database Server".equals(type))
			return new ArchivedLogDeletionPanel(backupSet);
		return new ItemOwnerPanel(backupSet);
	}
}
