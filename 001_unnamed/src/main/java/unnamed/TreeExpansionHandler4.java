/*
 * Loads a node's children on first expansion. If the expanded LotusFileNode still has its load
 * pending, its children are loaded between the panel's startUpdate and endUpdate calls. That node
 * is then reloaded in the tree model so the new children appear.
 */
package unnamed;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Listens for expansions in the file tree.
 *
 */
class TreeExpansionHandler4 implements TreeExpansionListener
{
    private final LotusTree panel;

    TreeExpansionHandler4( final LotusTree panel )
    {
        this.panel = panel;
    }


    public final void treeExpanded( TreeExpansionEvent tee )
    {
        TreePath treePath = tee.getPath( );

        if ( treePath == null )
        {
            return;
        }

        // The cast assumes each node in this tree is a LotusFileNode.
        LotusFileNode lotusFileNode = ( LotusFileNode )treePath.getLastPathComponent( );

        if ( ! lotusFileNode.isLoadPending( ) )
        {
            return;
        }

        panel.startUpdate( );

        lotusFileNode.loadChildren( );

        ( ( DefaultTreeModel )panel.tree.getModel( ) ).reload( lotusFileNode );

        panel.endUpdate( );
    }


    public final void treeCollapsed( TreeExpansionEvent tee ){}
}
