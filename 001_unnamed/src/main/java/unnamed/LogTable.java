/*
 * A log table whose tooltips are wide tooltips with a maximum width of 400, so long cell text can
 * be shown.
 */
package unnamed;

import javax.swing.JTable;
import javax.swing.JToolTip;

class LogTable extends JTable
{
    private final LogPanel owner;

    LogTable(LogPanel owner)
    {
        this.owner = owner;
    }

    public final JToolTip createToolTip()
    {
        WideToolTip lToolTip = new WideToolTip();
        lToolTip.setMaxWidth(400);
        return lToolTip;
    }
}
