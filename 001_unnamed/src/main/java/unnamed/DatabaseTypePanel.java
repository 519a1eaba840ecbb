package unnamed;

import com.ixdaria.obm.ui.UIRes;

import javax.swing.JLabel;

/**
 * Type panel for a MySQL database backup.
 */
public class DatabaseTypePanel
	extends BaseTypePanel {
	JLabel label = new JLabel();
	
	protected final void initUi() {
		label.setText(UIRes.INSTANCE.getMessage("TYPE_BACKUP_MYSQL_DB"));
		addLabel(label);
		finishLayout();
	}
	
	public DatabaseTypePanel(Owner owner) {
		super(owner);
		initUi();
	}
	
	/**
	 * The type name is fixed, and setTypeName ignores its argument.
	 */
	public final String getTypeName() {
		return "DATABASE";
	}
	
	public final void setTypeName(String typeName) {
		// do nothing
	}
}
