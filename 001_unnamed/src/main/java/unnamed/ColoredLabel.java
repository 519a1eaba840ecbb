package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Text of a tree cell: its own text colour, and the tree's selection background and focus frame
 * when the cell is selected or focused.
 */
public class ColoredLabel extends JLabel
{
	private boolean selected = false;
	private boolean focused = false;

	public ColoredLabel()
	{
		super();
		resetTextColor();
	}

	public final void setTextColor(Color color)
	{
		setForeground(color);
	}

	public final void resetTextColor()
	{
		setForeground(UIManager.getColor("Tree.textForeground"));
	}

	public final void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public final void setFocused(boolean focused)
	{
		this.focused = focused;
	}

	public final void paint(Graphics g)
	{
		if (selected)
		{
			g.setColor(UIManager.getColor("Tree.selectionBackground"));
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		if (focused)
		{
			Color frame = UIManager.getColor("Tree.selectionBorderColor");
			// Black when the look and feel gives no selection border colour.
			g.setColor(frame == null ? Color.black : frame);
			// One pixel less in width and height keeps the frame inside the label's bounds.
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
		// The background and the frame are drawn first, so the text paints over them.
		super.paint(g);
	}
}
