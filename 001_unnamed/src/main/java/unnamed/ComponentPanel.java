package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * A panel that shows one component, which fills it.
 */
public class ComponentPanel extends JPanel
{
	public ComponentPanel()
	{
		super(new BorderLayout());
	}

	public final void setCenterComponent(Component component)
	{
		// Everything is removed first so the panel only ever holds one component; revalidate lays
		// it out again.
		removeAll();
		add(component, BorderLayout.CENTER);
		revalidate();
	}
}
