package unnamed;

import javax.swing.JToolTip;

/**
 * Tool tip whose text wraps at a column count or a maximum width (drawn by ToolTipUi).
 */
public class WideToolTip extends JToolTip
{
	private int maxWidth = 0;
	private int columns = 0;

	/**
	 * JToolTip's constructor calls this, so every WideToolTip is drawn by ToolTipUi.
	 */
	public final void updateUI()
	{
		setUI(ToolTipUi.createUI(this));
	}

	/**
	 * The value is not checked, and setting it does not repaint or resize the tip by itself.
	 */
	public final void setMaxWidth(int maxWidth)
	{
		this.maxWidth = maxWidth;
	}

	public final int getMaxWidth()
	{
		return maxWidth;
	}

	/**
	 * Stored as given. Zero is the starting value for both settings.
	 */
	public final void setColumns(int columns)
	{
		this.columns = columns;
	}

	public final int getColumns()
	{
		return columns;
	}
}
