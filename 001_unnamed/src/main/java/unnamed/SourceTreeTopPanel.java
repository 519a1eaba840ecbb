/*
 * Header panel for a backup set's source tree: a toolbar with a refresh button (and, on old Java
 * versions, an add-network button), a header icon and title based on the set's application type,
 * and a DestinationPanel that shows the set. Icons come from /image resources on the classpath.
 * The two toolbar icons load when the class is initialized; the type icons load on first request
 * and are cached in static fields shared by all instances. Refresh asks the source view to
 * re-initialize, and does nothing when no set was given.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JToolBar;

public class SourceTreeTopPanel extends BasePanel {

	/**
	 * Caches this class's Class object for resource lookups; filled by classOf on first use.
	 */
	static Class vclass;
	/**
	 * The leading slash resolves the image from the classpath root rather than this class's
	 * package.
	 */
	protected static final ImageIcon REFRESH_ICON = new ImageIcon((vclass == null
		? (vclass = classOf("unnamed.SourceTreeTopPanel"))
		: vclass).getResource("/image/cmdReload.gif"));

	protected static final ImageIcon ADD_NETWORK_ICON = new ImageIcon((vclass == null
		? (vclass = classOf("unnamed.SourceTreeTopPanel"))
		: vclass).getResource("/image/cmdAddNetwork.gif"));

	protected static ImageIcon SOURCE_ICON = null;
	protected static ImageIcon EXCHANGE_ICON = null;
	protected static ImageIcon EXCHANGE_MAIL_ICON = null;
	protected static ImageIcon DATABASE_ICON = null;
	protected static ImageIcon MYSQL_ICON = null;
	protected static ImageIcon TABLESPACE_ICON = null;
	protected static ImageIcon LOTUS_ICON = null;
	protected static ImageIcon SYSTEM_STATE_ICON = null;

	protected DestinationPanel sourceView = null;

	FlatIconButton refreshButton = null;
	FlatIconButton addNetworkButton = null;

	public SourceTreeTopPanel() {
		super();

		refreshButton = new FlatIconButton(REFRESH_ICON);
		refreshButton.setToolTipText(UIRes.BUNDLE.getMessage("C_REFRESH"));
		refreshButton.addActionListener(new ComponentActionListener2(this));

		addNetworkButton = new FlatIconButton(ADD_NETWORK_ICON);
		addNetworkButton.setToolTipText(UIRes.BUNDLE.getMessage("ADD_NETWORK"));
		addNetworkButton.addActionListener(new AddNetworkPathListener(this));

		FlatToolBar buttonPanel = new FlatToolBar(JToolBar.HORIZONTAL);

		// A plain string comparison, not a numeric one: "1.3.1" sorts before "1.4", so the
		// add-network button is added; "1.4.2", "1.8.0" and "11" all sort at or after "1.4", so it
		// is left out.
		if (System.getProperty("java.version").compareToIgnoreCase("1.4") < 0) {
			buttonPanel.add(addNetworkButton);
		}

		buttonPanel.add(refreshButton);
		setToolBar(buttonPanel);

	}

	/**
	 * Builds the toolbar first; a null set leaves no header icon, no title and a null sourceView.
	 */
	public SourceTreeTopPanel(BackupSet bset) {

		this();

		if (bset == null) {
			return;
		}

		setHeaderIcon(getSourceIcon(bset));
		setHeaderTitle(UIRes.BUNDLE.getMessage("T_SOURCE")
			+ " (" + bset.getName() + ")");

		String appName = bset.getApplicationType();

		sourceView = new DestinationPanel(bset, false);
		this.add(sourceView);
	}

	/**
	 * Re-initializes the source view; with no view it does nothing.
	 */
	public final void refresh() {
		if (sourceView == null) {
			return;
		}

		sourceView.initHandler();
	}

	/**
	 * Matches the application type by exact string; any other type, including null, gets the
	 * generic source icon. Each icon is created once and then reused. SQL Server and MySQL load
	 * the same image into separate fields. Both Exchange Mail variants share one field, and Lotus
	 * Notes and Lotus Domino share another.
	 */
	public static final ImageIcon getSourceIcon(BackupSet bset) {
		String name = bset.getApplicationType();
		if ("Microsoft SQL Server".equals(name)) {
			if (DATABASE_ICON == null) {
				DATABASE_ICON = new ImageIcon((vclass == null
					? (vclass = classOf("unnamed.SourceTreeTopPanel"))
					: vclass).getResource("/image/nodeDBSource.gif"));
			}
			return DATABASE_ICON;
		} else if ("MySQL".equals(name)) {
			if (MYSQL_ICON == null) {
				MYSQL_ICON = new ImageIcon((vclass == null
					? (vclass = classOf("unnamed.SourceTreeTopPanel"))
					: vclass).getResource("/image/nodeDBSource.gif"));
			}
			return MYSQL_ICON;
		}

		else if ("Microsoft Exchange Server".equals(name)) {
			if (EXCHANGE_ICON == null) {
				EXCHANGE_ICON = new ImageIcon((vclass == null
					? (vclass = classOf("unnamed.SourceTreeTopPanel"))
					: vclass).getResource("/image/nodeSource-MSExchange.gif"));
			}
			return EXCHANGE_ICON;
		} else if ("Microsoft Exchange Mail".equals(name)) {
			if (EXCHANGE_MAIL_ICON == null) {
				EXCHANGE_MAIL_ICON = new ImageIcon((vclass == null
					? (vclass = classOf("unnamed.SourceTreeTopPanel"))
					: vclass).getResource("/image/nodeSource-MSExMail.gif"));
			}
			return EXCHANGE_MAIL_ICON;
		} else if ("Microsoft Exchange Mail (MAPI)".equals(name)) {
			if (EXCHANGE_MAIL_ICON == null) {
				EXCHANGE_MAIL_ICON = new ImageIcon((vclass == null
					? (vclass = classOf("unnamed.SourceTreeTopPanel"))
					: vclass).getResource("/image/nodeSource-MSExMail.gif"));
			}
			return EXCHANGE_MAIL_ICON;
		}
		else if ("Oracle Database Server".equals(name)) {
			if (TABLESPACE_ICON == null) {
				TABLESPACE_ICON = new ImageIcon((vclass == null
					? (vclass = classOf("unnamed.SourceTreeTopPanel"))
					: vclass)
					.getResource("/image/tablespace.gif"));
			}
			return TABLESPACE_ICON;
		} else if ("Lotus Notes".equals(name) ||
			"Lotus Domino".equals(name)) {
			if (LOTUS_ICON == null) {
				LOTUS_ICON = new ImageIcon((vclass == null ?
					(vclass = classOf("unnamed.SourceTreeTopPanel")) : vclass)
					.getResource("/image/nodeSource-Lotus.gif"));
			}
			return LOTUS_ICON;
		} else if ("System State".equals(name)) {
			if (SYSTEM_STATE_ICON == null) {
				SYSTEM_STATE_ICON = new ImageIcon((vclass == null ?
					(vclass = classOf("unnamed.SourceTreeTopPanel")) : vclass)
					.getResource("/image/node_ex_ss.gif"));
			}
			return SYSTEM_STATE_ICON;
		}

		else {
			if (SOURCE_ICON == null) {
				SOURCE_ICON = new ImageIcon((vclass == null ?
					(vclass = classOf("unnamed.SourceTreeTopPanel")) : vclass)
					.getResource("/image/nodeSource.gif"));
			}
			return SOURCE_ICON;
		}
	}

	/**
	 * Delegates to refresh, which does nothing when the panel was built without a
	 * backup set.
	 */
	final void onRefreshClicked(ActionEvent event0) {
		refresh();
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so static
	 * field initializers can call it.
	 */
	static final Class classOf(final String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
