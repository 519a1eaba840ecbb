/*
 * An editor panel for one backup set that uses BackupTypeSummaryNode as its task editor and opens
 * an ExtendedDialog for the set's application type, owned by whichever window holds the panel.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;

public class BaseEditorPanelImpl extends BaseEditorPanel {
    public BaseEditorPanelImpl(BackupSet backupSet) {
        super(backupSet);
    }

    protected final ItemEditor createTaskPanel(BaseSetting node) {
        return new BackupTypeSummaryNode(this, node);
    }

    protected final void showDefaultDialog() {
        // The dialog needs a Dialog or Frame owner; if the panel sits in neither, for example
        // before it is added to a window, no dialog opens.
        Container ancestor = this.getTopLevelAncestor();
        if (ancestor instanceof Dialog) {
            (new ExtendedDialog((Dialog) ancestor, this, this.backupSet.getApplicationType())).setVisible(true);
        } else if (ancestor instanceof Frame) {
            (new ExtendedDialog((Frame) ancestor, this, this.backupSet.getApplicationType())).setVisible(true);
        }

    }

    /**
     * Same as showDefaultDialog but opens the dialog on the given node.
     */
    protected final void showDialog(BaseSetting node) {
        Container ancestor = this.getTopLevelAncestor();
        if (ancestor instanceof Dialog) {
            (new ExtendedDialog((Dialog) ancestor, this, this.backupSet.getApplicationType(), node)).setVisible(true);
        } else if (ancestor instanceof Frame) {
            (new ExtendedDialog((Frame) ancestor, this, this.backupSet.getApplicationType(), node)).setVisible(true);
        }

    }
}
