/*
 * Opens a file chooser that starts at the panel's path field and, on OK, stores the chosen
 * folder's canonical path as the backup destination.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class BrowseFileActionListener implements ActionListener {
private final BackupOptionsPanel panel;

BrowseFileActionListener(BackupOptionsPanel panel) {
    this.panel = panel;
}

public final void actionPerformed(ActionEvent e) {
    // The chooser opens only while the panel's suppressEvents flag is true.
    if (!panel.suppressEvents) {
        return;
    }

    final File selectedFile = new File(panel.pathField.getText());
    JFileChooser chooser = BackupManager.chooserForFile(selectedFile);
    int result = chooser.showDialog(panel, UIRes.U.YP("B_OK"));

    if (result != JFileChooser.APPROVE_OPTION) {
        return;
    }

    try {
        String path = chooser.getSelectedFile().getCanonicalPath();
        // The value stored is the one setFolderPath returns, not the raw canonical path.
        path = panel.setFolderPath(path);

        panel.options.setDestination(path);
    } catch (Exception ex) {
        // Any failure while resolving or storing the path is shown to the user in a message dialog
        // and is not rethrown.
        BackupManager.showDialog(panel.getTopLevelAncestor(), ex.getMessage());
    }
}
}
