package unnamed;

import java.io.File;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

/**
 * Folder or file of the file system tree (FileSystemTree). Besides what the folder holds now, it
 * lists the selected paths below it that are not found now, so that they can still be deselected.
 */
public class FileTreeNodeBase extends FileNode
{
    /** The folder is listed when it opens; off for network paths that may not be reachable. */
    protected boolean autoQuery = true;

    /** A Windows shell folder, listed through the shell rather than as a directory. */
    protected boolean shellFolder = false;

    private final FileSystemTree tree;

    public FileTreeNodeBase(FileSystemTree tree)
    {
        super(tree);
        this.tree = tree;
    }

    public FileTreeNodeBase(FileSystemTree tree, File file, Icon icon, String name,
                            boolean isDir)
    {
        super(tree, file, icon, name, isDir);
        this.tree = tree;
    }

    public FileTreeNodeBase(FileSystemTree tree, File file, Icon icon, String name,
                            boolean isDir, boolean selectable, boolean loadable, boolean group)
    {
        super(tree, file, icon, name, isDir, selectable, loadable, group);
        this.tree = tree;
    }

    /**
     * Sets the node back to waiting to be listed.
     */
    public final void markExpandable()
    {
        loadPending = true;
    }

    public final boolean needsLoading()
    {
        return loadPending;
    }

    public final boolean isGroup()
    {
        return group;
    }

    public final void setAutoQuery(boolean autoQuery)
    {
        this.autoQuery = autoQuery;
    }

    public final void setShellFolder(boolean shellFolder)
    {
        this.shellFolder = shellFolder;
    }

    public final String getNodeKey()
    {
        return getFilePath();
    }

    public final int getSelectionState()
    {
        return getSelectState();
    }

    protected final Object[] listObjects()
    {
        if (!(userObject instanceof File))
        {
            return null;
        }

        File dir = (File) userObject;
        ArrayList items = new ArrayList();

        // With autoQuery off the folder itself is not listed, only the selected paths below it
        // that are missing.
        if (autoQuery)
        {
            // getFiles with true hides the files the platform marks as hidden.
            File[] files = shellFolder
                ? FileSystemView.getFileSystemView().getFiles(dir, true)
                : dir.listFiles();

            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    items.add(files[i]);
                }
            }
        }

        // Added after the listed files; loadChildren sorts the whole list afterwards.
        String[] missing = tree.getChildPaths(dir.getAbsolutePath());

        for (int i = 0; i < missing.length; i++)
        {
            items.add(new File(missing[i]));
        }

        return items.toArray();
    }

    /**
     * A selected path that is not found now is shown as a folder when selected paths lie below
     * it.
     */
    protected final boolean isDirectory(Object obj)
    {
        if (!(obj instanceof File))
        {
            return false;
        }

        File file = (File) obj;

        // A missing path with no selected path below it is shown as a file.
        return file.isDirectory() || (!file.exists() && tree.hasChildPath(file.getAbsolutePath()));
    }

    protected final void addFileNode(Object obj, boolean isDir)
    {
        // listObjects only yields File objects, so the cast holds for the items it lists.
        File file = (File) obj;

        Icon icon = isDir ? TreeBrowserPanel.folderClosedIcon : tree.getSystemIcon(file);

        // A file with no system icon gets the icon from ndd.
        if (icon == null)
        {
            icon = ndd.iconForFile(file);
        }

        add(new FileTreeNodeBase(tree, file, icon, file.getName(), isDir));
    }
}
