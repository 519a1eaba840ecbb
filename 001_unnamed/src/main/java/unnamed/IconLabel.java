package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;

/**
 * Icon of a tree cell renderer row; it shows the background of the row it belongs to.
 */
class IconLabel extends JLabel
{
	private final Component row;

	IconLabel(Component row)
	{
		this.row = row;
	}

	public final Color getBackground()
	{
		// With no row, the label's own background is used. Otherwise the row's background is read
		// on every call.
		return row == null ? super.getBackground() : row.getBackground();
	}
}
