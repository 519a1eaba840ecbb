package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.io.File;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeModel;

/**
 * Folder or file of a source tree whose items are listed when it is first opened. A folder of
 * more than 1000 items shows them a page at a time, with a "Next Page" and a "Previous Page" item
 * that a double click opens.
 */
public class FileNode extends RootNode
{
    /**
     * Items per page. A folder of exactly 1000 items fits on one page and gets no page items.
     */
    protected final static int PAGE_SIZE = 1000;

    /** The items are still to be listed when the node opens. */
    protected boolean loadPending = false;

    /** The node stands for a group of folders (quick folders), not for a folder itself. */
    protected boolean group = false;

    /** 0 an item, 1 the next page of the parent, 2 its previous page. */
    protected int displayOrder = 0;

    // Paging of a large folder: all its items, how many, and which are shown.
    protected Object[] pageItems = null;
    protected int totalCount = 0;
    protected int pageStart = 0;
    protected int pageOffset = 0;

    protected final TreeBrowserPanel explorer;

    public FileNode(TreeBrowserPanel explorer)
    {
        super(explorer);
        this.explorer = explorer;
    }

    public FileNode(TreeBrowserPanel explorer, Object userObject, Icon icon, String name,
                    boolean isDir)
    {
        this(explorer, userObject, icon, name, isDir, true, isDir, false);
    }

    /**
     * @param isDir it holds items
     * @param selectable it has a check box
     * @param loadable its items are listed when it opens
     * @param group it only gathers other folders
     */
    public FileNode(TreeBrowserPanel explorer, Object userObject, Icon icon, String name,
                    boolean isDir, boolean selectable, boolean loadable, boolean group)
    {
        super(explorer, userObject, icon, name, isDir, selectable);
        this.explorer = explorer;
        this.loadPending = loadable;
        this.group = group;
    }

    public final boolean canExpand()
    {
        return folder;
    }

    public final boolean isLoadPending()
    {
        return loadPending;
    }

    public final boolean isRootNode()
    {
        return group;
    }

    public final boolean isLoaded()
    {
        // A folder that was listed and turned out empty counts as not loaded.
        return getChildCount() > 0;
    }

    /**
     * The items listed before stay; the node is no longer waiting to be listed.
     */
    protected final void reattachChildren()
    {
        loadPending = false;
    }

    public final void setDisplayOrder(int displayOrder)
    {
        this.displayOrder = displayOrder;
    }

    public final int getSelectType()
    {
        return displayOrder;
    }

    public boolean isFiltered()
    {
        if (userObject instanceof File)
        {
            return isFilteredFile((File) userObject);
        }

        return false;
    }

    /**
     * A filter of the set decides on the file, whatever its check box says.
     */
    protected final boolean isFilteredFile(File file)
    {
        return explorer.settings.isFiltered(file);
    }

    /**
     * For a group, the state of its folders: 1 when all are selected, 0 when none is selected or
     * partly selected, else 2.
     */
    public int getSelectState()
    {
        if (!group)
        {
            return super.getSelectState();
        }

        // A folder in any state other than 1 or 0 counts toward neither total, so the group then
        // reads 2.
        int selected = 0;
        int none = 0;
        int count = getChildCount();

        for (int i = 0; i < count; i++)
        {
            int state = ((RootNode) getChildAt(i)).getSelectState();

            if (state == 1)
            {
                selected++;
            }
            else if (state == 0)
            {
                none++;
            }
        }

        // With no folders in the group both totals are zero, so an empty group reads as selected
        // (1).
        if (selected == count)
        {
            return 1;
        }

        return none == count ? 0 : 2;
    }

    /**
     * Lists the items of the folder: its folders first, then its files, by name; a page at a
     * time when there are more than 1000.
     */
    protected void loadChildren()
    {
        removeAllChildren();
        // Cleared before listing, so a folder that cannot be listed is not waiting to be listed
        // again.
        loadPending = false;

        Object[] children = listObjects();

        // Null when the path is not a listable folder; the node is then left without items.
        if (children == null)
        {
            return;
        }

        // Sorted before the split; the split keeps the order, so folders and files each stay
        // sorted by name.
        ArrayUtil.sortByName(children);

        ArrayList dirs = new ArrayList();
        ArrayList files = new ArrayList();

        for (int i = 0; i < children.length; i++)
        {
            if (isDirectory(children[i]))
            {
                dirs.add(children[i]);
            }
            else
            {
                files.add(children[i]);
            }
        }

        dirs.addAll(files);

        pageItems = dirs.toArray();
        totalCount = pageItems.length;

        showPage(0);
    }

    /**
     * Shows the items from the given index on, with the page items around them.
     */
    protected final void showPage(int start)
    {
        // pageOffset counts up with every item shown and ends just past the last one. For example,
        // start 1000 of 2500 shows items 1000 to 1999, leaves pageOffset at 2000 and labels the
        // next page "(2001 - 2500; Total: 2500)".
        removeAllChildren();

        pageStart = start;
        pageOffset = start;

        // The previous page item is added first, so it sits above the items; the first page has
        // none.
        if (start > 0)
        {
            FileNode previous = new FileNode(explorer, null, FileSystemTree.previousIcon,
                UIRes.INSTANCE.getMessage("PREVIOUS_PAGE"), false, false, false, false);
            previous.setDisplayOrder(2);
            add(previous);
        }

        int end = Math.min(start + PAGE_SIZE, totalCount);

        for (int i = start; i < end; i++)
        {
            pageOffset++;
            addFileNode(pageItems[i], isDirectory(pageItems[i]));
        }

        if (end < totalCount)
        {
            int last = Math.min(end + PAGE_SIZE, totalCount);

            FileNode next = new FileNode(explorer, null, FileSystemTree.nextIcon,
                UIRes.INSTANCE.getMessage("NEXT_PAGE") + " (" + (end + 1) + " - " + last + "; "
                + UIRes.INSTANCE.getMessage("TOTAL") + ": " + totalCount + ")",
                false, false, false, false);
            next.setDisplayOrder(1);
            add(next);
        }
    }

    /**
     * On a page item: shows the next (1) or the previous (2) page of the folder above.
     */
    public final void applySelectType(int type)
    {
        // Only a page item under a folder node acts; anything else does nothing.
        if (!(getParent() instanceof FileNode))
        {
            return;
        }

        FileNode parent = (FileNode) getParent();

        if (type == 1)
        {
            // The next page starts where the one shown ended.
            parent.showPage(parent.pageOffset);
        }
        else if (type == 2)
        {
            // Clamped at 0, so the previous page never starts before the first item.
            parent.showPage(Math.max(0, parent.pageStart - PAGE_SIZE));
        }
        else
        {
            // An ordinary item (0) leaves the tree as it is and skips the reload.
            return;
        }

        ((DefaultTreeModel) explorer.tree.getModel()).reload(parent);
    }

    /**
     * The files and folders of the folder, or null when it has none to list.
     */
    protected Object[] listObjects()
    {
        if (!(userObject instanceof File))
        {
            return null;
        }

        return ((File) userObject).listFiles();
    }

    protected boolean isDirectory(Object obj)
    {
        return obj instanceof File && ((File) obj).isDirectory();
    }

    protected void addFileNode(Object obj, boolean isDir)
    {
        if (!(obj instanceof File))
        {
            return;
        }

        File file = (File) obj;

        add(new FileNode(explorer, file, iconOf(file, isDir), file.getName(), isDir));
    }

    protected final Icon iconOf(File file, boolean isDir)
    {
        if (isDir)
        {
            return TreeBrowserPanel.folderClosedIcon;
        }

        return ndd.iconForFile(file);
    }
}
