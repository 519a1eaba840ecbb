/*
 * Builds the view of one set's encryption node: the node icon, a title joining the encryption
 * label with the set's name, and an EncryptionPanel2 for the set's ID in a bordered scroll pane,
 * kept in the encryption field.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * The encryption node of a backup set: the encryption setting it keeps in config.sys.
 */
public class BackupPanel extends BasePanel
{
	public static final ImageIcon icon = new ImageIcon(BackupPanel.class.getResource("/image/nodeEncrypt.gif"));

	EncryptionPanel2 encryption;

	public BackupPanel(BackupSet backupSet)
	{
		setPanelIcon(icon);
		// A null set gets only the icon, with no title or content.
		if (backupSet == null)
			return;

		setPanelTitle(UIRes.instance.getMessage("T_ENCRYPT") + " (" + backupSet.getName() + ")");
		JComponent content = encryption = new EncryptionPanel2(backupSet.getBackupSetId());
		content.setBorder(new EmptyBorder(5, 5, 5, 5));
		JScrollPane scrollPane = new JScrollPane(content);
		scrollPane.setBorder(new PanelBorder());
		add(scrollPane);
	}
}
