/*
 * Builds the local copy node of a backup set: the icon is always set, and a title and a scrolled
 * BackupOptionsPanel of the set follow only when a set is given.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * The local copy node of a backup set.
 */
public class LocalCopyPanel extends BasePanel
{
	public static final ImageIcon icon = new ImageIcon(LocalCopyPanel.class.getResource("/image/nodeLCopy.gif"));

	public LocalCopyPanel(BackupSet backupSet)
	{
		setPanelIcon(icon);
		// A null set leaves a panel with its icon but no title or content.
		if (backupSet == null)
			return;

		setPanelTitle(UIRes.instance.getMessage("T_LCOPY") + " (" + backupSet.getName() + ")");
		JComponent content = new BackupOptionsPanel(backupSet);
		content.setBorder(new EmptyBorder(5, 5, 5, 5));
		JScrollPane scrollPane = new JScrollPane(content);
		scrollPane.setBorder(new PanelBorder());
		add(scrollPane);
	}
}
