package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * An icon drawn under a half-transparent colour (light grey unless set): the disabled or greyed
 * look of another icon.
 */
public class TintedIcon implements Icon
{
	private final Icon icon;
	private Color tint = Color.lightGray;

	public TintedIcon(Icon icon)
	{
		this.icon = icon;
	}

	public final void setTint(Color color)
	{
		tint = color;
	}

	public final void setTintColor(Color color)
	{
		// Same as setTint.
		setTint(color);
	}

	public final int getIconWidth()
	{
		return icon == null ? 0 : icon.getIconWidth();
	}

	public final int getIconHeight()
	{
		return icon == null ? 0 : icon.getIconHeight();
	}

	/**
	 * The icon is drawn into an image, and the tint is laid over its opaque pixels only.
	 */
	public final void paintIcon(Component c, Graphics g, int x, int y)
	{
		int w = getIconWidth();
		int h = getIconHeight();
		// A zero size, which a null icon also gives, draws nothing; BufferedImage would throw on
		// it.
		if (w <= 0 || h <= 0)
		{
			return;
		}
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D ig = image.createGraphics();
		icon.paintIcon(c, ig, 0, 0);
		// The tint is 60 percent opaque, so 40 percent of the icon's colour shows through. The
		// icon's own alpha is kept.
		ig.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.6f));
		ig.setColor(tint);
		ig.fillRect(0, 0, w, h);
		ig.dispose();
		g.drawImage(image, x, y, null);
	}
}
