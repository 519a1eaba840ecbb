package unnamed;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenu;

/**
 * Gives a component and everything inside it the program's default font
 * (LookAndFeelSetup.defaultFont). Panels and dialogs call it once they are built.
 */
public class UiHelper
{
	/**
	 * Walks the tree depth first and sets the font on a component before its children. A null
	 * component is ignored.
	 */
	public static final void applyDefaults(Component component)
	{
		if (component == null)
		{
			return;
		}
		component.setFont(LookAndFeelSetup.defaultFont);
		// A menu keeps its items in its popup, outside the component tree.
		if (component instanceof JMenu)
		{
			// The popup is a Container too, so on that call its items get the font through the
			// loop below.
			applyDefaults(((JMenu) component).getPopupMenu());
		}
		if (component instanceof Container)
		{
			Component[] children = ((Container) component).getComponents();
			// Every child, whatever its type, is walked, so nested panels get the font at any
			// depth.
			for (int i = 0; i < children.length; i++)
			{
				applyDefaults(children[i]);
			}
		}
	}

	// The same under the names the panels and dialogs call it by.
	public static final void applyFont(Component c) { applyDefaults(c); }

	public static final void applyFonts(Component c) { applyDefaults(c); }

	public static final void applyStyle(Component c) { applyDefaults(c); }

	public static final void configure(Component c) { applyDefaults(c); }

	public static final void decorate(Component c) { applyDefaults(c); }

	public static final void installDefaults(Component c) { applyDefaults(c); }

	public static final void setDefaultFont(Component c) { applyDefaults(c); }

	public static final void setupComponent(Component c) { applyDefaults(c); }

	public static final void initComponent(Component c) { applyDefaults(c); }

	public static final void setup(Component c) { applyDefaults(c); }
}
