/*
 * Renders each mail tree row with one shared panel laid out left to right: a check icon, a type
 * icon and a coloured text label, separated by 2-pixel struts. getTreeCellRendererComponent
 * reconfigures that panel for the node it is given and returns the same panel each time.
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
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.TreeCellRenderer;

class NodeCellRenderer extends JPanel implements TreeCellRenderer
{
	protected CheckIcon checkBox;
	protected JLabel iconLabel;
	protected ColoredLabel textLabel;
	
	private final ExchangeTreePanel owner;

	public NodeCellRenderer(ExchangeTreePanel owner)
	{
		this.owner = owner;

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(checkBox = new CheckIcon());
		checkBox.setBorder(new EmptyBorder(1, 1, 1, 1));
		add(Box.createHorizontalStrut(2));
		iconLabel = new IconLabel(this);
		add(iconLabel);
		add(Box.createHorizontalStrut(2));
		add(textLabel = new ColoredLabel());
		textLabel.setOpaque(false);
	}

	/**
	 * Every value must be a RootNode, since it is cast without a check. The check icon is inserted
	 * at index 0 or removed according to the node. Disabled nodes get a white-tinted copy of their
	 * icon and disabled text, selected rows get white text, and text ending in eml in any letter
	 * case is blanked.
	 */
	public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		RootNode node = (RootNode) value;
		String str = owner.table.getTree().convertValueToText(value, selected, expanded, leaf, row, hasFocus);

		// ----------- Update check box ------------
		if (node.hasCheckBox())
		{
			add(checkBox, 0);
			checkBox.setState(node.getSelectState());

		}
		else
		{
			remove(checkBox);

		}

		// ----------- Update icon ------------
		Icon iconObj = node.getIcon();
		if (node.isDisabled())
		{
			iconObj = new TintedIcon(iconObj);
			((TintedIcon) iconObj).setTint(Color.white);
		}
		iconLabel.setIcon(iconObj);

		// ----------- Update text label ----------
		if (selected)
			textLabel.setTextColor(Color.white);
		else
			textLabel.resetTextColor();
		textLabel.setFont(tree.getFont());
		// ----- Text ending with "eml" is not shown ---
		if (str.toLowerCase().endsWith("eml"))
			str = "";
		textLabel.setText(str);

		textLabel.setEnabled(!(node.isDisabled()));
		textLabel.setFocused(hasFocus);
		textLabel.setSelected(selected);

		return this;
	}

	/**
	 * Width sums the three measured sizes plus 4 for the two struts; height is the tallest of
	 * them.
	 */
	public final Dimension getPreferredSize()
	{
		Dimension d_check = iconLabel.getPreferredSize();
		Dimension d_icon = iconLabel.getPreferredSize();
		Dimension d_label = textLabel.getPreferredSize();

		int height = d_icon.height < d_check.height ? d_check.height : d_icon.height;
		height = d_label.height < height ? height : d_label.height;

		return new Dimension((d_check.width + d_icon.width + d_label.width + 4), height);
	}

	/**
	 * Look-and-feel colours are replaced by null, which makes the panel take its parent's
	 * background.
	 */
	public final void setBackground(Color color)
	{
		if (color instanceof ColorUIResource)
		{
			color = null;
		}
		super.setBackground(color);
	}
}
