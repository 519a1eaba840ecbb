/*
 * Builds a scrollable panel for one backup set, with a pre-backup and a post-backup command editor
 * stacked under titled borders. The icon is set before the null check, so a null backup set gives
 * a panel with only its icon and no title or content.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class CommandToolPanel extends BasePanel {
	public final static ImageIcon cmdToolIcon = new ImageIcon(CommandToolPanel.class.getResource("/image/nodeCmd.gif"));

	public CommandToolPanel(BackupSet backupSet) {
		setPanelIcon(cmdToolIcon);
		if (backupSet == null) return;

		setPanelTitle(UIRes.instance.getMessage("T_CMDTOOL") + " (" + backupSet.getName() + ")");
		JPanel cmdPanel = new JPanel(new BorderLayout(0, 0));
		JPanel panel = new JPanel(new BorderLayout(0 ,0));
		// Putting the content in the North slot of a BorderLayout keeps it at its preferred height
		// instead of stretching to fill the scroll pane.
		cmdPanel.add("North", panel);

		JPanel panel0 = new JPanel(new BorderLayout(0, 5));
		panel0.setBorder(new EmptyBorder(5, 5, 5, 5));
		// The West slot likewise keeps panel0 at its preferred width.
		panel.add("West", panel0);

		JPanel preBackupPanel = new JPanel(new BorderLayout(0, 0));
		preBackupPanel.setBorder(BackupManager.createTitledBorder(UIRes.instance.getMessage("T_BACKUP_PRE")));
		// The second CommandPanel argument is 0 for the editor under the pre-backup title and 1
		// for the one under the post-backup title.
		preBackupPanel.add("Center", new CommandPanel(backupSet, 0));
		panel0.add("North", preBackupPanel);

		JPanel postBackupPanel = new JPanel(new BorderLayout(0, 0));
		postBackupPanel.setBorder(BackupManager.createTitledBorder(UIRes.instance.getMessage("T_BACKUP_POST")));
		postBackupPanel.add("Center", new CommandPanel(backupSet, 1));
		panel0.add("Center", postBackupPanel);

		JScrollPane scrollPane = new JScrollPane(cmdPanel);
		scrollPane.setBorder(new PanelBorder());
		this.add(scrollPane);
	}
}
