package unnamed;

import javax.swing.JTable;
import javax.swing.JToolTip;

/*
 * JTable that shows its tooltips with a WideToolTip.
 */
class TooltipTable extends JTable
{
	private final LogTablePane model;

	TooltipTable(final LogTablePane pane)
	{
		this.model = pane;
	}

    /**
     * Every tooltip of this table is a WideToolTip limited to a width of 400.
     */
    public final JToolTip createToolTip()
    {
        WideToolTip wtp = new WideToolTip();
        wtp.setMaxWidth(400);
        return wtp;
    }
}
