/*
 * Builds and drives a Swing tree for picking the files and folders that a BackupSet includes.
 * reloadTree asks createRootNode for a root, which is either one node per FileSystemView root or,
 * when super.readOnly is true, a Windows layout. That layout has registry-based quick-folder
 * groups, a computer node holding drives, mapped drives, UNC server nodes and extra roots, and the
 * other shell entries. UNC nodes come from selected paths that no longer exist: buildPathIndex
 * flattens each one into its ancestor chain in the parallel paths and pathExists arrays.
 * findPathIndex, getChildPaths and hasChildPath then walk that index through the shared pathIndex
 * cursor. Select and deselect requests recurse through group nodes, and the reflective
 * FileSystemView helpers fall back to fixed defaults once shellApiAvailable turns false.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.event.TreeExpansionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Shows file system in a tree.
 */

public class FileSystemTree
    extends TreeBrowserPanel
{
    /**
     * Creates the panel with a tree to browse file system items.
     * @param settings BackupSet
     */

    public FileSystemTree(BackupSet settings)
    {
        // The base panel is set up first. Field initializers such as popupMenu and extraRoots run
        // before the statements after super, so initActions below can already add items to
        // popupMenu.
        super(settings);

        tree.setRootVisible(false);

        initActions();

        initListeners();

        // fileSystemView must be assigned before reloadTree, because createRootNode calls
        // fileSystemView.getRoots() directly and the reflective helpers invoke their methods on
        // it.
        fileSystemView = FileSystemView.getFileSystemView();

        // The tree is built only once here. Paths registered later through addExtraPath appear
        // only after another reloadTree call.
        reloadTree();
    }

    /**
     * Reload root nodes.
     * It is to get the latest information (file system) from operation system.
     */

    protected void reloadTree()
    {
        // Each call queries the disks and, in readOnly mode, the registry again, so the tree
        // reflects the state at the moment of the call.
        RootNode root = createRootNode();

        // A new DefaultTreeModel replaces the old one outright instead of updating its nodes, and
        // a new renderer built with this panel is installed alongside it.
        tree.setModel(new DefaultTreeModel(root));
        tree.setCellRenderer(new FileTreeCellRenderer(this));

        setContent(tree);

        // Expansion runs only after the model is installed and the tree is placed in the panel,
        // because a TreePath can only be expanded for nodes of the tree's current model.
        expandFirstChild(root);
    }

    /**
     * Creates the root node.
     * @return RootNode
     */

    protected RootNode createRootNode()
    {
        // readOnly selects the layout. True gives the Windows tree from buildWindowsRoot; false
        // gives one expandable node per FileSystemView root.
        if (super.readOnly)
        {
            return buildWindowsRoot();
        }

        // This node, built with only the panel, is the invisible top node (the constructor calls
        // setRootVisible(false)). It is returned as a RootNode, so FileTreeNodeBase is a RootNode
        // type.
        FileTreeNodeBase root = new FileTreeNodeBase(this);
        File[] files = fileSystemView.getRoots();

        // Roots are ordered with ArrayUtil.sort before nodes are made. Each node is labelled with
        // the root's full path, so a root "C:\" is shown as "C:\".
        ArrayUtil.sort(files);

        for (int i = 0; i < files.length; i++)
        {
            FileTreeNodeBase file = new FileTreeNodeBase(this,
                files[i], rootIcon, files[i].getPath(), true);

            // Roots are marked expandable without reading their contents at this point.
            file.markExpandable();

            root.add(file);
        }

        return root;
    }

    /**
     * Build the root node for Windows file system.
     * @return RootNode
     */

    protected final RootNode buildWindowsRoot()
    {
        // Invisible top node. The standard and advanced quick-folder groups are added before the
        // computer node, and the shell entries collected in extra are added after it.
        FileTreeNodeBase root = new FileTreeNodeBase(this);

        // Only roots[0] is listed further down, to find shell children such as the entry that
        // holds the drives. That entry is recognised by hasDriveRoot, not by its name.
        File[] roots = fileSystemView.getRoots();

        // Build root node for favourite folder.
        try
        {
            // Creating WindowsUtil or reading the registry can throw. The catch below then skips
            // the rest of the favourite section and keeps any group already added. If the
            // constructor itself throws, windowsUtil is not reassigned, and the build helpers
            // check it for null.
            windowsUtil = new WindowsUtil();

            FileTreeNodeBase standardNode = buildStandardFolders();

            if (standardNode != null)
            {
                root.add(standardNode);
            }

            FileTreeNodeBase advancedNode = buildAdvancedFolders();

            if (advancedNode != null)
            {
                root.add(advancedNode);
            }
        }
        catch (Exception e)
        {
            // Favourite folders are optional.
        }

        // Drives shown under "My Computer".
        File[] roots2 = null;
        // Reset on every build, so expandFirstChild only expands a computer node created by this
        // pass.
        myComputerNode = null;

        String myComputer = "";

        // extra holds the shell entries that are neither file-system folders nor the drive
        // container. They end up as direct children of the top node.
        ArrayList extra = new ArrayList();

        // java.version is compared as a plain string against "1.4", so a value that sorts below
        // it, such as "1.3.1", turns off the reflective shell calls. In that case a fixed computer
        // node labelled with the localized MY_COMPUTER message is used, and drives come from
        // File.listRoots further down.
        if (System.getProperty("java.version").compareToIgnoreCase("1.4")
            < 0)
        {
            shellApiAvailable = false;

            myComputerNode = new FileTreeNodeBase(this,
                new File(UIRes.INSTANCE.getMessage("MY_COMPUTER")), myComputerIcon,
                UIRes.INSTANCE.getMessage("MY_COMPUTER"), true, false, false, false);

            root.add(myComputerNode);
        }
        else if (roots != null && roots.length > 0)
        {
            // Only children of the first shell root for which isFileSystem returns false are
            // considered. isFileSystem returns true once shell calls are unavailable, so nothing
            // is added by this loop then.
            File[] files = roots[0].listFiles();

            if (files != null)
            {
                ArrayUtil.sort(files);

                for (int i = 0; i < files.length; i++)
                {
                    if (!isFileSystem(files[i]))
                    {
                        // An entry whose children include a drive-like path ("C:" or "C:\")
                        // becomes the computer node, and those children become the drive list. If
                        // several entries qualify, each is added to the top node, but
                        // myComputerNode and roots2 keep the last one.
                        File[] drivers = files[i].listFiles();

                        if (hasDriveRoot(drivers))
                        {
                            roots2 = drivers;

                            myComputerNode = new FileTreeNodeBase(this,
                                files[i], getSystemIcon(files[i]),
                                getDisplayName(files[i]), true, false,
                                false, false);

                            root.add(myComputerNode);
                        }
                        else
                        {
                            // Any other non-file-system entry becomes an expandable node labelled
                            // with its shell display name, held back in extra.
                            FileTreeNodeBase file = new FileTreeNodeBase(this,
                                files[i], getSystemIcon(files[i]),
                                getDisplayName(files[i]), true, false,
                                true, false);

                            file.markExpandable();

                            // The shell-folder flag is set only when os.name equals one of these
                            // two strings, ignoring case.
                            if (System.getProperty("os.name").equalsIgnoreCase(
                                "Windows XP") ||
                                System.getProperty("os.name").equalsIgnoreCase(
                                "Windows 2003"))
                            {
                                file.setShellFolder(true);
                            }

                            extra.add(file);
                        }
                    }
                }
            }
        }

        // When the shell gave no drive container, File.listRoots supplies the drive list.
        if (roots2 == null)
        {
            roots2 = File.listRoots();
        }

        // When neither branch above created a computer node, a plain one labelled with the
        // localized MY_COMPUTER message is made. It is attached to the top node only at the end.
        if (myComputerNode == null)
        {
            myComputerNode = new FileTreeNodeBase(this,
                new File(UIRes.INSTANCE.getMessage("MY_COMPUTER")), myComputerIcon,
                UIRes.INSTANCE.getMessage("MY_COMPUTER"), true, false, false, false);
        }

        // myComputerNode is set by now: by a branch above, or else as a plain "My Computer" node.
        addRootFiles(myComputerNode, roots2);

        // Add nodes for selected paths on disks that are not found now.
        buildPathIndex();

        // createUncNodes reads the paths and pathExists arrays, so buildPathIndex must run first.
        // Each server node it returns has auto query switched off before it goes under the
        // computer node.
        FileTreeNodeBase[] uncNodes = createUncNodes();

        for (int i = 0; i < uncNodes.length; i++)
        {
            FileTreeNodeBase uncNode = uncNodes[i];

            uncNode.setAutoQuery(false);

            myComputerNode.add(uncNode);
        }

        // Nodes registered through addExtraPath follow the UNC nodes under the computer node. The
        // same node objects are reused on every rebuild.
        for (int i = 0; i < extraRoots.size(); i++)
        {
            myComputerNode.add( (FileTreeNodeBase) extraRoots.get(i));
        }

        root.add(myComputerNode);

        // The held-back shell entries are appended last, after the computer node.
        for (int i = 0; i < extra.size(); i++)
        {
            root.add( (FileTreeNodeBase) extra.get(i));
        }

        return root;
    }

    /**
     * Adds the roots of Windows file system.
     * @param myComputer FileTreeNodeBase to keep all Windows file items.
     * @param files File[]
     */

    protected final void addRootFiles(FileTreeNodeBase myComputer,
                                      File[] files)
    {
        // A null parent makes the call a no-op.
        if (myComputer == null)
        {
            return;
        }

        // Store Windows drive root.
        ArrayList driveRoots = new ArrayList();
        ArrayList notDriveRoots = new ArrayList();

        // Entries are split in two: drive-like paths ("C:" or "C:\"), and other existing
        // directories that isTraversable accepts. Everything else is dropped. isTraversable
        // returns false once shell calls are unavailable, so only drives survive then.
        for (int i = 0; i < files.length; i++)
        {
            File file = files[i];

            if (isDriveFile(file))
            {
                // Windows file system driver.
                driveRoots.add(file);
            }
            else
            {
                if (file.exists() &&
                    file.isDirectory() && isTraversable(file))
                {
                    notDriveRoots.add(file);
                }
            }
        }

        Object[] temp = null;
        Object[] temp2 = null;

        // If no drive-like path was passed in, File.listRoots becomes the drive list. A listing
        // with only network folders therefore still yields the local roots, followed by those
        // folders.
        if (driveRoots.size() > 0)
        {
            temp = driveRoots.toArray();
        }
        else
        {
            temp = File.listRoots();
        }

        if (notDriveRoots.size() > 0)
        {
            temp2 = notDriveRoots.toArray();
        }

        int m = 0;
        int m2 = 0;

        if (temp != null)
        {
            ArrayUtil.sort(temp);
            m = temp.length;
        }

        if (temp2 != null)
        {
            ArrayUtil.sort(temp2);
            m2 = temp2.length;
        }

        // files2 holds the drives first and the other folders after them, each part ordered by
        // ArrayUtil.sort. m and m2 stay 0 for a missing part.
        Object[] files2 = new Object[m + m2];

        for (int i = 0; i < m; i++)
        {
            files2[i] = temp[i];
        }

        for (int i = 0; i < m2; i++)
        {
            files2[m + i] = temp2[i];
        }

        for (int i = 0; i < files2.length; i++)
        {
            // ---------------------------------------------------------
            // Special process for Virtual Disk.

            File file = (File) files2[i];

            Icon icon = null;
            String label = "";

            // Get virtual drive's name.
            String path = file.getPath();

            // For a path that RootPaths.getPathType classifies as type 4 and that has a mapped
            // path, the node is rebuilt around the mapped path. The icon is still taken from the
            // original drive, and the label becomes the mapped path followed by the drive letter
            // in parentheses, e.g. "X (Z:)" when mapped path X sits behind drive Z:.
            if (RootPaths.getPathType(path) == 4)
            {
                label = RootPaths.getMappedPath(path);

                if (label != null)
                {
                    icon = getSystemIcon(file);

                    file = new File(label);

                    // Change drive path.
                    label = label + " (" + getDriveLabel((File) temp[i]) + ")";
                }
            }
            // ---------------------------------------------------------

            if (label == null || "".equals(label))
            {
                label = getDisplayName(file);
            }

            // Fall back to the drive letter.
            if (label == null || "".equals(label))
            {
                label = getDriveLabel(file);
            }

            // Icon fallbacks run in the same way: first the shell system icon, then rootIcon.
            if (icon == null)
            {
                icon = getSystemIcon(file);
            }

            if (icon == null)
            {
                icon = rootIcon;
            }

            // The node uses the possibly replaced file, so a mapped drive's node points at its
            // mapped path and not at the drive letter.
            FileTreeNodeBase node = new FileTreeNodeBase(this,
                file, icon, label, true);

            node.markExpandable();

            myComputer.add(node);
        }
    }

    /**
     * Adds a custom root node in the tree.
     * @param path String
     */

    public final void addExtraPath(String path)
    {
        // The node is labelled with the path exactly as given and gets rootIcon. Only existing
        // directories are marked expandable, so a file path or a missing path gives an
        // unexpandable node.
        File file = new File(path);

        FileTreeNodeBase node = new FileTreeNodeBase(this,
                                                     file, rootIcon,
                                                     path, true);

        if (file.isDirectory())
        {
            node.markExpandable();
        }

        // The node is only stored here. buildWindowsRoot adds stored nodes under the computer node
        // on each readOnly rebuild, while the other branch of createRootNode ignores them.
        extraRoots.add(node);
    }

    /**
     * Indexes the selected paths that do not exist, together with all their
     * parent paths and whether each of them exists.
     */

    protected final void buildPathIndex()
    {
        // Only String entries among the selected paths are checked. Other element types are
        // skipped, and paths that exist now are left out.
        ArrayList items = settings.getSelectedPaths();
        ArrayList notFound = new ArrayList();
        Stack stack = new Stack();

        int size = items.size();

        for (int i = 0; i < size; i++)
        {
            Object obj = items.get(i);

            if (obj instanceof String)
            {
                String item = (String) obj;

                File file = new File(item);

                if (!file.exists())
                {
                    notFound.add(item);
                }
            }
        }

        size = notFound.size();

        ArrayList list = new ArrayList();
        ArrayList exists = new ArrayList();

        // Each missing path is pushed leaf-first onto the stack and popped root-first, so its
        // ancestors precede it in the index. Example: a missing "C:\a\b" gives entries "C:\",
        // "C:\a", "C:\a\b", with exists flags true, true, false when only C:\a is present.
        for (int i = 0; i < size; i++)
        {
            String item = (String) notFound.get(i);

            File file = new File(item);
            stack.push(file);

            while ( (file = file.getParentFile()) != null)
            {
                stack.push(file);
            }

            while (!stack.empty())
            {
                file = (File) stack.pop();

                // Ancestors shared by several missing paths are written once per path, so the same
                // string can occur many times. getChildPaths therefore scans every occurrence and
                // removes repeats itself.
                list.add(file.getAbsolutePath());

                if (file.exists())
                {
                    exists.add(new Boolean(true));
                }
                else
                {
                    exists.add(new Boolean(false));
                }
            }
        }

        size = list.size();

        // paths and pathExists are rebuilt as parallel arrays of equal length. When nothing is
        // missing, both have length zero rather than being null.
        paths = new String[size];
        pathExists = new boolean[size];

        for (int i = 0; i < size; i++)
        {
            paths[i] = (String) list.get(i);
            pathExists[i] = ( (Boolean) exists.get(i)).booleanValue();
        }
    }

    /**
     * Creates object array for UNC nodes from indexed paths.
     * @return FileTreeNodeBase[]
     */

    protected final FileTreeNodeBase[] createUncNodes()
    {
        ArrayList unc = null;
        ArrayList roots = new ArrayList();

        // Only missing entries that start with two separators, the UNC form on Windows, are used.
        // Existing entries and local paths are skipped.
        for (int i = -1 + 1; i < paths.length; i++)
        {
            String curPath = paths[i];
            boolean curPathExists = pathExists[i];
            int curIndex = i;

            if (curPathExists)
            {
                continue;
            }

            if (!curPath.startsWith(File.separator + File.separator))
            {
                continue;
            }

            // First, find root node.
            for (int j = 3; j < curPath.length(); j++)
            {
                if (curPath.charAt(j) == File.separatorChar)
                {
                    String root = curPath.substring(0, j + 1);

                    // Found.
                    if (!containsPath(roots, root))
                    {
                        roots.add(root);
                    }

                    break;
                }
            }
        }

        FileTreeNodeBase[] temp = new FileTreeNodeBase[roots.size()];

        for (int i = 0; i < temp.length; i++)
        {
            String item = (String) roots.get(i);

            // Each server node is labelled with its root string and marked expandable.
            temp[i] = new FileTreeNodeBase(this,
                                           new File(item),
                                           rootIcon,
                                           item,
                                           true, true, true,
                                           false);
            temp[i].markExpandable();
        }

        return temp;
    }

    /**
     * Gets the child path from indexed paths.
     * @param parentPath String
     * @return String[] returns an empty string array if child path does not
     * exist.
     */

    protected final String[] getChildPaths(String parentPath)
    {
        // children collects distinct, currently missing direct children of parentPath. The result
        // is an empty array when there are none or when parentPath is not in the index.
        ArrayList children = new ArrayList();

        // pathIndex is shared with hasChildPath and findPathIndex, so it is reset here. Each
        // findPathIndex call resumes after the previous match and returns -1 once no later
        // occurrence of parentPath remains, which ends the loop.
        pathIndex = -1;

        while (findPathIndex(parentPath) != -1)
        {
            // A match in the last slot has no following entry to inspect, so the scan stops.
            if (pathIndex >= paths.length - 1)
            {
                break;
            }

            // So far, path index is stopped at parent path. We check if the
            // next path is child one.
            String parent = paths[pathIndex];

            // buildPathIndex writes each chain root-first, so the only candidate child of a match
            // is the entry right after it. Example: missing "C:\a\b" and "C:\a\c" give C:\, C:\a,
            // C:\a\b, C:\, C:\a, C:\a\c. Then getChildPaths("C:\a") matches slots 1 and 4 and
            // returns C:\a\b and C:\a\c.
            String child = paths[pathIndex + 1];

            int len = parent.length();

            // There is at least a file seperator character if it is a child
            // path: length of child path is increased and starting characters
            // are the same as the parent path.
            if (child.length() > len)
            {
                if (child.startsWith(parent))
                {
                    // A drive root such as "C:\" already ends with its separator, so the character
                    // after it is the first letter of the child's name; isDriveRoot admits that
                    // case. For parent "C:\a", a following "C:\ab" fails the separator test and is
                    // not a child.
                    if (isDriveRoot(parent) || child.charAt(len) == File.separatorChar)
                    {
                        // Children that exist now are left out, as are repeats from other chains.
                        if (!pathExists[pathIndex + 1] &&
                            !containsPath(children, child))
                        {
                            children.add(child);
                        }
                    }
                }
            }
        }

        return (String[]) children.toArray(new String[children.size()]);
    }

    /**
     * Checks if it has any child path in indexed paths.
     * @param parentPath String
     * @return boolean
     */

    protected final boolean hasChildPath(String parentPath)
    {
        // Walks the index like getChildPaths but returns at the first missing direct child. It
        // also resets and moves the shared pathIndex, so calling it during a getChildPaths scan
        // would upset that scan.
        pathIndex = -1;

        while (findPathIndex(parentPath) != -1)
        {
            if (pathIndex >= paths.length - 1)
            {
                break;
            }

            String parent = paths[pathIndex];
            String child = paths[pathIndex + 1];

            int len = parent.length();

            if (child.length() > len)
            {
                if (child.startsWith(parent))
                {
                    if (isDriveRoot(parent) || child.charAt(len) == File.separatorChar)
                    {
                        if (!pathExists[pathIndex + 1])
                        {
                            return true;
                        }
                    }
                }
            }
        }

        // False when parentPath is absent, sits only in the last slot, or has only existing
        // children after its occurrences.
        return false;
    }

    /**
     * Finds the specified path item and updates the path index if it exists.
     * @param path String
     * @return int
     */

    protected final int findPathIndex(String path)
    {
        // A null or empty path, an index not built yet, or a cursor already in the last slot
        // resets pathIndex to -1 and reports no match. This ends the callers' loops.
        if (path == null || paths == null || "".equals(path) ||
            pathIndex >= paths.length - 1)
        {
            pathIndex = -1;

            return -1;
        }

        // The search resumes after the previous match, so successive calls visit each occurrence
        // of the same path in turn. Callers set pathIndex to -1 first to start from index 0.
        for (int i = pathIndex + 1; i < paths.length; i++)
        {
            if (paths[i].equals(path))
            {
                pathIndex = i;

                return i;
            }
        }

        // When nothing matches, the cursor is reset, so the next call starts from the beginning
        // again.
        pathIndex = -1;

        return -1;
    }

    /**
     * Checks if a list contains the specified path item.
     * @param paths ArrayList
     * @param path String
     * @return boolean
     */

    protected final boolean containsPath(ArrayList paths, String path)
    {
        // Linear scan using String.equals, so matching is case-sensitive. Every element must be a
        // String, or the cast throws.
        for (int i = 0, size = paths.size(); i < size; i++)
        {
            if ( ( (String) paths.get(i)).equals(path))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if it is Windows drive root,
     * e.g. C:,D:,...,Z:.
     * @param drivePath String
     * @return boolean
     */

    public static final boolean isDriveRoot(String drivePath)
    {
        // Accepts exactly two forms: one character followed by ":" (e.g. "C:") or by ":\" (e.g.
        // "C:\"). The first character itself is not checked, and "C:\a" or "C:/" return false.
        if (drivePath == null)
        {
            return false;
        }

        if (drivePath.length() == 2 && ":".equals(drivePath.substring(1)))
        {
            return true;
        }

        if (drivePath.length() == 3 && ":\\".equals(drivePath.substring(1)))
        {
            return true;
        }

        return false;
    }

    /**
     * No additional listeners are added.
     */
    protected final void addListeners()
    {
    }

    /**
     * Does nothing until buildStandardFolders has produced a non-empty quick-folder group. It then
     * passes that group to applyDeselect, which walks every nested group and leaf beneath it.
     */
    public void expandQuickFolders()
    {
        if (selectFastNode == null)
        {
            return;
        }

        applyDeselect(selectFastNode);
    }

    /**
     *
     * Initializes all actions.
     *
     */
    protected final void initActions()
    {
        // The two actions are labelled with the localized MI_SELECTALL and MI_DESELECTALL messages
        // and get this panel. popupMenu already exists at this point because field initializers
        // run before the constructor body.
        selectAll2 = new RefreshAction(this, UIRes.INSTANCE.getMessage("MI_SELECTALL"));
        popupMenu.add(selectAll2);

        deselectAll2 = new RefreshAction2(this, UIRes.INSTANCE.getMessage("MI_DESELECTALL"));
        popupMenu.add(deselectAll2);

        popupMenu.setFont(LookAndFeelSetup.defaultFont);
    }

    /**
     * The expansion listener is kept in a field, while the mouse listener is only registered.
     */
    protected final void initListeners()
    {
        tree.addMouseListener(new TreeMouseListener(this));

        expansionListener = new ExplorerExpansionListener(this);
        tree.addTreeExpansionListener(expansionListener);
    }

    /**
     * Handles a select request for one node. Nodes that are null or not FileTreeNodeBase are
     * ignored.
     */
    protected void applySelect(TreeNode treeNode)
    {
        if (treeNode == null || !(treeNode instanceof FileTreeNodeBase))
        {
            return;
        }

        // The system state node toggles the system state option.
        if ("SYSTATE".equals( ( (FileTreeNodeBase) treeNode).getNodeKey()))
        {
            // The node keyed "SYSTATE" does not change path selection. It flips the system state
            // flag in settings and only refreshes that node.
            settings.setSystemStateSelected(! (settings.isSystemStateSelected()));

            refreshNode(treeNode);

            return;
        }

        // For a group, selection state 0 routes to applyDeselect and any other state to
        // applyDeselectAll, and both recurse down to the leaves. A leaf goes to the base class
        // and, in readOnly mode, to showSetupIfNeeded.
        if ( ( (FileTreeNodeBase) treeNode).isGroup())
        {
            if ( ( (FileTreeNodeBase) treeNode).getSelectionState() == 0)
            {
                applyDeselect(treeNode);
            }
            else
            {
                applyDeselectAll(treeNode);
            }
        }
        else
        {
            super.applySelect(treeNode);

            if (super.readOnly)
            {
                showSetupIfNeeded(treeNode);
            }
        }
    }

    /**
     * Recurses through nested groups and applies the base deselect to each leaf. In readOnly mode
     * each such leaf, or a leaf passed in directly, is also checked by showSetupIfNeeded. Children
     * that are not FileTreeNodeBase are skipped.
     */
    protected final void applyDeselect(TreeNode treeNode)
    {
        if (treeNode == null || !(treeNode instanceof FileTreeNodeBase))
        {
            return;
        }

        if ( ( (FileTreeNodeBase) treeNode).isGroup())
        {
            Enumeration childNodes = treeNode.children();

            while (childNodes.hasMoreElements())
            {
                Object obj = childNodes.nextElement();

                if (!(obj instanceof FileTreeNodeBase))
                {
                    continue;
                }

                if ( ( (FileTreeNodeBase) obj).isGroup())
                {
                    applyDeselect( (TreeNode) obj);
                }
                else
                {
                    super.applyDeselect( (TreeNode) obj);

                    if (super.readOnly)
                    {
                        showSetupIfNeeded( (TreeNode) obj);
                    }
                }
            }
        }
        else
        {
            super.applyDeselect(treeNode);

            if (super.readOnly)
            {
                showSetupIfNeeded(treeNode);
            }
        }
    }

    /**
     * Same recursion as applyDeselect, but it uses the base applyDeselectAll and never checks for
     * the setup wizard.
     */
    protected final void applyDeselectAll(TreeNode treeNode)
    {
        if (treeNode == null || !(treeNode instanceof FileTreeNodeBase))
        {
            return;
        }

        if ( ( (FileTreeNodeBase) treeNode).isGroup())
        {
            Enumeration childNodes = treeNode.children();

            while (childNodes.hasMoreElements())
            {
                Object obj = childNodes.nextElement();

                if (!(obj instanceof FileTreeNodeBase))
                {
                    continue;
                }

                if ( ( (FileTreeNodeBase) obj).isGroup())
                {
                    applyDeselectAll( (TreeNode) obj);
                }
                else
                {
                    super.applyDeselectAll( (TreeNode) obj);
                }
            }
        }
        else
        {
            super.applyDeselectAll(treeNode);
        }
    }

    /**
     * Expands the first child node for usability.
     * @param root RootNode
     */

    protected final void expandFirstChild(RootNode root)
    {
        // After the base class expands its first child, the computer node from the last Windows
        // build is expanded too, so its drives are visible at once.
        super.expandFirstChild(root);

        if (myComputerNode != null)
        {
            tree.expandPath(new TreePath(myComputerNode.getPath()));
        }
    }

    /**
     * Builds a group node with a child node for each of the given folder
     * paths.
     */

    protected final FileTreeNodeBase buildFavoriteFolder(final ArrayList paths,
        final String folderName, final Icon icon)
    {
        // A null or empty list gives null.
        if (paths == null || !(paths.size() > 0))
        {
            return null;
        }

        FileTreeNodeBase node = null;

        // One JFileChooser supplies the icon for every child.
        JFileChooser favoriteDirChooser = new JFileChooser();

        for (int i = 0; i < paths.size(); i++)
        {
            // Entries that are not Strings, including null, are skipped, as are empty strings, so
            // unresolved registry values drop out without error.
            Object obj = paths.get(i);

            if (!(obj instanceof String))
            {
                continue;
            }

            String path = (String) obj;

            if ("".equals(path))
            {
                continue;
            }

            File file = new File(path);

            // The group node is created lazily at the first usable path, so a list with no usable
            // path returns null. With an empty folderName the group takes the first usable path's
            // file name: ["", "D:\Data\Links"] with "" gives a group "Links" with one child
            // labelled "D:\Data\Links".
            if (node == null)
            {
                String name = folderName;

                if ("".equals(name))
                {
                    name = file.getName();
                }

                node = new FileTreeNodeBase(this,
                                            new File(name), icon, name, true,
                                            true, false, true);
            }

            // Children are expandable and labelled with their full path. Whether the folder exists
            // is not checked here.
            FileTreeNodeBase child = new FileTreeNodeBase(this,
                file, favoriteDirChooser.getIcon(file), file.getPath(),

                true,
                true, true, false);

            child.markExpandable();

            node.add(child);
        }

        if (node != null)
        {
            if (node.getChildCount() <= 0)
            {
                return null;
            }
        }

        return node;
    }

    protected final FileTreeNodeBase buildStandardFolders()
    {
        // Without registry access, no quick folders are built.
        if (windowsUtil == null)
        {
            return null;
        }

        // ---------------------------------------------------------
        // Get icon.
        Icon icon = null;
        String text = "";
        // ---------------------------------------------------------

        String name =
            UIRes.INSTANCE.getMessage("SELECTFAST_STANDARD");

        // The group is labelled with the localized SELECTFAST_STANDARD message and is returned
        // only if at least one child is added below.
        FileTreeNodeBase favoriteNode = new FileTreeNodeBase(this,
            new File(name), groupIcon, name, true, true, false, true);

        // Add "My Documents"
        String myDocPath = windowsUtil.getRegistryString(
            "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows" +
            "\\CurrentVersion\\Explorer\\Shell Folders\\Personal");

        // Registry values may contain environment variables, so each value goes through
        // CovertEnvPathToFilePath before it is used as a path.
        myDocPath = windowsUtil.CovertEnvPathToFilePath(myDocPath);

        File myDocDir = new File(myDocPath);

        String myDocName = "";

        // -----------------------------------------------------------
        // Try to get localized naming of "My Documents".
        String appPath = windowsUtil.getRegistryString(
            "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows" +
            "\\CurrentVersion\\Installer\\InstallerLocation");

        // The localized documents name is looked up only when the installer location value is
        // non-empty. The value name for the lookup is built from that folder's path.
        if (!"".equals(appPath))
        {
            appPath = windowsUtil.CovertEnvPathToFilePath(appPath);

            File appDir = new File(appPath);

            myDocName = windowsUtil.readRegistryValue(
                "HKEY_CURRENT_USER" +
                "\\Software\\Microsoft\\Windows\\ShellNoRoam\\MUICache",
                "@" + appDir.getPath() + "\\shell32.dll,-9227");
        }
        // -----------------------------------------------------------

        if ("".equals(myDocName))
        {
            // Falls back to the folder's own name. If that is empty too, no documents node is
            // added.
            myDocName = myDocDir.getName();
        }

        // Add icon.
        text = myDocName;
        icon = null;

        if (!"".equals(text))
        {
            // Under AppConfig.isVista the icon comes from a JFileChooser and stays null when the
            // folder is missing; otherwise the bundled myDocIcon is used. The label is the name
            // followed by the path in parentheses.
            if (AppConfig.isVista)
            {
                if (myDocDir.exists())
                {
                    JFileChooser chooser = new JFileChooser();
                    icon = chooser.getIcon(myDocDir);
                }
            }
            else
            {
                icon = myDocIcon;
            }

            FileTreeNodeBase node = new FileTreeNodeBase(this,
                myDocDir, icon, text + " (" + myDocDir.getPath() + ")",
                true, true, true, false);

            node.markExpandable();

            favoriteNode.add(node);
        }

        // Add "Outlook"
        String envPath = "";
        String userProfile = System.getProperty("user.home");

        // AppConfig.useAppDataForOutlook picks which registry folder is the base. Each base has
        // its own fallback when its value is null or empty, and a trailing backslash is trimmed
        // before the fixed subpath is appended, so the join has one separator.
        if (AppConfig.useAppDataForOutlook)
        {
            // Outlook folder under %APPDATA%\Microsoft\Outlook

            String appDataPath = windowsUtil.getRegistryString(
                "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows" +
                "\\CurrentVersion\\Explorer\\Shell Folders\\AppData");

            if (appDataPath == null || "".equals(appDataPath))
            {
                // This fallback takes only the first character of user.home as a drive letter and
                // appends a fixed path. A home on drive D therefore gives a path starting
                // "D:\WINDOWS".
                envPath = userProfile.substring(0, 1) +
                    ":\\WINDOWS\\Application Data\\Microsoft\\Outlook";
            }
            else
            {
                appDataPath = windowsUtil.CovertEnvPathToFilePath(appDataPath);

                if (appDataPath.endsWith("\\"))
                {
                    appDataPath = appDataPath.substring(0,
                        appDataPath.length() - 1);
                }

                envPath = appDataPath + "\\Microsoft\\Outlook";
            }
        }
        else
        {
            // Outlook folder under %LocalAppData%\Microsoft\Outlook

            String localAppData = windowsUtil.getRegistryString(
                "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows" +
                "\\CurrentVersion\\Explorer\\Shell Folders\\Local AppData");

            if (localAppData == null || "".equals(localAppData))
            {
                // A trailing backslash is trimmed from user.home before appending, so the joined
                // path has a single separator.
                if (userProfile.endsWith("\\"))
                {
                    userProfile = userProfile.substring(0,
                        userProfile.length() - 1);
                }

                envPath = userProfile +
                    "\\Local Settings\\Application Data\\Microsoft\\Outlook";
            }
            else
            {
                localAppData = windowsUtil.CovertEnvPathToFilePath(localAppData);

                // Correct path.
                if (localAppData.endsWith("\\"))
                {
                    localAppData = localAppData.substring(0,
                        localAppData.length() - 1);
                }

                envPath = localAppData + "\\Microsoft\\Outlook";
            }
        }

        File outlookDir = new File(envPath);

        // The node is added only when the computed path is an existing directory, and it is
        // labelled with that path in parentheses.
        if (outlookDir.isDirectory())
        {
            FileTreeNodeBase node = new FileTreeNodeBase(this, outlookDir,
                outlookIcon, "Outlook (" + outlookDir.getPath() + ")", true);

            node.markExpandable();

            favoriteNode.add(node);
        }

        // Add "Windows Mail"
        if (AppConfig.isVista)
        {
            // AppConfig.isVista chooses between addWindowsMail and addOutlookExpress. Either one
            // may add nothing to the group.
            addWindowsMail(favoriteNode);
        }
        else
        {
            // Add "Outlook Express"
            addOutlookExpress(favoriteNode);
        }

        // Add "Common Favorites"
        ArrayList paths = new ArrayList();
        String favoritePath = "";

        String tempPath = windowsUtil.getRegistryString(
            "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion" +
            "\\Explorer\\Shell Folders\\Common Favorites");

        // The machine-wide and per-user favourites folders go into one group, which
        // buildFavoriteFolder names after the first usable path.
        favoritePath = windowsUtil.CovertEnvPathToFilePath(tempPath);

        paths.add(favoritePath);

        tempPath = windowsUtil.getRegistryString(
            "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion" +
            "\\Explorer\\Shell Folders\\Favorites");
        favoritePath = windowsUtil.CovertEnvPathToFilePath(tempPath);

        paths.add(favoritePath);

        // ---------------------------------------------------------
        // Get icon.
        if (AppConfig.isVista)
        {
            // favoritePath holds the per-user value at this point, so under AppConfig.isVista the
            // group icon comes from that folder; otherwise favoritesIcon is used.
            File dir = new File(favoritePath);

            if (dir.exists())
            {
                JFileChooser dirChooser = new JFileChooser();
                icon = dirChooser.getIcon(dir);
            }
        }
        else
        {
            icon = favoritesIcon;
        }
        // ---------------------------------------------------------

        FileTreeNodeBase node = buildFavoriteFolder(paths, "", icon);

        if (node != null)
        {
            favoriteNode.add(node);
        }

        // -----------------------------------------------------------
        // Add "Common Desktop" and "User Desktop".

        ArrayList folders = new ArrayList();

        String desktopValue =
            windowsUtil.getRegistryString(
            "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\" +
            "CurrentVersion\\Explorer\\Shell Folders\\Common Desktop");

        // The desktop group is built the same way from the machine-wide and the per-user value,
        // and its icon is chosen by AppConfig.isVista.
        folders.add(windowsUtil.CovertEnvPathToFilePath(desktopValue));

        desktopValue =
            windowsUtil.getRegistryString(
            "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\" +
            "CurrentVersion\\Explorer\\Shell Folders\\Desktop");

        folders.add(windowsUtil.CovertEnvPathToFilePath(desktopValue));

        Icon desktop;

        if (AppConfig.isVista)
        {
            desktop = desktopVistaIcon;
        }
        else
        {
            desktop = desktopIcon;
        }

        node = buildFavoriteFolder(folders,
                                          "", desktop);

        if (node != null)
        {
            favoriteNode.add(node);
        }
        // -----------------------------------------------------------

        // Check it its node is empty.
        if (favoriteNode.getChildCount() <= 0)
        {
            return null;
        }

        // selectFastNode is assigned only for a non-empty group, which is the condition
        // expandQuickFolders checks.
        selectFastNode = favoriteNode;

        return favoriteNode;
    }

    /**
     * Adds Windows Mail.
     * @param parent FileTreeNodeBase
     */

    private final void addWindowsMail(FileTreeNodeBase parent)
    {
        // Without registry access, nothing is added.
        if (windowsUtil == null)
        {
            return;
        }

        // -------------------------------------------------------------------
        // Application itself.
        String wmPath = "";
        String wmName = "Windows Mail";

        // HKEY_LOCAL_MACHINE\SOFTWARE\Microsoft\Windows Mail
        // ==> InstallRoot : C:\Program Files\Windows Mail.

        String value = windowsUtil.getRegistryString(
            "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows Mail" +
            "\\InstallRoot");

        // The group name defaults to the fixed string. A non-empty install root replaces it with
        // that path's last segment.
        if (value != null && !"".equals(value))
        {
            wmPath = value;
            wmPath = windowsUtil.CovertEnvPathToFilePath(wmPath);

            wmName = (new File(wmPath)).getName();
        }
        // -------------------------------------------------------------------

        Icon icon;

        // -------------------------------------------------------------------
        // Store
        ArrayList folders = new ArrayList();

        // HKEY_CURRENT_USER\Software\Microsoft\Windows Mail
        // ==> Store Root : C:\Documents and Settings
        //                    \<User Name>\Local Settings
        //                    \Application Data\Microsoft\Windows Mail.

        // E-mail.
        value = windowsUtil.getRegistryString(
            "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows Mail" +
            "\\Store Root");

        // The store folder is kept only if the converted path exists.
        if (value != null && !"".equals(value))
        {
            value = windowsUtil.CovertEnvPathToFilePath(value);

            File emailDir = new File(value);

            if (emailDir.exists())
            {
                folders.add(value);
            }
        }

        // Show nothing when the store folder is missing.
        if (folders.size() <= 0)
        {
            // Without a store folder nothing is added, even when the contacts folder exists.
            return;
        }

        // -------------------------------------------------------------------
        // User Profile
        value = "%USERPROFILE%\\Contacts";

        // The contacts folder is resolved from the USERPROFILE variable and kept only if it
        // exists.
        value = windowsUtil.CovertEnvPathToFilePath(value);

        File contactDir = new File(value);

        if (contactDir.exists())
        {
            folders.add(value);
        }
        // -------------------------------------------------------------------

        // ---------------------------------------------------------
        // Get icon.
        icon = windowsMailIcon;
        // ---------------------------------------------------------

        FileTreeNodeBase node =
            buildFavoriteFolder(folders, wmName, icon);

        // folders holds the existing store path here, so buildFavoriteFolder returns a group
        // rather than null.
        parent.add(node);
    }

    /**
     * Adds "Outlook Express".
     */

    private final void addOutlookExpress(FileTreeNodeBase parent)
    {
        if (windowsUtil == null)
        {
            return;
        }

        ArrayList paths = new ArrayList();
        String oeString = "";

        Vector regBranches;

        FileTreeNodeBase node;

        // -----------------------------------------------------------
        // Outlook Express (e-mail)
        // HKCU\Identities\{GUID}[...]\Software\Microsoft
        //   \Outlook Express\5.0\Store Root

        String tempValue = "HKEY_CURRENT_USER\\Identities";

        // The identities key's sub-entries are listed. The first entry of type "SUB_KEY" supplies
        // the key path; if none has that type, tempValue remains the identities key itself.
        regBranches = windowsUtil.getRegistrySubEntries(tempValue);

        node = null;

        if (regBranches != null)
        {
            // Use the first identity sub key.
            for (int i = 0; i < regBranches.size(); i++)
            {
                Object obj = regBranches.get(i);

                if (!(obj instanceof RegistryValue))
                {
                    continue;
                }

                RegistryValue regValue = (RegistryValue) obj;

                if ("SUB_KEY".equals(regValue.getType()))
                {
                    tempValue = regValue.getKeyPath();

                    break;
                }
            }

            // HKCU\Identities\{GUID}\Software\Microsoft
            //   \Outlook Express\5.0\Store Root
            if (tempValue.endsWith("\\"))
            {
                // The trailing backslash is trimmed so that the fixed suffix joins with one
                // separator.
                tempValue = tempValue.substring(0, tempValue.length() - 1);
            }

            oeString = tempValue +
                "\\Software\\Microsoft\\Outlook Express\\5.0\\Store Root";

            // The converted store root is the only path. If it is empty or not a String,
            // buildFavoriteFolder returns null, and then neither the contact lookup nor the group
            // is added.
            String result = windowsUtil.getRegistryString(oeString);

            paths.add(windowsUtil.CovertEnvPathToFilePath(result));

            // Outlook Express (e-mail).
            node = buildFavoriteFolder(paths,
                                              "Outlook Express",
                                              outlookExpressIcon);
        }

        // -----------------------------------------------------------
        // Try to get the contact file.

        if (node != null)
        {
            // Only a NamedValue result adds a contact-file child. The child is labelled with the
            // converted path and gets its icon from ndd.iconForFile.
            RegistryValue regValue = windowsUtil.getRegistryValue(
                "HKEY_CURRENT_USER\\Software\\Microsoft\\WAB\\WAB4\\Wab File Name");

            if (regValue instanceof NamedValue)
            {
                // ---------------------------------------------------------
                // Contact file.

                NamedValue namedValue = (NamedValue) regValue;
                String actualValue = namedValue.getValue();

                // Path is %SystemDrive%\Documents and Settings\<User Name>.
                actualValue = windowsUtil.CovertEnvPathToFilePath(actualValue);

                File file = new File(actualValue);

                FileTreeNodeBase item = new FileTreeNodeBase(this,
                    file, ndd.iconForFile(file), actualValue, false);

                node.add(item);
                // ---------------------------------------------------------
            }

            // The group is attached only when it was created.
            parent.add(node);
        }
    }

    /**
     * Node holding the standard quick folders.
     */

    protected FileTreeNodeBase selectFastNode = null;

    /**
     * Adds node for unknown yet important user data.
     * @return FileTreeNodeBase
     */

    protected final FileTreeNodeBase buildAdvancedFolders()
    {
        // Without registry access, no advanced group is built.
        if (windowsUtil == null)
        {
            return null;
        }

        String name =
            UIRes.INSTANCE.getMessage("SELECTFAST_ADVANCED");

        // The group is labelled with the localized SELECTFAST_ADVANCED message and is returned
        // only if something is added below.
        FileTreeNodeBase advanceNode = new FileTreeNodeBase(this,
            new File(name), groupIcon, name, true, true, false, true);

        // Three paired groups come first. Each pair is a machine-wide and a per-user registry
        // value, and buildFavoriteFolder names each group after the first usable path's last
        // segment.
        ArrayList folders = new ArrayList();

        String commonAppData =
            windowsUtil.getRegistryString(
            "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\" +
            "CurrentVersion\\Explorer\\Shell Folders\\Common AppData");

        folders.add(windowsUtil.CovertEnvPathToFilePath(commonAppData));

        String personalAppData =
            windowsUtil.getRegistryString(
            "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\" +
            "CurrentVersion\\Explorer\\Shell Folders\\AppData");

        folders.add(windowsUtil.CovertEnvPathToFilePath(personalAppData));

        FileTreeNodeBase node = buildFavoriteFolder(folders,
            "", folderClosedIcon);

        if (node != null)
        {
            advanceNode.add(node);
        }

        folders = new ArrayList();

        String commonStartMenu =
            windowsUtil.getRegistryString(
            "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\" +
            "CurrentVersion\\Explorer\\Shell Folders\\Common Start Menu");

        folders.add(windowsUtil.CovertEnvPathToFilePath(commonStartMenu));

        String personalStartMenu =
            windowsUtil.getRegistryString(
            "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\" +
            "CurrentVersion\\Explorer\\Shell Folders\\Start Menu");

        folders.add(windowsUtil.CovertEnvPathToFilePath(personalStartMenu));

        node = buildFavoriteFolder(folders,
                                          "", folderClosedIcon);

        if (node != null)
        {
            advanceNode.add(node);
        }

        folders = new ArrayList();

        String commonTemplates =
            windowsUtil.getRegistryString(
            "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\" +
            "CurrentVersion\\Explorer\\Shell Folders\\Common Templates");

        folders.add(windowsUtil.CovertEnvPathToFilePath(commonTemplates));

        String personalTemplates =
            windowsUtil.getRegistryString(
            "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\" +
            "CurrentVersion\\Explorer\\Shell Folders\\Templates");

        folders.add(windowsUtil.CovertEnvPathToFilePath(personalTemplates));

        node = buildFavoriteFolder(folders,
                                          "", folderClosedIcon);

        if (node != null)
        {
            advanceNode.add(node);
        }

        // ---------------------------------------------------------
        // The following folders are added directly as single nodes.

        String personalDocuments =
            windowsUtil.getRegistryString(
            "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\" +
            "CurrentVersion\\Explorer\\Shell Folders\\Common Documents");

        // Each remaining value becomes one node labelled with its converted path. It is added only
        // when the raw registry value is non-empty, and the folder's existence is not checked.
        if (!"".equals(personalDocuments))
        {
            String path = windowsUtil.CovertEnvPathToFilePath(
                personalDocuments);

            FileTreeNodeBase dir = new FileTreeNodeBase(this, new File(path),
                folderClosedIcon,
                path, true, true, false, false);

            advanceNode.add(dir);
        }

        String cache =
            windowsUtil.getRegistryString(
            "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\" +
            "CurrentVersion\\Explorer\\Shell Folders\\Cache");

        if (!"".equals(cache))
        {
            String path = windowsUtil.CovertEnvPathToFilePath(cache);

            FileTreeNodeBase dir = new FileTreeNodeBase(this, new File(path),
                folderClosedIcon,
                path, true, true, false, false);

            advanceNode.add(dir);
        }

        String cookies =
            windowsUtil.getRegistryString(
            "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\" +
            "CurrentVersion\\Explorer\\Shell Folders\\Cookies");

        if (!"".equals(cookies))
        {
            String path = windowsUtil.CovertEnvPathToFilePath(cookies);

            FileTreeNodeBase dir = new FileTreeNodeBase(this, new File(path),
                folderClosedIcon,
                path, true, true, false, false);

            advanceNode.add(dir);
        }

        String fonts =
            windowsUtil.getRegistryString(
            "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\" +
            "CurrentVersion\\Explorer\\Shell Folders\\Fonts");

        if (!"".equals(fonts))
        {
            String path = windowsUtil.CovertEnvPathToFilePath(fonts);

            FileTreeNodeBase dir = new FileTreeNodeBase(this, new File(path),
                folderClosedIcon,
                path, true, true, false, false);

            advanceNode.add(dir);
        }

        String history =
            windowsUtil.getRegistryString(
            "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\" +
            "CurrentVersion\\Explorer\\Shell Folders\\History");

        if (!"".equals(history))
        {
            String path = windowsUtil.CovertEnvPathToFilePath(history);

            FileTreeNodeBase dir = new FileTreeNodeBase(this, new File(path),
                folderClosedIcon,
                path, true, true, false, false);

            advanceNode.add(dir);
        }

        String localAppData =
            windowsUtil.getRegistryString(
            "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\" +
            "CurrentVersion\\Explorer\\Shell Folders\\Local AppData");

        if (!"".equals(localAppData))
        {
            String path = windowsUtil.CovertEnvPathToFilePath(
                localAppData);

            FileTreeNodeBase dir = new FileTreeNodeBase(this, new File(path),
                folderClosedIcon,
                path, true, true, false, false);

            advanceNode.add(dir);
        }

        String nethood =
            windowsUtil.getRegistryString(
            "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\" +
            "CurrentVersion\\Explorer\\Shell Folders\\NetHood");

        if (!"".equals(nethood))
        {
            String path = windowsUtil.CovertEnvPathToFilePath(nethood);

            FileTreeNodeBase dir = new FileTreeNodeBase(this, new File(path),
                folderClosedIcon,
                path, true, true, false, false);

            advanceNode.add(dir);
        }

        String printhood =
            windowsUtil.getRegistryString(
            "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\" +
            "CurrentVersion\\Explorer\\Shell Folders\\PrintHood");

        if (!"".equals(printhood))
        {
            String path = windowsUtil.CovertEnvPathToFilePath(printhood);

            FileTreeNodeBase dir = new FileTreeNodeBase(this, new File(path),
                folderClosedIcon,
                path, true, true, false, false);

            advanceNode.add(dir);
        }

        String recent =
            windowsUtil.getRegistryString(
            "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\" +
            "CurrentVersion\\Explorer\\Shell Folders\\Recent");

        if (!"".equals(recent))
        {
            String path = windowsUtil.CovertEnvPathToFilePath(recent);

            FileTreeNodeBase dir = new FileTreeNodeBase(this, new File(path),
                folderClosedIcon,
                path, true, true, false, false);

            advanceNode.add(dir);
        }

        String sendTo =
            windowsUtil.getRegistryString(
            "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\" +
            "CurrentVersion\\Explorer\\Shell Folders\\SendTo");

        if (!"".equals(sendTo))
        {
            String path = windowsUtil.CovertEnvPathToFilePath(sendTo);

            FileTreeNodeBase dir = new FileTreeNodeBase(this, new File(path),
                folderClosedIcon,
                path, true, true, false, false);

            advanceNode.add(dir);
        }
        // ---------------------------------------------------------

        if (advanceNode.getChildCount() <= 0)
        {
            // An advanced group with no children is not returned.
            return null;
        }

        return advanceNode;
    }

    /**
     * Shows the setup wizard for a selected UNC path when its settings are
     * incomplete.
     *
     * @param treeNode TreeNode
     */
    protected final void showSetupIfNeeded(TreeNode treeNode)
    {
        // Acts only in readOnly mode and only on RootNode nodes, a type that includes
        // FileTreeNodeBase.
        if (treeNode == null || !(treeNode instanceof RootNode) ||
            !super.readOnly)
        {
            return;
        }

        RootNode rootNode = (RootNode) treeNode;

        String rootPath = rootNode.getFilePath();

        // Only a path starting with two backslashes that settings lists as selected goes on. Local
        // paths and unselected UNC paths return here.
        if (rootPath.startsWith("\\\\"))
        {
            if (!settings.isSelectedPath(rootPath))
            {
                return;
            }
        }
        else
        {
            return;
        }

        // The wizard opens when either the SQL instance or the SQL database setting is empty. Its
        // owner is the top-level Frame or Dialog, and nothing is shown when the ancestor is
        // neither.
        if ("".equals(settings.getSqlInstance()) ||
            "".equals(settings.getSqlDatabase()))
        {
            // Show a Wizard Dialog.
            Container top = getTopLevelAncestor();

            if (top instanceof Frame)
            {
                Frame frame = (Frame) top;
                WizardDialog dialog = new WizardDialog(frame, settings);
                dialog.setVisible(true);
            }
            else
            {
                if (top instanceof Dialog)
                {
                    Dialog dialog = (Dialog) top;
                    WizardDialog wdialog = new WizardDialog(dialog,
                        settings);

                    wdialog.setVisible(true);
                }
            }
        }
    }

    /**
     * True when any element passes isDriveFile, so ["C:\", "\\srv"] gives true. A null or empty
     * array gives false.
     */
    public final static boolean hasDriveRoot(File[] files)
    {
        if (files == null || !(files.length > 0))
        {
            return false;
        }

        for (int i = 0; i < files.length; i++)
        {
            if (isDriveFile(files[i]))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps "C:\" to "C:" and returns "C:" unchanged. Any other path, and null, gives "".
     */
    protected final String getDriveLabel(File file)
    {
        if (file == null)
        {
            return "";
        }

        String path = file.getPath();

        if (path.length() == 2 && ":".equals(path.substring(1)))
        {
            return path;
        }

        if (path.length() == 3 && ":\\".equals(path.substring(1)))
        {
            return path.substring(0, 2);
        }

        return "";
    }

    /**
     * Applies the same two-form rule as isDriveRoot to the file's getPath. Null gives false.
     */
    public final static boolean isDriveFile(File file)
    {
        if (file == null)
        {
            return false;
        }

        String path = file.getPath();

        if (path.length() == 2 && ":".equals(path.substring(1)))
        {
            return true;
        }

        if (path.length() == 3 && ":\\".equals(path.substring(1)))
        {
            return true;
        }

        return false;
    }

    // -----------------------------------------------------------
    // Java Runtime Version: 1.4

    protected final boolean isTraversable(File file)
    {
        // The four helpers from here on call FileSystemView methods on fileSystemView by
        // reflection. Any exception clears shellApiAvailable for this instance, and from then on
        // each helper returns its fallback: false here, true from isFileSystem, "" from
        // getDisplayName and null from getSystemIcon.
        if (!shellApiAvailable)
        {
            return false;
        }

        boolean isTraversable = false;

        try
        {
            Class cls = Class.forName("javax.swing.filechooser.FileSystemView");
            Method method = cls.getMethod("isTraversable", new Class[]
                                          {fileClass});
            Object[] objs = new Object[]
                {file};

            isTraversable = ( (Boolean) method.invoke(fileSystemView, objs)).booleanValue();
        }
        catch (Exception e)
        {
            shellApiAvailable = false;
        }

        return isTraversable;
    }

    /**
     * Its fallback of true makes buildWindowsRoot treat every shell entry as a plain folder and
     * skip it.
     */
    protected final boolean isFileSystem(File file)
    {
        if (!shellApiAvailable)
        {
            return true;
        }

        boolean isFileSystem = true;

        try
        {
            Class cls = Class.forName("javax.swing.filechooser.FileSystemView");
            Method method = cls.getMethod("isFileSystem", new Class[]
                                          {fileClass});
            Object[] objs = new Object[]
                {file};

            isFileSystem = ( (Boolean) method.invoke(fileSystemView, objs)).booleanValue();
        }
        catch (Exception e)
        {
            shellApiAvailable = false;
        }

        return isFileSystem;
    }

    /**
     * The invoked method may return null, which addRootFiles checks before falling back to the
     * drive letter.
     */
    protected final String getDisplayName(File file)
    {
        if (!shellApiAvailable)
        {
            return "";
        }

        String displayName = "";

        try
        {
            Class cls = Class.forName("javax.swing.filechooser.FileSystemView");
            Method method = cls.getMethod("getSystemDisplayName", new Class[]
                                          {fileClass});
            Object[] objs = new Object[]
                {file};

            displayName = (String) method.invoke(fileSystemView, objs);
        }
        catch (Exception e)
        {
            shellApiAvailable = false;
        }

        return displayName;
    }

    /**
     * A file that does not exist returns null without any shell call, so callers fall back to
     * rootIcon or leave the icon null.
     */
    protected final Icon getSystemIcon(File file)
    {
        if (!shellApiAvailable || !file.exists())
        {
            return null;
        }

        Icon icon = null;

        try
        {
            Class cls = Class.forName("javax.swing.filechooser.FileSystemView");
            Method method = cls.getMethod("getSystemIcon", new Class[]
                                          {fileClass});
            Object[] objs = new Object[]
                {file};

            icon = (Icon) method.invoke(fileSystemView, objs);
        }
        catch (Exception e)
        {
            shellApiAvailable = false;
        }

        return icon;
    }

    // -----------------------------------------------------------------

    protected FileSystemView fileSystemView = null;

    /**
     * This node represents "My Computer" in Windows.
     */
    protected FileTreeNodeBase myComputerNode = null;

    /**
     * Starts true and is cleared by the java.version check in buildWindowsRoot or by the first
     * failing reflective call. This class never sets it back to true.
     */
    protected boolean shellApiAvailable = true;

    /**
     * To access registry for getting favorite application folders.
     */
    protected WindowsUtil windowsUtil = null;

    // -----------------------------------------------------------
    // Index of selected paths that do not exist, with their parents.

    private String[] paths = null;

    /**
     * pathExists[i] records whether paths[i] existed when buildPathIndex ran. Both arrays stay
     * null until then, so createUncNodes needs buildPathIndex to have run.
     */
    private boolean[] pathExists = null;

    /**
     * Cursor into paths shared by findPathIndex, getChildPaths and hasChildPath. -1 means the next
     * search starts at index 0.
     */
    private int pathIndex = -1;
    // ---------------------------------------------------------

    protected ArrayList extraRoots = new ArrayList();

    protected TreeExpansionListener expansionListener = null;

    /**
     * Context menu that initActions fills with the two actions.
     */
    PopupMenu popupMenu = new PopupMenu();

    AbstractAction selectAll2 = null;

    AbstractAction deselectAll2 = null;

    /**
     * Icons are loaded from class-path resources once, when the class is initialised.
     */
    protected final static Icon nodeExpandIcon = new ImageIcon(
        FileSystemTree.class.getResource("/image/node_ex_ss.gif"));

    final static ImageIcon myComputerIcon = new ImageIcon(
        FileSystemTree.class.getResource("/image/MyComputer.gif"));

    final static ImageIcon myDocIcon = new ImageIcon(
        FileSystemTree.class.getResource("/image/MyDoc.gif"));

    /**
     * File's Class object, used as the parameter type when the reflective helpers look up
     * FileSystemView methods.
     */
    protected final static Class fileClass = (new File("")).getClass();

    protected final static Icon groupIcon = new ImageIcon(
        FileSystemTree.class.getResource("/image/fGroup.gif"));

    protected final static Icon outlookIcon = new ImageIcon(
        FileSystemTree.class.getResource("/image/fGroupOutlook.gif"));

    protected final static Icon outlookExpressIcon = new ImageIcon(
        FileSystemTree.class.getResource("/image/fGroupOutlookExpress.gif"));

    protected final static Icon favoritesIcon = new ImageIcon(
        FileSystemTree.class.getResource("/image/fGroupFavorites.gif"));

    protected final static Icon desktopIcon = new ImageIcon(
        FileSystemTree.class.getResource("/image/fGroupDesktop.gif"));

    protected final static ImageIcon previousIcon = new ImageIcon(
        FileSystemTree.class.getResource("/image/cmdPrevious.gif"));

    protected final static ImageIcon nextIcon = new ImageIcon(
        FileSystemTree.class.getResource("/image/cmdNext.gif"));

    protected final static Icon desktopVistaIcon = new ImageIcon(
        FileSystemTree.class.getResource("/image/fGroupDesktop-Vista.gif"));

    protected final static Icon windowsMailIcon = new ImageIcon(
        FileSystemTree.class.getResource("/image/fGroupWindowsMail.gif"));
}
