/*
 * Renders log table cells. The column whose header matches the localized type title shows only a
 * level icon with a tooltip. Every other column shows its text, with the same text as its tooltip.
 * Fonts follow the owning panel's log table.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class LogTypeCellRenderer extends DefaultTableCellRenderer
{
    private final LogPanel owner;

    //Constructors
    public LogTypeCellRenderer(LogPanel owner)
    {
        this.owner = owner;
    }

    public LogTypeCellRenderer(LogPanel owner, int alignment)
    {
        this(owner);
        setHorizontalAlignment(alignment);
    }

    /**
     * Set appropriate icon image to the cell that displays the log type.
     */
    public final Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus,int row, int column)
    {
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        label.setFont(owner.logTable.getFont());

        // The column is found by its header text, so renaming the header or changing its
        // localization turns the icons off.
        if (table.getColumnName(column).equals(UIRes.U.getMessage("T_TYPE")))
        {
            // Levels are compared by reference with the panel's constants, and any other value,
            // including null, gets the error icon.
            if (value == LogPanel.INFO_LEVEL)
            {
                label.setIcon(LogPanel.getInfoIcon());
                label.setToolTipText(UIRes.U.getMessage("V_INFO"));
            }
            else if (value == LogPanel.WARN_LEVEL)
            {
                label.setIcon(LogPanel.getWarnIcon());
                label.setToolTipText(UIRes.U.getMessage("V_WARN"));
            }
            else
            {
                label.setIcon(LogPanel.getErrorIcon());
                label.setToolTipText(UIRes.U.getMessage("V_ERRO"));
            }

            // The text is cleared so that only the icon shows.
            label.setText("");
            label.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
        }
        else
        {
            // The renderer's label is reused across cells, so the icon and border set for a type
            // cell must be reset here.
            label.setIcon(null);
            label.setToolTipText(label.getText());
            label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        }

        return label;
    }
}
