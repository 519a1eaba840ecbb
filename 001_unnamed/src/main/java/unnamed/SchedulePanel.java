/*
 * Builds the filter node's panel for a backup set. The filter icon is always set. When there is a
 * set, the panel also gets a title with the set's name and a FilterListPanel inside a scroll pane.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * The filter node of a backup set: the list of its filters.
 */
public class SchedulePanel extends BasePanel
{
	public static final ImageIcon icon = new ImageIcon(SchedulePanel.class.getResource("/image/nodeFilter.gif"));

	public SchedulePanel(BackupSet backupSet)
	{
		setPanelIcon(icon);
		// A null set leaves the panel with only its icon: no title and no content.
		if (backupSet == null)
			return;

		setPanelTitle(UIRes.instance.getMessage("T_FILTER") + " (" + backupSet.getName() + ")");
		JComponent content = new FilterListPanel(backupSet);
		// The 5-pixel empty border keeps the filter list off the scroll pane's edge, and the pane
		// itself gets the panel border.
		content.setBorder(new EmptyBorder(5, 5, 5, 5));
		JScrollPane scrollPane = new JScrollPane(content);
		scrollPane.setBorder(new PanelBorder());
		add(scrollPane);
	}
}
