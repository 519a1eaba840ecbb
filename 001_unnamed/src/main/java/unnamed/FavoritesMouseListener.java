/*
 * Gives the owner panel's favorites toggle press feedback by swapping its icon on press and
 * release, and on a click asks the owner to refresh its tree with "Favorites".
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FavoritesMouseListener extends MouseAdapter
{
	private final MacStylePathPanel owner;

	FavoritesMouseListener(MacStylePathPanel owner)
	{
		this.owner = owner;
	}

	public final void mousePressed(MouseEvent event)
	{
		owner.favoritesToggle.setIcon(MacStylePathPanel.favoritesAdaptedIcon);
	}

	public final void mouseReleased(MouseEvent event)
	{
		owner.favoritesToggle.setIcon(MacStylePathPanel.favoritesIcon2);
	}

	public final void mouseClicked(MouseEvent event)
	{
		owner.refreshTree("Favorites");
	}

}
