package unnamed;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Lets the main window bring a menu up to date each time it opens.
 */
class MenuHandler implements MenuListener
{
	private final MainFrame owner;

	MenuHandler(MainFrame owner)
	{
		this.owner = owner;
	}

	public final void menuSelected(MenuEvent e)
	{
		owner.menuSelected(e);
	}

	/**
	 * Nothing is needed when a menu closes; only opening it refreshes it.
	 */
	public final void menuDeselected(MenuEvent e)
	{
	}

	public final void menuCanceled(MenuEvent e)
	{
	}
}
