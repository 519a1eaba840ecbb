package unnamed;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Tree dialog whose nodes are OwnerTreeNode instances wrapping each Owner.
 */
public class TreeNodeDialog extends BaseTreeDialog {

	public TreeNodeDialog(Frame frame, TreeDataSource datasource, String title) {
		super(frame, datasource, title);
	}

	public TreeNodeDialog(Dialog dialog, TreeDataSource datasource, String title) {
		super(dialog, datasource, title);
	}

	public TreeNodeDialog(Frame frame, TreeDataSource datasource, String title,
		BaseSetting baseSetting) {
		super(frame, datasource, title, baseSetting);
	}

	public TreeNodeDialog(Dialog dialog, TreeDataSource datasource, String title,
		BaseSetting baseSetting) {
		super(dialog, datasource, title, baseSetting);
	}

	protected final BaseTypePanel createTreeNode(Owner object) {
		return new OwnerTreeNode(object);
	}

}
