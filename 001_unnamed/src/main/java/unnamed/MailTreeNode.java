/*
 * Restore-tree node that carries an icon, a label, read-only and enabled flags and, when its user
 * object is a DeltaRecord, a deleted flag with status text. Its sort key joins the record's
 * prefix, path, name and suffix. The panel's session uses that key to compute the selection status
 * and whether the node is editable.
 */
package unnamed;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

class MailTreeNode extends DefaultMutableTreeNode {
	protected Icon icon = null;
	protected String label = "";
	protected boolean readOnly = false;
	protected boolean enabled = true;

	// Set to true if the node is deleted.
	protected boolean deleted = false;
	protected String statusText = "";

	private final RestoreTreePanel panel;

	public MailTreeNode(RestoreTreePanel panel) {
		this.panel = panel;
	}

	public MailTreeNode(RestoreTreePanel panel, Object obj, Icon icon, String label, boolean readOnly, boolean enabled) {
		super(obj);
		this.panel = panel;

		this.icon = icon;
		this.label = label;
		this.readOnly = readOnly;
		this.enabled = enabled;

		if (obj != null) {
			if (obj instanceof DeltaRecord) {
				deleted = ((DeltaRecord)obj).isDeleted();
				if (deleted)
					statusText = "Deleted";
			}
		}
	}

	/**
	 * Encodes the two flags as 3 when both are set, 2 for complete only, 1 for partial only and 0
	 * for neither.
	 */
	protected final int statusCode(boolean isComplete, boolean isPartial) {
		int statusCode = 0;
		if (isComplete) {
			if (isPartial)
				statusCode = 3;
			else
				statusCode = 2;
		}
		else if (isPartial)
			statusCode = 1;
		return statusCode;
	}

	/**
	 * An empty key gives 0, so a node whose user object is not a DeltaRecord always reports 0. For
	 * example, a key that isIncluded accepts but hasDescendantIn rejects gives status 1.
	 */
	protected final int computeStatus(String searchKey) {
		if (searchKey == null || "".equals(searchKey)) return 0;

		boolean isComplete = panel.session.hasDescendantIn(searchKey);
		boolean isPartial = panel.session.isIncluded(searchKey);

		return statusCode(isComplete, isPartial);
	}

	public final Icon getIcon() {
		return icon;
	}

	/**
	 * Returns "" for a null user object or one that is not a DeltaRecord.
	 */
	public final String getSortKey() {
		if (userObject != null) {
			if (userObject instanceof DeltaRecord) {
				DeltaRecord record = (DeltaRecord)userObject;
				return new StringBuffer().append(record.getKeyPrefix()).append(record.getKeyPath()).append(record.getKeyName()).
				append(record.getKeySuffix()).toString();
			}
		}
		return "";
	}

	public final int getStatusIndex() {
		return computeStatus(getSortKey());
	}

	public final String getStatusText() {
		return statusText;
	}

	public final boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Always false, whatever the node holds.
	 */
	public final boolean isExpandable() {
		return false;
	}

	public final boolean isActionEnabled() {
		return enabled;
	}

	/**
	 * A node with no sort key is never editable; otherwise it is editable unless the session
	 * reports its key as a new path.
	 */
	public final boolean isEditable() {
		String searchKey = getSortKey();
		if (searchKey == null || "".equals(searchKey)) return false;
		return !panel.session.isNewPath(searchKey);
	}

	public final String toString() {
		return label;
	}
}
