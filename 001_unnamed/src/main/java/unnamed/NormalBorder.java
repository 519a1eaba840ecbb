package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * One-pixel raised border of a flat button under the mouse.
 */
public class NormalBorder extends AbstractBorder
{
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		paintEdges(g, x, y, width, height, UIManager.getColor("controlLtHighlight"), UIManager.getColor("controlShadow"));
	}

	public final Insets getBorderInsets(Component c)
	{
		// One pixel on every side, matching the single line drawn on each edge.
		return new Insets(1, 1, 1, 1);
	}

	/**
	 * Top and left edges in the first colour, bottom and right in the second.
	 */
	static final void paintEdges(Graphics g, int x, int y, int width, int height, Color topLeft, Color bottomRight)
	{
		// Falls back to white and gray when the look and feel defines no such colour.
		g.setColor(topLeft == null ? Color.white : topLeft);
		// Lines end at width - 1 and height - 1 to stay inside the area, e.g. x to x+9 for a width
		// of 10.
		g.drawLine(x, y, x + width - 1, y);
		g.drawLine(x, y, x, y + height - 1);
		g.setColor(bottomRight == null ? Color.gray : bottomRight);
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
	}
}
