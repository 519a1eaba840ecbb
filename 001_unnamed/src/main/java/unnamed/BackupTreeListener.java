/*
 * Keeps a backup set tree panel in step with backup set events. Each handler takes a set id from
 * the event data, then finds, adds, removes or reloads the matching node. Edit and deselect events
 * switch a node's state on or off and change the panel's status icon. Select, remove and refresh
 * events add, drop or reload nodes.
 */
package unnamed;

import javax.swing.ImageIcon;
import javax.swing.tree.TreePath;

class BackupTreeListener
    extends BackupSetEventAdapter
{

  BackupTreeListener(BackupSetTreePanel2 panel)
  {
    this.panel = panel;
  }

  public final void onRefresh(FileEvent event)
  {
    this.panel.selectNode(this.panel.rootNode);
  }

  public final void onEditSelected(FileEvent event)
  {
    BackupTreeNode node =
        this.panel.findSetNode( (String) event.getData());
    if (node == null)
    {
      return;
    }

    // Marks the node active, switches the status icon to ctrlBackup-r.gif, then selects and
    // focuses that node in the tree.
    BackupSetTreePanel2.setNodeStateOf(this.panel, node, true);
    this.panel.setStatusIcon(new ImageIcon( (resourceClass == null ? (resourceClass = loadClass(
        "unnamed.BackupSetTreePanel2")) : resourceClass).getResource("/image/ctrlBackup-r.gif")));
    this.panel.tree.setSelectionPath(new TreePath(node.getPath()));
    this.panel.tree.requestFocus();
  }

  public final void onDeselected(FileEvent event)
  {
    BackupTreeNode node =
        this.panel.findSetNode( (String) event.getData());
    if (node == null)
    {
      return;
    }

    BackupSetTreePanel2.setNodeStateOf(this.panel, node, false);
    // The plain icon returns only when no backup is still running, so deselecting one set while
    // another runs keeps the current icon.
    if (BackupManager.runningCount() == 0)
    {
      this.panel.setStatusIcon(new ImageIcon( (resourceClass == null ? (resourceClass = loadClass(
          "unnamed.BackupSetTreePanel2")) : resourceClass).getResource("/image/ctrlBackup.gif")));
    }
  }

  public final void onSelectPath(FileEvent event)
  {
    String name = (String) event.getData();
    if (name == null)
    {
      return;
    }

    this.panel.addBackupSet(BackupSetUtil.getBackupSetById(name));
  }

  public final void onRemove(FileEvent event)
  {
    BackupSetTreePanel2.removeSetOf(this.panel, (String) event.getData());
  }

  public final void onRefreshTree(FileEvent event)
  {
    BackupSetTreePanel2.reloadNodeOf(this.panel,
        BackupSetTreePanel2.selectedNodeOf(this.panel));
  }

  /**
   * Resolves the class used to look up icon resources; the result is cached in resourceClass, and
   * a missing class becomes a NoClassDefFoundError.
   */
  static final Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException cnf)
    {
      throw new NoClassDefFoundError(cnf.getMessage());
    }
  }

  private final BackupSetTreePanel2 panel;
  static Class resourceClass;
}
