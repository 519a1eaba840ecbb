/*
 * Shows the contents of one backup set as a restore source: a toolbar with a refresh button sits
 * above a store container, and selecting a set updates the title icon and text and loads that set
 * into the store. The last selected set id is kept, so reselecting the same set does nothing,
 * while refresh reloads the current store. Icons depend on the set's application type;
 * type-specific ones are loaded on first use and kept in static fields.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

public class SourceRefreshPanel extends BasePanel
{
	String sourceId = "";
	FlatIconButton refreshButton = null;
	StoreContainer sourcePanel = null;
	static final ImageIcon reloadIcon =
	    new ImageIcon(
	        SourceRefreshPanel.class.getResource("/image/cmdReload.gif"));
	static final ImageIcon sourceIcon =
	    new ImageIcon(
	        SourceRefreshPanel.class.getResource("/image/nodeSource.gif"));
	// icons per application type, loaded on first use
	protected static ImageIcon exchangeIcon = null;
	protected static ImageIcon sqlServerIcon = null;
	protected static ImageIcon mysqlIcon = null;
	protected static ImageIcon oracleIcon = null;
	protected static ImageIcon lotusIcon = null;
	protected static ImageIcon systemStateIcon = null;

	public SourceRefreshPanel()
	{
		refreshButton = new FlatIconButton(reloadIcon);
		refreshButton.setToolTipText(UIRes.MESSAGES.getMessage("C_REFRESH"));
		refreshButton.addActionListener(new ComponentActionListener(this));

		// setup header panel
		FlatToolBar toolbar = new FlatToolBar(SwingConstants.HORIZONTAL);
		toolbar.add(refreshButton);
		setToolBar(toolbar);

		sourcePanel = new StoreContainer();
		add(sourcePanel);
	}

	public
	final StoreContainer getSourcePanel()
	{
		return sourcePanel;
	}

	public
	final void selectSource(BackupSet bs)
	{
		if (bs == null)
		{
			return;
		}
		String id = bs.getBackupSetId();
		// Selecting the set already shown is skipped and its store is not reloaded; onRefresh does
		// that. A null set is ignored and the current one stays.
		if (sourceId.equals(id))
		{
			return;
		}
		sourceId = id;

		setTitleIcon(getSourceIcon(bs));
		setTitleText(UIRes.MESSAGES.getMessage("T_RESTORE_SOURCE")
		                            + " (" + bs.getName() + ")");

		// load new store content
		BackupSetRef bsi =
		    new BackupSetRef(bs.getName(), "", id,
		                      bs.getApplicationType());
		sourcePanel.getStore().loadBackupSet(bsi);
	}

	public
	final static ImageIcon getSourceIcon(BackupSet bs)
	{

		ImageIcon icon;

		// The application type is matched exactly. SQL Server and MySQL load the same image into
		// separate icons, both Lotus types share one icon, and unknown types get the generic
		// source icon. For example a Lotus Notes set loads nodeSource-Lotus.gif on the first call
		// and reuses it afterwards.
		String appName = bs.getApplicationType();
		if ("Microsoft SQL Server".equals(appName))
		{
			if (sqlServerIcon == null)
				sqlServerIcon =
				    new ImageIcon(
				        SourceRefreshPanel.class.getResource("/image/nodeDBSource.gif"));
			icon = sqlServerIcon;
		}
		else if ("MySQL".equals(appName))
		{
			if (mysqlIcon == null)
				mysqlIcon =
				    new ImageIcon(
				        SourceRefreshPanel.class.getResource("/image/nodeDBSource.gif"));
			icon = mysqlIcon;
		}
		else if ("Microsoft Exchange Server".equals(appName))
		{
			if (exchangeIcon == null)
				exchangeIcon =
				    new ImageIcon(
				        SourceRefreshPanel.class.getResource("/image/nodeSource-MSExchange.gif"));
			icon = exchangeIcon;
		}
		else if ("Oracle Database Server".equals(appName))
		{
			if (oracleIcon == null)
				oracleIcon =
				    new ImageIcon(
				        SourceRefreshPanel.class.getResource("/image/tablespace.gif"));
			icon = oracleIcon;
		}
		else if ("Lotus Domino".equals(appName)
		        || "Lotus Notes".equals(appName))
		{
			if (lotusIcon == null)
				lotusIcon =
				    new ImageIcon(
				        SourceRefreshPanel.class.getResource("/image/nodeSource-Lotus.gif"));
			icon = lotusIcon;
		}
		else if ("System State".equals(appName))
		{
			if (systemStateIcon == null)
				systemStateIcon =
				    new ImageIcon(
				        SourceRefreshPanel.class.getResource("/image/node_ex_ss.gif"));
			icon = systemStateIcon;
		}
		else
		{
			icon = sourceIcon;
		}

		return icon;
	}

	final void onRefresh(ActionEvent e)
	{
		// reload store panel
		sourcePanel.reloadStore();
	}
}
