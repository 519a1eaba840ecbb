/*
 * Four constructors pass a Frame or Dialog owner, the schedule list and the title, with an
 * optional BaseSetting, straight to ScheduleDialog. The only override, createEditor, returns a new
 * OwnerTreeNode for each context it is given.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Schedule dialog whose editor is an OwnerTreeNode.
 */
public class TreeNodeDialog extends ScheduleDialog {

	public TreeNodeDialog(Frame frame, ScheduleList datasource, String title) {
		super(frame, datasource, title);
	}

	public TreeNodeDialog(Dialog dialog, ScheduleList datasource, String title) {
		super(dialog, datasource, title);
	}

	public TreeNodeDialog(Frame frame, ScheduleList datasource, String title,
		BaseSetting baseSetting) {
		super(frame, datasource, title, baseSetting);
	}

	public TreeNodeDialog(Dialog dialog, ScheduleList datasource, String title,
		BaseSetting baseSetting) {
		super(dialog, datasource, title, baseSetting);
	}

	protected final BaseSettingPanel createEditor(EditorContext object) {
		return new OwnerTreeNode(object);
	}

}
