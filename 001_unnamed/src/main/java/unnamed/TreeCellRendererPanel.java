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
 * Renders one mail tree row as an optional status indicator, an icon and a colored text label. The
 * same panel is reused for every row.
 */
class TreeCellRendererPanel extends JPanel implements TreeCellRenderer
{
	CheckIcon indent;

	Component strut;

	JLabel iconLabel;

	ColoredLabel textLabel;

	/** This is the RestoreTreePanel we were created from. */
	private final RestoreTreePanel owner;

	/** Creates a new TreeCellRendererPanel object. */
	public TreeCellRendererPanel(RestoreTreePanel owner)
	{
		this.owner = owner;
		strut = Box.createHorizontalStrut(2);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(indent = new CheckIcon());
		add(strut);
		iconLabel = new RendererIconLabel(this);
		add(iconLabel);
		add(Box.createHorizontalStrut(2));
		add(textLabel = new ColoredLabel());
		return;
	}

	/**
	 * Configures this panel to render the given tree node.
	 * @return this panel.
	 */
	public final Component getTreeCellRendererComponent(final JTree tree,
		final Object mthReference, final boolean bSelected,
		final boolean bExpanded, final boolean bLeaf, final int iRow,
		final boolean bHasFocus)
	{
		// Values that are not MailTreeNode get the panel unchanged, showing whatever was set for
		// the last row.
		if (!(mthReference instanceof MailTreeNode))
			return this;
		final String sValue = owner.tree.convertValueToText(mthReference,
								bSelected, bExpanded, bLeaf,
									iRow, bHasFocus);

		// The status indicator is shown only for nodes that enable it.
		final boolean bActs = ((MailTreeNode) mthReference).isActionEnabled();
		final boolean bDir = ((MailTreeNode) mthReference).isExpandable();
		final boolean bRespo = ((MailTreeNode) mthReference).isEditable();
		if (bActs)
		{
			// The indicator and strut are re-added at index 0 every time, because an earlier row
			// may have removed them.
			add(strut, 0);
			add(indent, 0);
			if (bRespo)
			{
				// Editable nodes always show status 4, whatever their own status index is.
				indent.setStatus(4);
			}
			else
			{
				indent.setStatus(((MailTreeNode) mthReference)
					.getStatusIndex());
			}
		}
		else
		{
			// Remove the two components from the container.
			remove(indent);
			remove(strut);
		}

		// Check to see if we're using a folder, and that it's opened,
		// then show an opened folder icon...
		Icon sIcon = ((MailTreeNode) mthReference).getIcon();
		if (bExpanded && sIcon == RestoreTreePanel.closedDirIcon)
		{
			sIcon = RestoreTreePanel.openDirIcon;
		}

		if (bDir || ((MailTreeNode) mthReference).deleted)
		{
			// A new tinted icon is wrapped for each call on expandable or deleted nodes.
			sIcon = new TintedIcon(sIcon);
			((TintedIcon) sIcon).setTintColor(Color.white);
		}

		iconLabel.setIcon(sIcon);

		textLabel.setFont(tree.getFont());
		textLabel.setText(sValue);
		if (bDir || ((MailTreeNode) mthReference).deleted)
		{
			// Render in gray.
			textLabel.setTextColor(new Color(0x99, 0x99, 0x99));
		}
		else
		{
			textLabel.resetTextColor();
		}
		textLabel.setFocused(bHasFocus);
		textLabel.setSelected(bSelected);
		return this;
	}

	public final Dimension getPreferredSize()
	{
		final Dimension da = iconLabel.getPreferredSize();
		final Dimension db = iconLabel.getPreferredSize();
		final Dimension dc = textLabel.getPreferredSize();

		int iHeight = da.height;
		if (db.height > iHeight)
		{
			iHeight = db.height;
		}
		if (dc.height > iHeight)
		{
			iHeight = dc.height;
		}
		// The 4 covers the two 2-pixel struts.
		final int iWidth = da.width + db.width + dc.width + 4;

		return new Dimension(iWidth, iHeight);
	}

	public final void setBackground(Color col)
	{
		// UI-resource backgrounds from the look and feel are replaced by null, so the parent's
		// background is used.
		if (col instanceof ColorUIResource)
		{
			col = null;
		}
		super.setBackground(col);
	}
	// eof TreeCellRendererPanel
}
