/*
 * Schedule dialog that keeps every constructor of ScheduleDialog unchanged and differs only in
 * createEditor, which supplies an AlternatePanel as the editing panel.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Same dialog as ScheduleDialog, using the alternate type panel.
 */
public class AlternateDialog extends ScheduleDialog {

	public AlternateDialog(Frame parent, ScheduleList adv, String sBackupSetID) {
		super(parent, adv, sBackupSetID);
	}

	public AlternateDialog(Dialog parent, ScheduleList adv, String sBackupSetID) {
		super(parent, adv, sBackupSetID);
	}

	public AlternateDialog(Frame _parent, ScheduleList _adv, String _verID, BaseSetting _node) {
		super(_parent, _adv, _verID, _node);
	}
	
	public AlternateDialog(Dialog _parent, ScheduleList _adv, String _verID, BaseSetting _node) {
		super(_parent, _adv, _verID, _node);
	}

	/**
	 * Builds a new panel on each call and hands the owner context straight to it.
	 */
	protected final BaseSettingPanel createEditor(final EditorContext _owner) {
		return new AlternatePanel(_owner);
	}
}
