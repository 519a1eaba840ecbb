/*
 * Disables the encryption panel's controls while the watched item is selected, and enables them
 * again when it is deselected.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EnableToggleListener implements ItemListener
{
	private final EncryptionPanel2 panel;

	EnableToggleListener(EncryptionPanel2 panel) {
		this.panel = panel;
	}

	public final void itemStateChanged(ItemEvent evt)
	{
		if (evt.getStateChange() == ItemEvent.SELECTED)// selected
			panel.setControlsEnabled(false);
		else
			panel.setControlsEnabled(true);
	}
}
