package unnamed;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * BaseDialog whose content panel is a DefaultTypePanel.
 */
public class BackupSetDialog
    extends BaseDialog
{
    /**
     * Every constructor passes straight through to BaseDialog; the only thing that differs is
     * createPanel.
     */
    public BackupSetDialog(Frame parent, PanelHost host, String name)
    {
        super(parent, host, name);
    }

    public BackupSetDialog(Dialog parent, PanelHost host, String name)
    {
        super(parent, host, name);
    }

    public BackupSetDialog(Frame parent, PanelHost host, String name, ParentNode treeNode)
    {
        super(parent, host, name, treeNode);
    }

    public BackupSetDialog(Dialog parent, PanelHost host, String name, ParentNode treeNode)
    {
        super(parent, host, name, treeNode);
    }

    /**
     * BaseDialog calls this to get its content panel, which here is always a DefaultTypePanel.
     */
    protected final BaseTypePanel createPanel(Owner owner)
    {
        return new DefaultTypePanel(owner);
    }
}
