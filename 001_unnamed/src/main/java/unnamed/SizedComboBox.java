/*
 * A JComboBox whose preferred width and height can each be pinned. A value of -1 falls back to the
 * size JComboBox would report. Only the height has a setter here.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JComboBox;

public class SizedComboBox extends JComboBox {
	int prefHeight = -1, prefWidth = -1;

	public final Dimension getPreferredSize() {
		return new Dimension(getPrefWidth(), getPrefHeight());
	}

	public final void setPrefHeight(int height) {
		this.prefHeight = height;
	}

	public final int getPrefHeight() {
		if (this.prefHeight != -1)
			return this.prefHeight;
		return super.getPreferredSize().height;
	}

	public final int getPrefWidth() {
		if (this.prefWidth != -1)
			return this.prefWidth;
		return super.getPreferredSize().width;
	}
}
