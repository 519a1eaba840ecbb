package unnamed;

import com.ixdaria.afc.microsoft.ExMessageNodes$Node;

import java.util.Vector;

import javax.swing.Icon;

/**
 * Tree node of an Exchange mail set (ExchangeTreePanel): a domain, a mailbox or public folder
 * tree, a folder or a message, as the mail backup manager lists them. A folder's items are
 * listed when it is opened.
 */
class DomainTreeNode extends RootNode {
	protected boolean selectable;
	private final ExchangeTreePanel provider;

	public DomainTreeNode(ExchangeTreePanel _panel) {
		super(_panel);
		provider = _panel;
		// The root node cannot be selected.
		selectable = false;
	}

	public DomainTreeNode(ExchangeTreePanel _panel, ExMessageNodes$Node _node, Icon _icon, String _label, boolean _allowChildren, boolean _expandable, boolean _selectable) {
		super(_panel, _node, _icon, _label, _allowChildren, _expandable);
		provider = _panel;
		selectable = _selectable;
	}

	public final ExMessageNodes$Node getMessageNode() {
		return (ExMessageNodes$Node) userObject;
	}

	public final String getNodeType() {
		// A node without a message node, such as the root, has the empty type.
		return userObject == null ? "" : getMessageNode().getType();
	}

	/**
	 * Lists the node's items again from the backup manager; a listing failure leaves it empty.
	 */
	public final void loadChildren() {
		// Cleared first so reopening a folder lists its items once, not twice.
		removeAllChildren();
		if (userObject == null) {
			return;
		}

		Vector nodes;
		try {
			nodes = provider.backupManager.list(getMessageNode().getPath());
		} catch (Exception e) {
			// A failed listing is dropped silently and the node stays empty.
			return;
		}

		for (int i = 0; i < nodes.size(); i++) {
			ExMessageNodes$Node node = (ExMessageNodes$Node) nodes.elementAt(i);
			// Each child allows children only if it is a folder. Every child is expandable and
			// selectable.
			add(new DomainTreeNode(provider, node, ExchangeTreePanel.iconFor(node.getType()), node.toString(), node.isDir(), true, true));
		}
	}

	public final boolean isSelectable() {
		return selectable;
	}
}
