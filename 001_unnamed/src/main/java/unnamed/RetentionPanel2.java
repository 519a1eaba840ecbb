/*
 * Builds the retention policy node of a backup set's tree: its icon, a title naming the set, and
 * the set's RetentionPanel, padded, inside a bordered scroll pane.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * The retention policy node of a backup set.
 */
public class RetentionPanel2 extends BasePanel
{
	public static final ImageIcon icon = new ImageIcon(RetentionPanel2.class.getResource("/image/nodeRetention.gif"));

	public RetentionPanel2(BackupSet backupSet)
	{
		setPanelIcon(icon);
		// With no set, the panel keeps only its icon, with no title and no content.
		if (backupSet == null)
			return;

		setPanelTitle(UIRes.instance.getMessage("T_RETENTION") + " (" + backupSet.getName() + ")");
		JComponent content = new RetentionPanel(backupSet);
		content.setBorder(new EmptyBorder(5, 5, 5, 5));
		JScrollPane scrollPane = new JScrollPane(content);
		scrollPane.setBorder(new PanelBorder());
		add(scrollPane);
	}
}
