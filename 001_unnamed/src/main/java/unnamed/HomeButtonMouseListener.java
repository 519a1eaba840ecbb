/*
 * Swaps the owner panel's home icon while the mouse is pressed and restores it on release; a click
 * refreshes the panel's tree at "Home".
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HomeButtonMouseListener extends MouseAdapter
{
	private final MacStylePathPanel owner;

	HomeButtonMouseListener(final MacStylePathPanel owner)
	{
		this.owner = owner;
	}
	
	 public final void mousePressed(MouseEvent e)
     {
         owner.homeLabel.setIcon(MacStylePathPanel.homeAdaptedIcon);
     }
    
     public final void mouseReleased(MouseEvent e)
     {
         owner.homeLabel.setIcon(MacStylePathPanel.homeIcon);
     }
    
     public final void mouseClicked(MouseEvent e)
     {
         owner.refreshTree("Home");
     }	
}
