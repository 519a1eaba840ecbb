package unnamed;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Panel of the main window's tabs: a header row with an icon, a title and an optional tool bar,
 * and the panel's own component in the centre (added with add).
 */
public class BasePanel extends JPanel
{
	protected JPanel headerPanel = new JPanel(new BorderLayout());
	protected JLabel titleLabel = new JLabel();
	protected JComponent toolBar = null;

	public BasePanel()
	{
		super(new BorderLayout());
		// The title uses the bold form of the look and feel's default font.
		titleLabel.setFont(LookAndFeelSetup.defaultFont.deriveFont(Font.BOLD));
		// 2 pixels of space on each side of the title.
		titleLabel.setBorder(new EmptyBorder(2, 2, 2, 2));
		headerPanel.add(titleLabel, BorderLayout.CENTER);
		add(headerPanel, BorderLayout.NORTH);
	}

	public BasePanel(Icon icon, String title)
	{
		// this() builds the header first, so the label exists for setIcon and setTitle.
		this();
		setIcon(icon);
		setTitle(title);
	}

	public final void setIcon(Icon icon)
	{
		titleLabel.setIcon(icon);
	}

	public final void setTitle(String title)
	{
		titleLabel.setText(title);
	}

	/**
	 * The tool bar sits at the right of the header; a second call replaces the first.
	 */
	public final void setToolBar(JComponent bar)
	{
		// BorderLayout lays out one component per region, but the old bar would stay a child of
		// the header, so it is removed first.
		if (toolBar != null)
		{
			headerPanel.remove(toolBar);
		}
		toolBar = bar;
		// Null only removes the current bar.
		if (bar != null)
		{
			headerPanel.add(bar, BorderLayout.EAST);
		}
		// The header is laid out again after the add or remove.
		headerPanel.revalidate();
	}

	// The same setters under the names the panels call them by.
	public final void setPanelIcon(Icon icon) { setIcon(icon); }

	public final void setHeaderIcon(Icon icon) { setIcon(icon); }

	public final void setTitleIcon(Icon icon) { setIcon(icon); }

	public final void setStatusIcon(Icon icon) { setIcon(icon); }

	public final void setPanelTitle(String title) { setTitle(title); }

	public final void setHeaderTitle(String title) { setTitle(title); }

	public final void setTitleText(String title) { setTitle(title); }

	public final void addToolBar(JComponent bar) { setToolBar(bar); }
}
