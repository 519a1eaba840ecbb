/*
 * Lays out and paints tooltip text through a JTextArea drawn by a CellRendererPane.
 * getPreferredSize builds a fresh text area for the current tip text, sizes it from the
 * WideToolTip's column count or maximum width, and keeps it in a static field that paint then
 * draws, so paint relies on getPreferredSize having run first. Minimum and maximum sizes are the
 * preferred size.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.font.FontRenderContext;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

class ToolTipUi extends BasicToolTipUI {
	/**
	 * Pixels of empty border left and right; also added twice to the measured text width.
	 */
	static int padding = 4;

	/**
	 * createUI hands this one instance to every tooltip, so tip and rendererPane reflect the most
	 * recently installed component.
	 */
	static ToolTipUi instance = new ToolTipUi();
	private static JTextArea textArea;

	static JToolTip tip;
	protected CellRendererPane rendererPane;

	public ToolTipUi ()	{
	}

	public static final ComponentUI createUI(JComponent c) {
		return instance;
	}

	public final void installUI(JComponent component) {
		super.installUI(component);
		tip = (JToolTip)component;
		rendererPane = new CellRendererPane();
		component.add(rendererPane);
	}

	public final void uninstallUI(JComponent component) {
		super.uninstallUI(component);
		component.remove(rendererPane);
		rendererPane = null;
	}

	/* pre condition:
	 * 		textArea has been set up by getPreferredSize()
	 */
	public final void paint(Graphics g, JComponent c) {
		Dimension size = c.getSize();
		textArea.setBackground(c.getBackground());
		// The 1-pixel offset and reduced size match the extra pixel added to each dimension in
		// getPreferredSize.
		rendererPane.paintComponent(g, textArea, c, 1, 1,
					    size.width - 1, size.height - 1, true);
	}

	public final Dimension getPreferredSize(JComponent component) {
		String tipText = ((JToolTip)component).getTipText();
		if (tipText == null) {
			return new Dimension(0, 0);
		}

		textArea = new JTextArea(tipText);
		textArea.setBorder(BorderFactory.createEmptyBorder(0, padding, 0, padding));
		textArea.setFont(LookAndFeelSetup.defaultFont);

		rendererPane.removeAll();
		rendererPane.add(textArea);
		textArea.setWrapStyleWord(true);
		// Assumes the component is a WideToolTip; these casts fail otherwise.
		int maxWidth = ((WideToolTip) component).getMaxWidth();
		int colWidth = ((WideToolTip) component).getColumns();

		// A column count takes priority over a maximum width; sizing to 0,0 and then to the
		// preferred size lets wrapping compute the height for that column width.
		if (colWidth > 0) {
			textArea.setColumns(colWidth);
			textArea.setSize(0, 0);
			textArea.setLineWrap(true);
			textArea.setSize(textArea.getPreferredSize());

		} else if (maxWidth > 0) {
			textArea.setLineWrap(true);
			Dimension d = textArea.getPreferredSize();
			Font f = textArea.getFont();
			FontRenderContext frc = new FontRenderContext(f.getTransform(), false, false);
			int widthOfString = (int) f.getStringBounds(tipText, frc).getWidth();
			widthOfString += padding * 2;
			// For example, text measuring 150 plus padding 8 gives 158; with maxWidth 120 the
			// width is capped at 120 and the text wraps.
			d.width = widthOfString > maxWidth ? maxWidth : widthOfString;
			d.height ++;
			textArea.setSize(d);
		} else {
			textArea.setLineWrap(false);
		}

		Dimension dim = textArea.getPreferredSize();
		dim.height += 1;
		dim.width += 1;
		return dim;
	}

	public final Dimension getMinimumSize(JComponent c) {
		return getPreferredSize(c);
	}

	public final Dimension getMaximumSize(JComponent c) {
		return getPreferredSize(c);
	}
}
