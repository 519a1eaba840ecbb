/*
 * File chooser that accepts a selection only when the chosen file exists; otherwise it shows a
 * path-not-found message and keeps the dialog open.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.io.File;

import javax.swing.JFileChooser;

class ConfirmFileChooser extends JFileChooser
{
	public void approveSelection()
	{
		File file = getSelectedFile();
		if(file.exists())
		{
			super.approveSelection();
		}
		else
		{
			BackupManager.showDialog
            (
            	this, 
            	UIRes.SETTINGS.format
            	(
            		"MSG_ERR_PATH_NOT_EXIST", 
            		file.getPath()
            	)
            );
		}
		return;
	}	
}
