package unnamed;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.UIManager;

/**
 * One-pixel lowered border of a flat button while it is pressed.
 */
public class PressedBorder extends NormalBorder
{
	public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		// The colours are read from the current look and feel on every paint.
		paintEdges(g, x, y, width, height, UIManager.getColor("controlShadow"), UIManager.getColor("controlLtHighlight"));
	}
}
