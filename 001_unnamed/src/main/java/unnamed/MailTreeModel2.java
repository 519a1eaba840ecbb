/*
 * Supplies the four columns of a mail tree table: node name, sender or recipient, subject, and
 * received or sent date, read from the MAPI mail node held by a MapiFolderNode. While returning
 * each value, getValueAt also decides whether the cell needs a tooltip by measuring its text
 * against the current column width, and puts the renderer back on the tree or column through
 * browser.treeTable. Column classes are resolved lazily into static fields, and only column 0,
 * whose class is dt, reports as editable.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MAPINodes$MAPIMailNode;
import com.ixdaria.obm.ui.UIRes;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

public class MailTreeModel2 extends DefaultTreeModel implements dt
{

	private final ExchangeTreePanel2 browser;

	protected String[] columnNames;
	protected Class[] columnClasses;

	static Class dtClass;
	static Class stringClass;

	public MailTreeModel2(ExchangeTreePanel2 browser, RootNode root)
	{
		super(root);
		this.browser = browser;
		columnNames = new String[]
		{
				UIRes.U.YP("MSEX_MAIL_NAME"),
				UIRes.U.YP("MSEX_MAIL_FROM") + " / " + UIRes.U.YP("MSEX_MAIL_TO"),
				UIRes.U.YP("MSEX_MAIL_SUBJECT"),
				UIRes.U.YP("MSEX_MAIL_RECEIVED") + " / " + UIRes.U.YP("MSEX_MAIL_SENT")
		};
		// Column 0 is typed dt and columns 1 to 3 String; the static fields are filled on first
		// use and then reused by every instance.
		columnClasses = new Class[]
		{(dtClass != null ? dtClass : (dtClass = classForName("unnamed.dt"))),
				(stringClass != null ? stringClass :
				 (stringClass = classForName("java.lang.String"))),
				(stringClass != null ? stringClass :
				 (stringClass = classForName("java.lang.String"))),
				(stringClass != null ? stringClass :
				 (stringClass = classForName("java.lang.String")))
		};
	}

	public final int getColumnCount()
	{
		return columnNames.length;
	}

	public final String getColumnName(int column)
	{
		return columnNames[column];
	}

	public final Class getColumnClass(int column)
	{
		return columnClasses[column];
	}

	public final Object getValueAt(Object node, int column)
	{
		// Any node that is not a MapiFolderNode has no values, so every column returns null.
		if (!(node instanceof MapiFolderNode))
			return null;
		MapiFolderNode pfn = (MapiFolderNode) node;
		Object userObject = pfn.getUserObject();
		String mailInfo = "";
		try
		{
			switch (column)
			{
				case 0:
				{
					// show the node name for non-mail nodes
					String cellmail = "";
					// For a mail node cellmail stays empty, so column 0 shows text only for
					// folders and other non-mail nodes.
					if (userObject == null
							|| !(userObject instanceof MAPINodes$MAPIMailNode))
					{
						cellmail = pfn.toString();
					}
					int column0Width = 0;
					int mailLevel = 0;
					int mailWidth = 0;
					TreeCellRenderer cellRenderMail = browser.treeTable.getTree().getCellRenderer();
					if (cellRenderMail instanceof JComponent)
					{
						((JComponent) cellRenderMail).setToolTipText(cellmail);
						column0Width = browser.treeTable.getColumnModel().getColumn(0).getWidth();
						// Estimated start of the text: 20 pixels per level below the root plus 34;
						// a path of length 3 gives 20*2+34 = 74, so with text 100 pixels wide the
						// tooltip is removed only when the column is wider than 176.
						mailLevel = 20 * (pfn.getPath().length - 1) + 17 + 17;
						if (cellmail != null)
						{
							Font font = browser.treeTable.getTree().getFont();
							Rectangle2D r2d = font.getStringBounds(cellmail, new FontRenderContext(font.getTransform(),false,false));
							mailWidth = (int)r2d.getWidth();
						}
						if (column0Width > mailLevel + mailWidth + 2)
						{
							((JComponent) cellRenderMail).setToolTipText(null);
						}
						browser.treeTable.getTree().setCellRenderer(cellRenderMail);
					}
					return cellmail;
				}

				case 1:
				{
					// column show mail from or to.
					if (userObject != null
							&& userObject instanceof MAPINodes$MAPIMailNode)
					{
						String noteClass = pfn.getNodeType();
						// Only nodes whose type starts with IPM.Note show an address; others,
						// including a null or empty type, give an empty cell without tooltip.
						if (noteClass == null || "".equals(noteClass)
								|| !noteClass.startsWith("IPM.Note"))
						{
							setColumnToolTip(1, null);
							return "";
						}
						else
						{
							String dispAddress = null;
							// For folderType 52, 57 or 58 the recipient is shown with the "to"
							// label; for any other folder the sender with the "from" label.
							if (pfn.folderType == 52
									|| pfn.folderType == 57
									|| pfn.folderType == 58)
							{
								dispAddress = ((MAPINodes$MAPIMailNode) userObject).getTo();
								if (dispAddress != null && !"".equals(dispAddress))
									dispAddress =
										UIRes.U.pD("P_COLON",
										UIRes.U.YP("MSEX_MAIL_TO"))
										+ " " + dispAddress;
							}
							else
							{
								dispAddress = ((MAPINodes$MAPIMailNode) userObject).getFrom();
								if (dispAddress != null && !"".equals(dispAddress))
									dispAddress =
										UIRes.U.pD("P_COLON",
										UIRes.U.YP("MSEX_MAIL_FROM"))
										+ " " + dispAddress;
							}
							if (dispAddress != null && !"".equals(dispAddress))
							{
								setColumnToolTip(1, dispAddress);
							}
							else
							{
								// A null or empty address falls back to mailInfo, which is still
								// empty here, so the cell shows an empty string.
								dispAddress = mailInfo;
								setColumnToolTip(1, null);
							}
							return dispAddress;
						}
					}
					else
					{
						setColumnToolTip(1, null);
						return "";
					}
				}

				case 2:
				{
					// column show mail subject
					if (userObject != null
							&& userObject instanceof MAPINodes$MAPIMailNode)
					{
						mailInfo = ((MAPINodes$MAPIMailNode) userObject).getSubject();
						if ("".equals(mailInfo))
						{
							setColumnToolTip(2, null);
						}
						else
						{
							setColumnToolTip(2, mailInfo);
						}
						return mailInfo;
					}
					else
					{
						setColumnToolTip(2, null);
						return "";
					}
				}

				case 3:
				{
					// column show mail received or sent date
					if (userObject != null
							&& userObject instanceof MAPINodes$MAPIMailNode)
					{
						String noteClass = pfn.getNodeType();
						if (noteClass == null || "".equals(noteClass)
								|| !noteClass.startsWith("IPM.Note"))
						{
							setColumnToolTip(3, null);
							return "";
						}
						else
						{
							String dateNative = null;
							// Same folderType choice as column 1: the send date for 52, 57 or 58,
							// otherwise the received date, both formatted with the panel's locale.
							if (pfn.folderType == 52
									|| pfn.folderType == 57
									|| pfn.folderType == 58)
							{
								dateNative =
										UIRes.U.pD("P_COLON",
										UIRes.U.YP("MSEX_MAIL_SENT"))
										+ " "
										+ DateUtil.formatDate(
										new Date((
										(MAPINodes$MAPIMailNode) userObject).getSendDate()),
										"EEE M/d/yyyy h:mm a",
										ExchangeTreePanel2.locale);
							}
							else
							{
								dateNative =
										UIRes.U.pD("P_COLON",
										UIRes.U.YP("MSEX_MAIL_RECEIVED"))
										+ " "
										+ DateUtil.formatDate(
										new Date((
										(MAPINodes$MAPIMailNode) userObject).
										getRecDate()),
										"EEE M/d/yyyy h:mm a",
										ExchangeTreePanel2.locale);
							}
							setColumnToolTip(3, dateNative);
							return dateNative;
						}
					}
					else
					{
						setColumnToolTip(3, null);
						return "";
					}
				}
			}
		}
		catch (SecurityException e)
		{
		}

		// Reached for a column outside 0 to 3, or after a SecurityException, which is swallowed;
		// the cell value is then null.
		return null;
	}

	public final boolean isCellEditable(Object node, int column)
	{
		// True only for column 0, the one column whose class is dt; classes are compared by
		// identity.
		return (getColumnClass(column)
						== (dtClass != null ? dtClass : (dtClass = classForName("unnamed.dt")))
						);
	}

	public final void setValueAt(Object aValue, Object node, int column)
	{
	}

	/**
	 * The tooltip is set on the column's renderer, which every cell of that column shares, so each
	 * call replaces the tooltip left by the cell before.
	 */
	protected final void setColumnToolTip(int column, String text)
	{
		int columnWidth = 0;
		int textWidth = 0;
		// Used only when the column has no JComponent renderer; it is then installed as that
		// column's renderer at the end.
		JComponent jcell = new DefaultTableCellRenderer();
		TableColumnModel colModel = browser.treeTable.getColumnModel();
		if (colModel != null)
		{
			TableColumn col = colModel.getColumn(column);
			if (col != null)
			{
				columnWidth = col.getWidth();
				Object objCell = col.getCellRenderer();
				if (objCell != null && objCell instanceof JComponent)
				{
					jcell = (JComponent) objCell;
				}
			}
		}
		if (text != null)
		{
			Font font = browser.treeTable.getFont();
			Rectangle2D r2d = font.getStringBounds(
					text,
					new FontRenderContext(font.getTransform(), false,
										  false));
			textWidth = (int) r2d.getWidth();
			// Two pixels of margin: in a column 120 wide, text of 117 pixels (117+2 = 119) gets no
			// tooltip, while 118 pixels (120, not less than 120) gets one.
			textWidth += 2;
		}
		// Null text leaves textWidth at 0, so any positive width clears the tooltip, and a zero
		// width sets it to null as well.
		if (columnWidth > textWidth)
			jcell.setToolTipText(null);
		else
			jcell.setToolTipText(text);

		browser.treeTable.getColumnModel().getColumn(column).setCellRenderer((TableCellRenderer) jcell);
	}

	static final Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			// A missing class becomes an unchecked error instead of ClassNotFoundException, so the
			// lookups above need no try block.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
