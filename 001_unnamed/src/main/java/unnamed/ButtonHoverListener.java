package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Gives an enabled flat button its raised border under the mouse and its lowered border while
 * pressed, and takes the border away when the mouse leaves.
 */
class ButtonHoverListener extends MouseAdapter
{
	private final FlatIconButton button;

	ButtonHoverListener(FlatIconButton button)
	{
		this.button = button;
	}

	public final void mouseEntered(MouseEvent e)
	{
		// A disabled button gets no border under the mouse.
		if (button.isEnabled())
			button.setBorder(FlatIconButton.normalBorder);
	}

	public final void mouseExited(MouseEvent e)
	{
		// Leaving the button resets the border even while it is pressed.
		button.resetBorder();
	}

	public final void mousePressed(MouseEvent e)
	{
		if (button.isEnabled())
			button.setBorder(FlatIconButton.pressedBorder);
	}

	public final void mouseReleased(MouseEvent e)
	{
		// A release outside the button, after dragging off it, gives the plain border again
		// instead of the raised one.
		if (button.isEnabled() && button.contains(e.getPoint()))
			button.setBorder(FlatIconButton.normalBorder);
		else
			button.resetBorder();
	}
}
