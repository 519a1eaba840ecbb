package unnamed;

import java.awt.Color;

import javax.swing.border.LineBorder;

/**
 * The thin grey line round the content of a panel of the main window.
 */
public class PanelBorder extends LineBorder
{
	public PanelBorder()
	{
		// A mid grey (153, 153, 153) line, one pixel wide.
		super(new Color(0x99, 0x99, 0x99), 1);
	}
}
