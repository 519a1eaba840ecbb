/*
 * Editor panel whose task rows are ItemEditor instances and whose add and edit actions open an
 * OptionDialog for the backup set's application type. The dialog is owned by the top-level Dialog
 * or Frame that holds this panel.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;

public class DialogLauncherPanel extends BaseEditorPanel {
public DialogLauncherPanel(BackupSet backupSet) {
    super(backupSet);
}

@Override
protected final ItemEditor createTaskPanel(BaseSetting setting) {
    return new ItemEditor(this, setting);
}

@Override
protected final void showDefaultDialog() {
    Container superContainer = getTopLevelAncestor();
    // OptionDialog takes either a Dialog or a Frame owner, so the ancestor's type picks the
    // constructor. If the panel is not yet inside a window, getTopLevelAncestor returns null and
    // nothing is shown.
    if (superContainer instanceof Dialog) {
        new OptionDialog((Dialog)superContainer, this, backupSet.getApplicationType()).setVisible(true);
    } else if (superContainer instanceof Frame) {
        new OptionDialog((Frame)superContainer, this, backupSet.getApplicationType()).setVisible(true);
    }
}

@Override
protected final void showDialog(BaseSetting setting) {
    Container superContainer = getTopLevelAncestor();
    if (superContainer instanceof Dialog) {
        // This is the same owner choice as showDefaultDialog, but the chosen setting is passed so
        // the dialog edits that setting.
        new OptionDialog((Dialog)superContainer, this, backupSet.getApplicationType(), setting).setVisible(true);
    } else if (superContainer instanceof Frame) {
        new OptionDialog((Frame)superContainer, this, backupSet.getApplicationType(), setting).setVisible(true);
    }
}
}
