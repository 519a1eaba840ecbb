/*
 * Confirms a file-chooser selection only when the chosen file exists; for a missing file it shows
 * an error dialog with the path and keeps the chooser open.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.io.File;

import javax.swing.JFileChooser;

class ExistingFileChooser extends JFileChooser
{
    public final void approveSelection()
    {
        File selectedFile = getSelectedFile();
        if (!selectedFile.exists()) {
            BackupManager.showDialog(this, new StringBuffer().append(UIRes.U.YP("M_ERR_FFOUND")).append(" - ").append(selectedFile.getPath()).toString());
            return;
        }
        super.approveSelection();
    }
}
