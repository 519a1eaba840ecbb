package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EnableToggleListener implements ItemListener
{
	private final ToggleablePanel panel;

	EnableToggleListener(ToggleablePanel panel) {
		this.panel = panel;
	}

	public final void itemStateChanged(ItemEvent evt)
	{
		// Checking the box disables input, and unchecking it enables input again.
		if (evt.getStateChange() == ItemEvent.SELECTED)// selected
			panel.setInputEnabled(false);
		else
			panel.setInputEnabled(true);
	}
}
