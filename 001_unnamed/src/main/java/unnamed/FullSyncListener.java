package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

class FullSyncListener implements ActionListener
{
    private final DatabasePanel owner;

    FullSyncListener( final DatabasePanel owner )
    {
        this.owner = owner;
    }

    /**
     * Starts a full backup of the selected database.
     * 
     * @param event the event which triggered the backup
     */
    public final void actionPerformed( ActionEvent event )
    {
        DefaultMutableTreeNode node = owner.tree.getSelectedNode();

        // A null selection, or any node other than a DatabaseNode, is ignored, since instanceof is
        // false for null. FULL is passed as the backup type.
        if( node instanceof DatabaseNode )
        {
            owner.startBackup( ( ( DatabaseNode )node ).getInstanceName(),
                               ( ( DatabaseNode )node ).getDatabase(),
                               "FULL" );
        }
    }
}
