/*
 * Supplies a Swing tree model that also answers column queries for a mail tree. Its four columns
 * show the node text, sender or recipient, subject, and received or sent date. getValueAt reads
 * the ExMessageNodes mail node behind each DomainTreeNode. As a side effect it sets tooltips on
 * the owner panel's tree and column renderers, so a tooltip shows only when the text is wider than
 * its column. isOutboxMail decides which of each paired field a mail item shows by looking for an
 * OUTBOX ancestor.
 */
package unnamed;

import com.ixdaria.afc.microsoft.ExMessageNodes$ExMessageMailNode;
import com.ixdaria.afc.microsoft.ExMessageNodes$Node;
import com.ixdaria.afc.microsoft.ExMessageNodes;
import com.ixdaria.obm.ui.UIRes;

import java.awt.Font;
import java.awt.font.FontRenderContext;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;

public class MailTreeModel extends DefaultTreeModel implements dt
{
	protected String[] columnNames;
	protected Class[] columnClasses;

	private final ExchangeTreePanel treeOwner;

	public MailTreeModel(ExchangeTreePanel owner, RootNode rootNode)
	{
		super(rootNode);
		treeOwner = owner;
		// Columns 1 and 3 join two labels because each shows one field or the other, depending on
		// whether the mail is in an outbox.
		columnNames = new String[] { UIRes.U.getMessage("MSEX_MAIL_NAME"), UIRes.U.getMessage("MSEX_MAIL_FROM") + " / " + UIRes.U.getMessage("MSEX_MAIL_TO"), UIRes.U.getMessage("MSEX_MAIL_SUBJECT"), UIRes.U.getMessage("MSEX_MAIL_RECEIVED") + " / " + UIRes.U.getMessage("MSEX_MAIL_SENT") };
		// Column 0 reports the class unnamed.dt, which this model implements; each class object is
		// looked up once and cached in the static fields below.
		columnClasses = new Class[] { tableRowClass != null ? tableRowClass : (tableRowClass = classForName("unnamed.dt")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
				stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) };
	}

	public final int getColumnCount()
	{
		return columnNames.length;
	}

	public final String getColumnName(int col)
	{
		return columnNames[col];
	}

	public final Class getColumnClass(int col)
	{
		return columnClasses[col];
	}

	public final Object getValueAt(Object obj, int col)
	{
		// Any value that is not a DomainTreeNode gives null for every column.
		if (!(obj instanceof DomainTreeNode))
		{
			return null;
		}
		DomainTreeNode node = (DomainTreeNode) obj;

		ExMessageNodes$Node msgNode = node.getMessageNode();

		try
		{
			switch (col)
			{
				case 0:
				{
					String nodeStr = node.toString();

					int width_1 = 0;
					int width_2 = 0;
					int width_3 = 0;

					// The tooltip is set to the full text first and cleared below when the column
					// is wide enough to show it.
					TreeCellRenderer renderer = treeOwner.table.getTree().getCellRenderer();
					if (renderer instanceof JComponent)
					{
						((JComponent) renderer).setToolTipText(nodeStr);

						TableColumn tableColumn = treeOwner.table.getColumnModel().getColumn(0);
						width_1 = tableColumn.getWidth();
						// calculate columnwidth: indent per level plus check and type icons
						width_2 = 20 * (node.getPath().length - 1) + 17 + 17;
						if (nodeStr != null)
						{
							Font font = treeOwner.table.getTree().getFont();
							FontRenderContext context = new FontRenderContext(font.getTransform(), false, false);
							width_3 = (int) font.getStringBounds(nodeStr, context).getWidth();
						}
						if (width_1 > width_2 + width_3 + 2)
						{
							((JComponent) renderer).setToolTipText(null);
						}
						treeOwner.table.getTree().setCellRenderer(renderer);
					}
					return nodeStr;
				}
				case 1:
				{
					String str;

					if (msgNode instanceof ExMessageNodes$ExMessageMailNode)
					{
						ExMessageNodes$ExMessageMailNode mNode = (ExMessageNodes$ExMessageMailNode) msgNode;
						if ("USR_ITEM_TYPE".equals(mNode.getType()))
						{
							// Mail items under an OUTBOX ancestor show the recipient and others
							// show the sender; an empty field is returned as is, with no tooltip.
							if (isOutboxMail(node, mNode))
							{
								str = mNode.getTo();
								if ("".equals(str))
								{
									updateTooltip(1, null);
								}
								else
								{
									str = UIRes.U.getMessageWithArg("P_COLON", UIRes.U.getMessage("MSEX_MAIL_TO")) + " " + mNode.getTo();
									updateTooltip(1, str);
								}

								return str;
							}
							str = mNode.getFrom();
							if ("".equals(str))
							{
								updateTooltip(1, null);
							}
							else
							{
								str = UIRes.U.getMessageWithArg("P_COLON", UIRes.U.getMessage("MSEX_MAIL_FROM")) + " " + mNode.getFrom();
								updateTooltip(1, str);
							}
							return str;

						}

					}

					// Non-mail nodes, and mail nodes of any other type, show an empty string.
					updateTooltip(1, null);
					return "";
				}
				case 2:
				{
					String str;
					if (msgNode instanceof ExMessageNodes$ExMessageMailNode)
					{
						ExMessageNodes$ExMessageMailNode mNode = (ExMessageNodes$ExMessageMailNode) msgNode;
						// The subject is shown for every mail node, whatever its type.
						str = mNode.getSubject();

						if ("".equals(str))
						{
							updateTooltip(2, null);
						}
						else
						{
							updateTooltip(2, str);
						}

						return str;

					}
					updateTooltip(2, null);
					return "";
				}

				case 3:
				{
					String str;
					if (msgNode instanceof ExMessageNodes$ExMessageMailNode)
					{
						ExMessageNodes$ExMessageMailNode mNode = (ExMessageNodes$ExMessageMailNode) msgNode;
						if ("USR_ITEM_TYPE".equals(mNode.getType()))
						{
							// Same outbox split as column 1: the sent date in the outbox, the
							// received date elsewhere.
							if (isOutboxMail(node, mNode))
							{
								str = mNode.getSentDate();
								if ("".equals(str))
								{
									updateTooltip(3, null);
								}
								else
								{
									str = UIRes.U.getMessageWithArg("P_COLON", UIRes.U.getMessage("MSEX_MAIL_SENT")) + " " + mNode.getSentDate();
									updateTooltip(3, str);
								}
								return str;
							}
							str = mNode.getReceivedDate();
							if ("".equals(str))
							{
								updateTooltip(3, null);
							}
							else
							{
								str = UIRes.U.getMessageWithArg("P_COLON", UIRes.U.getMessage("MSEX_MAIL_RECEIVED")) + " " + mNode.getReceivedDate();
								updateTooltip(3, str);
							}
							return str;

						}

					}

					updateTooltip(3, null);
					return "";
				}
			}
		}
		catch (final SecurityException e)
		{
			return null;
		}
		// Columns outside 0 to 3 also give null.
		return null;
	}

	public final boolean isCellEditable(Object obj, int col)
	{
		// Only column 0 has the unnamed.dt class, so only it is editable; setValueAt below
		// discards edits.
		return getColumnClass(col) == (tableRowClass != null ? tableRowClass : (tableRowClass = classForName("unnamed.dt")));
	}

	public final void setValueAt(Object val, Object obj, int col)
	{

	}

	/**
	 * The tooltip lives on the column's renderer, not on a cell, so it reflects the latest value
	 * fetched for that column. Without a JComponent renderer, a new DefaultTableCellRenderer is
	 * used and installed on the column. The tooltip is kept only when the text width plus 2 is at
	 * least the column width; a null tooltip always ends as null.
	 */
	protected final void updateTooltip(int col, String toolTip)
	{
		int width_1 = 0;
		int width_2 = 0;

		JComponent component = new DefaultTableCellRenderer();

		TableColumnModel columnModel = treeOwner.table.getColumnModel();
		if (columnModel != null)
		{
			TableColumn tableColumn = columnModel.getColumn(col);
			if (tableColumn != null)
			{
				width_1 = tableColumn.getWidth();
				TableCellRenderer renderer = tableColumn.getCellRenderer();
				if (renderer != null && renderer instanceof JComponent)
				{
					component = (JComponent) renderer;
				}
			}
		}
		if (toolTip != null)
		{
			Font font = treeOwner.table.getFont();
			FontRenderContext context = new FontRenderContext(font.getTransform(), false, false);
			width_2 = (int) font.getStringBounds(toolTip, context).getWidth();
			width_2 += 2;
		}

		if (width_1 > width_2)
		{
			component.setToolTipText(null);
		}
		else
		{
			component.setToolTipText(toolTip);
		}
		treeOwner.table.getColumnModel().getColumn(col).setCellRenderer((TableCellRenderer) component);

	}

	/**
	 * Walks up from the node's parent, not from the node itself, and stops with false at the root
	 * or at a parent that is not a DomainTreeNode; items of another type are never outbox mail.
	 */
	protected final boolean isOutboxMail(DomainTreeNode node, ExMessageNodes$ExMessageMailNode mNode)
	{

		if ("USR_ITEM_TYPE".equals(mNode.getType()))
		{
			DomainTreeNode tempNode = node;
			while (true)
			{
				if (tempNode.getParent() == null)
				{
					return false;
				}
				TreeNode tempParentNode = tempNode.getParent();
				if (!(tempParentNode instanceof DomainTreeNode))
				{
					return false;
				}
				tempNode = (DomainTreeNode) tempParentNode;
				if ("OUTBOX".equals(tempNode.getNodeType()))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no try
	 * block.
	 */
	static final Class classForName(String str)
	{
		try
		{
			return Class.forName(str);
		}
		catch (final ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Lazily filled caches for the column classes, shared by all instances.
	 */
	private static Class tableRowClass;
	private static Class stringClass;

}
