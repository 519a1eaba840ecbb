/*
 * Draws each row of a source tree with one shared panel that holds, left to right, a check box, a
 * small gap, the node's icon, another gap and the coloured label. Every call refills that panel
 * from the node for the row and hands back the same panel. Whether the check box is present, what
 * it shows, the icon, and the text colour all come from the node and its disabled flag.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws a row of a source tree: the check box of the node's selection, its icon and its label.
 */
class FileTreeCellRenderer extends JPanel implements TreeCellRenderer
{
    protected CheckIcon checkBox;
    protected Component strut;
    protected JLabel iconLabel;
    protected ColoredLabel textLabel;

    private final TreeBrowserPanel owner;

    public FileTreeCellRenderer(TreeBrowserPanel owner)
    {
        this.owner = owner;

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(checkBox = new CheckIcon());
        add(strut = Box.createHorizontalStrut(2));
        add(iconLabel = new RendererIconLabel(this));
        add(Box.createHorizontalStrut(2));
        add(textLabel = new ColoredLabel());
        textLabel.setOpaque(false);
    }

    public final Component getTreeCellRendererComponent(JTree tree, Object value,
        boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        // Only RootNode rows are refilled; any other value gets the panel exactly as the previous
        // row left it.
        if (!(value instanceof RootNode))
        {
            return this;
        }

        RootNode node = (RootNode) value;
        String text = owner.tree.convertValueToText(value, selected, expanded, leaf, row,
            hasFocus);

        // Rows are drawn by one panel, so the check box is put back or taken out each time.
        if (node.hasCheckBox())
        {
            // Adding a component that is already a child only moves it, so repeated calls never
            // duplicate it. Inserting the gap and then the check box, both at index 0, leaves the
            // check box first and the gap after it.
            add(strut, 0);
            add(checkBox, 0);
            // A disabled node shows state 4 whatever its own selection state is.
            checkBox.setState(node.isDisabled() ? 4 : node.getSelectState());
        }
        else
        {
            remove(checkBox);
            remove(strut);
        }

        Icon icon = node.getIcon();

        // Nodes hold only the closed folder icon, so an expanded row swaps in the open one at draw
        // time.
        if (expanded && icon == TreeBrowserPanel.folderClosedIcon)
        {
            icon = TreeBrowserPanel.folderOpenIcon;
        }

        iconLabel.setIcon(icon);

        textLabel.setFont(tree.getFont());
        textLabel.setText(text);

        if (node.isDisabled())
        {
            textLabel.setTextColor(new Color(0x99, 0x99, 0x99));
        }
        else
        {
            textLabel.resetTextColor();
        }

        textLabel.setFocused(hasFocus);
        textLabel.setSelected(selected);

        return this;
    }

    public final Dimension getPreferredSize()
    {
        // Once the check box has been removed, it adds no width or height to the row.
        Dimension check = checkBox.getParent() == this ? checkBox.getPreferredSize()
            : new Dimension(0, 0);
        Dimension icon = iconLabel.getPreferredSize();
        Dimension label = textLabel.getPreferredSize();

        int height = Math.max(check.height, Math.max(icon.height, label.height));

        return new Dimension(check.width + icon.width + label.width + 4, height);
    }

    public final void setBackground(Color color)
    {
        // The tree's own background shows through.
        if (color instanceof ColorUIResource)
        {
            color = null;
        }

        super.setBackground(color);
    }
}
