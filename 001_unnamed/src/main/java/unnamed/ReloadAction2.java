/*
 * A menu action that deselects the node currently selected in the panel's file popup. The name it
 * receives serves only as the action's label.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReloadAction2
extends AbstractAction
{
    private final RestoreTreePanel panel;

    ReloadAction2( final RestoreTreePanel panel,
                  final String name )
    {
        super( name );
        this.panel = panel;
    }
    

    public final void actionPerformed( ActionEvent ae )
    {
        this.panel.deselectItem( panel.filePopup.getSelectedNode( ) );
    }
}
