package unnamed;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Schedule dialog whose content panel is a DefaultTypePanel.
 */
public class BackupSetDialog
    extends ScheduleDialog
{
    /**
     * Every constructor passes straight through to ScheduleDialog; the only thing that differs is
     * createPanel.
     */
    public BackupSetDialog(Frame parent, ScheduleList host, String name)
    {
        super(parent, host, name);
    }

    public BackupSetDialog(Dialog parent, ScheduleList host, String name)
    {
        super(parent, host, name);
    }

    public BackupSetDialog(Frame parent, ScheduleList host, String name, BaseSetting treeNode)
    {
        super(parent, host, name, treeNode);
    }

    public BackupSetDialog(Dialog parent, ScheduleList host, String name, BaseSetting treeNode)
    {
        super(parent, host, name, treeNode);
    }

    /**
     * ScheduleDialog calls this to get its content panel, which here is always a DefaultTypePanel.
     */
    protected final BaseSettingPanel createEditor(EditorContext owner)
    {
        return new DefaultTypePanel(owner);
    }
}
