package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The settings of a backup set on its set node: the summary of the set with its network
 * authentication and its Properties button (LotusStrings). The panels of the database and Lotus
 * types add their own part under it.
 */
public class BackupSetSettingsPanel extends JPanel
{
	protected BackupSet backupSet = null;
	protected LotusStrings summaryPanel = null;

	public BackupSetSettingsPanel(BackupSet backupSet)
	{
		// The 5-pixel gap separates the summary from the part a subclass adds.
		super(new BorderLayout(0, 5));
		this.backupSet = backupSet;
		summaryPanel = new LotusStrings(backupSet);
		// The summary takes the north, so a subclass's part has to go in another region.
		add(summaryPanel, BorderLayout.NORTH);
	}

	/**
	 * A set that is still being made has no properties to open yet.
	 */
	public final void setEditMode(boolean editMode)
	{
		summaryPanel.propertiesButton.setVisible(editMode);
	}
}
