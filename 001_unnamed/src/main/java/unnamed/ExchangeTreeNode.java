/*
 * Builds the Microsoft Exchange part of a file-style backup tree. Each node wraps a File path and
 * asks the owning ExchangeTree's backup manager for the entries under that path. It then adds one
 * child per recognized entry type, with that type's icon. loadChildren rebuilds a node's children
 * and descends into each expandable child, so loading one node loads its whole subtree.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MSExchangeBackupManager$Node;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;

import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.Icon;

class ExchangeTreeNode extends FileNode {
private final ExchangeTree owner;

public ExchangeTreeNode(ExchangeTree owner, Object object, Icon icon, String string, boolean b, boolean b1, boolean b2) {
    super(owner, object, icon, string, b, b1, b2, false);
    this.owner = owner;
}

@Override
public final void loadChildren() {
    // Nodes without a File user object have no path to list, so they keep their current children.
    if (userObject == null) {return;}
    if (!(userObject instanceof File)) {return;}

    this.removeAllChildren();
    loadChildNodes();

    final Enumeration c = children();
    while (c.hasMoreElements()) {
        // The cast holds because addNode adds only ExchangeTreeNode children.
        final ExchangeTreeNode node = (ExchangeTreeNode)c.nextElement();
        if (node.canExpand()) {
            node.loadChildren();
        }
    }
}

protected final void loadChildNodes() {
    // The manager is given a path with "Microsoft Exchange Server" passed to replaceFirstN to be
    // replaced by an empty string. Any leading separator left behind is dropped.
    String path = StringUtil.replaceFirstN(((File)userObject).getPath(), "Microsoft Exchange Server", "", 1);
    if (path.startsWith(File.separator)) {
        path = path.substring(1);
    }

    Collection nodes = owner.backupManager.list(path);
    // A null listing leaves the node with no children.
    if (nodes == null) {
        return;
    }

    MSExchangeBackupManager$Node node;
    // addNode sits in the loop's update clause, so it runs after each element is fetched in the
    // body, and every listed entry is offered once.
    for (Iterator i = nodes.iterator(); i.hasNext(); addNode(node)) {
        node = (MSExchangeBackupManager$Node)i.next();
    }
}

protected final void addNode(MSExchangeBackupManager$Node node) {
    if (node == null) return;
    boolean b = true;
    boolean b1 = true;
    String name = node.getName();
    String type = node.getType();

    Icon icon;

    // Servers get false for b1 and databases get false for b. Any type other than these four is
    // skipped without adding a child.
    if ("SERVER_TYPE".equals(type)) {
        icon = ExchangeTree.serverIcon;
        b1 = false;
    } else if ("END_POINT_ANNOTATION_TYPE".equals(type)) {
        icon = ExchangeTree.endPointIcon;
    } else if ("STORAGE_GROUP_TYPE".equals(type)) {
        icon = ExchangeTree.storageGroupIcon;
    } else if ("DATABASE_TYPE".equals(type)) {
        icon = ExchangeTree.databaseIcon;
        b = false;
    }
    else {
        return;
    }

    // The child's File is this node's File plus the entry name, so a later listing on the child
    // asks for the deeper path.
    add(new ExchangeTreeNode(owner, new File((File)userObject, name), icon, name, b, b1, false));
}
}
