/*
 * Header panel for the database backup type: the label text comes from UI resources, getTypeName
 * always returns "DATABASE", and setTypeName ignores its argument.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import javax.swing.JLabel;

/**
 * Type panel for a MySQL database backup.
 */
public class DatabaseTypePanel
	extends BaseSettingPanel {
	JLabel label = new JLabel();
	
	protected final void initUi() {
		label.setText(UIRes.INSTANCE.getMessage("TYPE_BACKUP_MYSQL_DB"));
		setHeaderLabel(label);
		finishLayout();
	}
	
	public DatabaseTypePanel(EditorContext owner) {
		super(owner);
		initUi();
	}
	
	public final String getTypeName() {
		return "DATABASE";
	}
	
	public final void setTypeName(String typeName) {
		// do nothing
	}
}
