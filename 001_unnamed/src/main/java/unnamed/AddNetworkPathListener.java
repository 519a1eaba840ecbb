/*
 * Prompts for a network path when the owner's add-network button fires, and repeats until the user
 * enters an existing path with no forward slash or cancels. It then adds that path to the source
 * view's file-system tree and rebuilds the handler.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;

class AddNetworkPathListener implements ActionListener {

	private final SourceTreeTopPanel owner;

	AddNetworkPathListener( SourceTreeTopPanel owner ) {
		this.owner = owner;
	}

	public final void actionPerformed( final ActionEvent e ) {
		if ( e.getSource() == owner.addNetworkButton ) {
			String path = "";
			boolean validated = false;
			while ( !validated ) {
				// The previous entry is passed as the initial value, so a rejected path reappears
				// for editing.
				path = ( String ) JOptionPane.showInputDialog( BrandResources.getInstance(), UIRes.U.getString( "ENTER_NETWORK_PATH" ),
						UIRes.U.getString( "ADD_NETWORK" ), JOptionPane.PLAIN_MESSAGE, SourceTreeTopPanel.ADD_NETWORK_ICON, null, path );
				// Cancel yields null, which ends the loop and also skips the add step below.
				if ( path == null ) {
					break;
				}
				validated = ( new File( path ) ).exists();
				if ( validated && path.indexOf( "/" ) != -1 ) {
					validated = false;
				}
				if ( !validated ) {
					BackupManager.showErrorMessage( UIRes.U.formatString( "MSG_ERR_PATH_NOT_EXIST", path ) );
				}
			}

			// check content panel
			TreeBrowserPanel panel = owner.sourceView.getHandler();
			if ( panel instanceof FileSystemTree ) {
				FileSystemTree fsPanel = ( FileSystemTree ) panel;
				if ( path != null ) {
					fsPanel.addExtraPath( path );
					owner.sourceView.initHandler();
				}
			}
		}
	}
}
