package unnamed;

/**
 * The settings of an Oracle backup set: those of every set with the set's login, host, port and SID
 * (OracleServerPanel), the network authentication of which can be hidden.
 */
public class SouthPanelContainer extends OracleServerPanel
{
	public SouthPanelContainer(BackupSet backupSet)
	{
		super(backupSet);
	}

	/**
	 * A database set being made has no network paths, so its dialog hides their authentication.
	 */
	public final void setOptionsVisible(boolean visible)
	{
		// nraPanel comes from OracleServerPanel. Only its visibility changes; its values are kept.
		nraPanel.setVisible(visible);
	}
}
