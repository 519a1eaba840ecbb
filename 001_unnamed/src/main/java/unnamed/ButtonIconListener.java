package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Swaps the computer button's icon while the mouse is pressed and refreshes
 * the tree at "Computer" on a click.
 */
class ButtonIconListener extends MouseAdapter {
	private final MacStylePathPanel owner;

	ButtonIconListener(MacStylePathPanel owner) {
		this.owner = owner;
	}

	public final void mousePressed(MouseEvent e) {
		// The two icons swap only for press and release; a click also refreshes the tree at the
		// "Computer" root.
		owner.computerToggle.setIcon(MacStylePathPanel.computerAdaptedIcon);
	}

	public final void mouseReleased(MouseEvent e) {
		owner.computerToggle.setIcon(MacStylePathPanel.computerIcon);
	}

	public final void mouseClicked(MouseEvent e) {
		owner.refreshTree("Computer");
	}
}
