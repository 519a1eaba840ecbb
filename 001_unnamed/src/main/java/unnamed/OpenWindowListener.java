/*
 * On each action, opens a new SelectionDialog over the controller's parent frame, passing its
 * settings and the selector's currently selected index.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenWindowListener implements ActionListener
{
    private final BackupController owner;

    OpenWindowListener(BackupController owner)
    {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e)
    {
        SelectionDialog dialog = new SelectionDialog(BrandResources.getInstance(), owner.parentFrame, owner.settings,
                                                    owner.selector.getSelectedIndex());
        dialog.setVisible(true);
    }
}
