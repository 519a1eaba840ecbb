package unnamed;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * The schedule dialog of an MS SQL set: its schedules run a database, differential or log backup.
 */
public class StandardDialog extends ScheduleDialog {

	public StandardDialog(Frame parent, ScheduleList adv, String sBackupSetID) {
		super(parent, adv, sBackupSetID);
	}

	public StandardDialog(Dialog parent, ScheduleList adv, String sBackupSetID) {
		super(parent, adv, sBackupSetID);
	}

	public StandardDialog(Frame _parent, ScheduleList _adv, String _verID, BaseSetting _node) {
		super(_parent, _adv, _verID, _node);
	}
	
	public StandardDialog(Dialog _parent, ScheduleList _adv, String _verID, BaseSetting _node) {
		super(_parent, _adv, _verID, _node);
	}
	
	/**
	 * Supplies the panel for this dialog's type page.
	 */
	protected final BaseSettingPanel createEditor(final EditorContext _owner) {
		return new BackupTypePanel(_owner);
	}
}
