package unnamed;

import java.io.File;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Item of a source tree (TreeBrowserPanel): a folder or an item of the set's source, with its
 * icon and label. Its user object is the File whose path is the path the backup set selects;
 * its check state is read from the set each time it is drawn.
 */
public class RootNode extends DefaultMutableTreeNode
{
    protected Icon icon = null;
    protected String label = "";

    /** The node holds other items (a folder, a server, a database with its files). */
    protected boolean folder = false;

    /** The node has a check box and can be selected. */
    protected boolean expandable = false;

    private final TreeBrowserPanel panel;

    /**
     * The hidden top of a tree.
     */
    public RootNode(TreeBrowserPanel panel)
    {
        this.panel = panel;
        // The top is a folder so it shows as one that opens. It has no user object, so it has no
        // check box.
        this.folder = true;
    }

    public RootNode(TreeBrowserPanel panel, Object obj, Icon icon, String label,
                    boolean folder, boolean expandable)
    {
        super(obj);
        this.panel = panel;
        this.icon = icon;
        this.label = label;
        this.folder = folder;
        this.expandable = expandable;
    }

    public final Icon getIcon()
    {
        return icon;
    }

    public String toString()
    {
        // JTree draws this text, not the user object's.
        return label;
    }

    /**
     * A folder shows as one that opens even before its items are listed.
     */
    public boolean isLeaf()
    {
        return !folder;
    }

    public final boolean isFolder()
    {
        return folder;
    }

    public final boolean isFolderNode()
    {
        return folder;
    }

    public final boolean isParentNode()
    {
        return folder;
    }

    public boolean isSelectable()
    {
        // Only a node with a user object can be selected, so the hidden top never is.
        return expandable && userObject != null;
    }

    public final boolean isActive()
    {
        return isSelectable();
    }

    public final boolean hasCheckBox()
    {
        return isSelectable();
    }

    /**
     * The path of the item as the backup set names it: the path of its File.
     */
    public final String getFilePath()
    {
        // Anything but a File has no path, so it counts as not selected.
        if (userObject instanceof File)
        {
            return ((File) userObject).getPath();
        }

        return "";
    }

    public String getSelectionPath()
    {
        return getFilePath();
    }

    /**
     * A node that the set does not let the user select (a database that cannot be backed up).
     */
    public boolean isProtected()
    {
        return false;
    }

    public final boolean isSelectionBlocked()
    {
        return isProtected();
    }

    public final boolean isError()
    {
        return isProtected();
    }

    public final boolean hasInfoMessage()
    {
        return isProtected();
    }

    public final boolean isRestricted()
    {
        return isProtected();
    }

    /**
     * An item a filter of the set decides on; it is drawn greyed.
     */
    public boolean isFiltered()
    {
        return false;
    }

    public final boolean isDisabled()
    {
        return isFiltered();
    }

    /**
     * 0 not selected, 1 selected, 2 not selected with a selection below it, 3 selected with a
     * deselection below it (the states of CheckIcon).
     */
    public int getSelectState()
    {
        String path = getSelectionPath();

        // An empty path is always state 0, and the settings are not asked.
        if ("".equals(path))
        {
            return 0;
        }

        int state = panel.settings.isSelectedPath(path) ? 1 : 0;

        // Only folders can be partial, so a file is always 0 or 1.
        if (folder && panel.settings.isPartialPath(path))
        {
            // Adds 2: 0 becomes 2 (a selection below), and 1 becomes 3 (a deselection below).
            state += 2;
        }

        return state;
    }

    public final int getCheckState()
    {
        return getSelectState();
    }

    public final int getType()
    {
        return getSelectState();
    }

    public final boolean isChecked()
    {
        // Bit 0 is set in states 1 and 3, the two selected states.
        return (getSelectState() & 1) != 0;
    }

    public int getVisibleChildCount()
    {
        return getChildCount();
    }
}
