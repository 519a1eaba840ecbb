package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ApplicationsButtonMouseAdapter extends MouseAdapter
{
	/** This is the MacStylePathPanel we were created from. */
	private final MacStylePathPanel owner;

	/** Creates a new ApplicationsButtonMouseAdapter object. */
	ApplicationsButtonMouseAdapter(MacStylePathPanel owner)
	{
		this.owner = owner;
	}

	public final void mouseClicked(final MouseEvent evt)
	{
		// Reloads the tree at the Applications entry on click.
		owner.refreshTree("Applications");
	}

	public final void mousePressed(final MouseEvent evt)
	{
		// Shows the pressed icon while the mouse button is held, and puts back the normal icon on
		// release.
		owner.applicationsToggle.setIcon(MacStylePathPanel.applicationsAdaptedIcon);
	}

	public final void mouseReleased(final MouseEvent evt)
	{
		owner.applicationsToggle.setIcon(MacStylePathPanel.applicationsIcon);
	}
	// eof ApplicationsButtonMouseAdapter
}
