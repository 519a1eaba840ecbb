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
     * Sets the recovery model of the database the menu was opened on to FULL.
     * 
     * @param event the event of the menu item
     */
    public final void actionPerformed( ActionEvent event )
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) owner.selectMenu.getSelectedNode();

        // A null selection, or any node other than a DatabaseNode, is ignored, since instanceof is
        // false for null.
        if( node instanceof DatabaseNode )
        {
            owner.setRecoveryModel( ( ( DatabaseNode )node ).getInstanceName(),
                               ( ( DatabaseNode )node ).getDatabase(),
                               "FULL" );
        }
    }
}
