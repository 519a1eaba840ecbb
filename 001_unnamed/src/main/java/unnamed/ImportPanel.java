/*
 * Builds a backup set's delta panel: the shared icon, a title with the set's name, and a bordered,
 * scrolled DeltaPanel.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * The in-file delta node of a backup set.
 */
public class ImportPanel extends BasePanel
{
	public static final ImageIcon icon = new ImageIcon(ImportPanel.class.getResource("/image/nodeDelta.gif"));

	public ImportPanel(BackupSet backupSet)
	{
		setPanelIcon(icon);
		// With no set, the panel keeps only its icon and gets no title or content.
		if (backupSet == null)
			return;

		setPanelTitle(UIRes.instance.getMessage("T_DELTA") + " (" + backupSet.getName() + ")");
		JComponent content = new DeltaPanel(backupSet);
		content.setBorder(new EmptyBorder(5, 5, 5, 5));
		JScrollPane scrollPane = new JScrollPane(content);
		scrollPane.setBorder(new PanelBorder());
		add(scrollPane);
	}
}
